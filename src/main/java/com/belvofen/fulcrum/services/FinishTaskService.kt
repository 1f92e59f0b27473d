package com.belvofen.fulcrum.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.belvofen.fulcrum.app.filterList.FilteredListActivity
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.model.Form
import kotlinx.coroutines.runBlocking

/**
 * A service NOT running in the background so that it can detect when a user has un-Recently Apped the app.
 * It listens for the end of the existence of the parent task the app is in (swipe to kill the app).
 * [mActiveFormID] is the ID of the form that might need saving.
 * [isFilter] indicates whether the parent task's activity is [FilteredListActivity] via an Intent extra.
 */
class FinishTaskService : Service() {
    private var isFilter = false
    private lateinit var context: Context
    private var mActiveFormID = 0L

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Without extras, context stays unset and isFilter stays false, so onTaskRemoved never
        // reads the unset context.
        intent.extras?.let {
            isFilter = it.getBoolean("isFilter", false)
            mActiveFormID = it.getLong("activeForm")
            context = this@FinishTaskService
        }
        // The system does not recreate the service after its process is killed, so the fields hold
        // only values from the last start.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)

        //if it was a filter screen that killed the app, save any changes made
        runBlocking {
            if(isFilter && FilteredListActivity.filterOptions != null && FilteredListActivity.filterExpression != null) {
                val form = Form.getForm(mActiveFormID)
                form.filterExpressions = FilteredListActivity.filterExpression
                form.save()
                UserSettings.setFilterOptions(context, form.rowID.toString(), FilteredListActivity.filterOptions)
            }
        }
    }
}
