package com.belvofen.fulcrum.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.app.dashboard.DashboardActivity
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.util.FulcrumLogger

class GetStartedActivity : FulcrumActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_getstarted)

        findViewById<Button>(R.id.getStartedButton)!!.setOnClickListener {
            FulcrumLogger.onBoardingTutorialStart()

            // Get started, take the tutorial
            val intent = Intent(this@GetStartedActivity, DashboardActivity::class.java)
            // The extra is the String "true", not a Boolean, so getBooleanExtra would return its
            // default.
            intent.putExtra("DashboardActivity.ACCOUNT_CREATED", "true")
            startActivity(intent)
            // Finishing drops this screen from the back stack, so Back from the dashboard skips
            // onboarding.
            finish()
        }

        findViewById<Button>(R.id.galleryButton)!!.setOnClickListener {
            FulcrumLogger.onBoardingSkipTutorial()
            val account = Account.getActiveAccount()
            // Skip the tutorial by marking it as finished
            UserSettings.setTutorialStep(this@GetStartedActivity, account, 100)
            val intent = Intent(this@GetStartedActivity, DashboardActivity::class.java)
            intent.putExtra("DashboardActivity.ACCOUNT_CREATED", "true")
            startActivity(intent)
            finish()
        }

    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // No FLAG_ACTIVITY_NEW_TASK is set, so context must be an Activity; Android rejects
            // this from other contexts.
            val intent = Intent(context, GetStartedActivity::class.java)
            context.startActivity(intent)
        }
    }
}
