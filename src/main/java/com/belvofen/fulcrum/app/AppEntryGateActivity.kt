/*
 * A gate screen where the user either starts a data sync or logs out. It binds to SyncService in
 * onStart, unbinds in onStop, and joins as a listener once the binder arrives. The progress bar's
 * visibility stands for "a sync is running here". When a sync finishes and the active account has
 * forms, the screen saves the gate setting as true for that account and opens the dashboard.
 * Otherwise it shows a no-forms dialog.
 */
package com.belvofen.fulcrum.app

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.app.dashboard.DashboardActivity
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.util.AlertUtils
import com.belvofen.fulcrum.util.FulcrumLogger

class AppEntryGateActivity : FulcrumActivity(), SyncService.Listener {

    /**
     * Set only after the binder arrives, so each read first checks isInitialized.
     */
    private lateinit var syncService: SyncService
    private lateinit var progressBar: ProgressBar

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, AppEntryGateActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val syncConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            if (binder is SyncService.SyncServiceBinder) {
                syncService = binder.service
                syncService.addListener(this@AppEntryGateActivity)

                // Brings the spinner back when the screen reconnects while an earlier sync is
                // still running.
                if (isCurrentlySynchronizing()) {
                    progressBar.visibility = View.VISIBLE
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            syncService.removeListener(this@AppEntryGateActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_entry_gate)

        progressBar = findViewById(R.id.gate_progress_bar)

        findViewById<Button>(R.id.loadMyAppsButton).setOnClickListener {
            onSynchronizeDataOptionSelected()
            // Shown even when the sync request is skipped because one is already running, so
            // onSyncFinished still finds it VISIBLE.
            progressBar.visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.logOutButton).setOnClickListener { onLogOutConfirmed() }
    }

    override fun onStart() {
        super.onStart()
        SyncService.bind(this, syncConnection)
    }

    override fun onStop() {
        super.onStop()
        // onStop can run before the connection has delivered the binder, while syncService is
        // still unset.
        if (::syncService.isInitialized) {
            syncService.removeListener(this)
        }
        unbindService(syncConnection)
    }

    /**
     * Hides the spinner without showing the reason.
     */
    override fun onSyncFailed(reason: String) {
        progressBar.visibility = View.INVISIBLE
    }

    override fun onSyncFailed(exception: Exception) {
        progressBar.visibility = View.INVISIBLE
        AlertUtils.showExceptionAlert(this, exception)
    }

    override fun onSyncFinished() {
        val account = Account.getActiveAccount()
        val forms = Form.getForms(account)

        if (forms.isEmpty()) {
            // Only alert while a sync is shown as running on this screen
            if (progressBar.visibility == View.VISIBLE) {
                progressBar.visibility = View.INVISIBLE
                showNoFormsAlert()
            }
        } else {
            progressBar.visibility = View.INVISIBLE
            // Saves true as the gate setting for this account before the dashboard opens.
            UserSettings.setAppEntryGate(this, account, true)
            FulcrumLogger.logGatePassed()

            val intent = Intent(this, DashboardActivity::class.java)
            startActivity(intent)
        }
    }

    private fun onLogOutConfirmed() {
        Account.setActiveAccount(this, null)

        FulcrumLogger.logGateLogOut()

        val intent = Intent(this, LaunchActivity::class.java)
        // Clearing the task removes this gate and the screens below it, so Back cannot lead to
        // screens of the logged-out account.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun onSynchronizeDataOptionSelected() {
        // Stops a second sync from being requested while one is running.
        if (isCurrentlySynchronizing()) {
            return
        }

        val account = Account.getActiveAccount()
        FulcrumLogger.logGateSyncAttempt()
        SyncService.synchronizeData(this, account)
    }

    private fun isCurrentlySynchronizing(): Boolean {
        // False while unbound, so a tap before binding always starts a sync.
        return ::syncService.isInitialized && syncService.isSynchronizing
    }

    private fun showNoFormsAlert() {
        val view = LayoutInflater.from(this).inflate(R.layout.fragment_add_apps_dialog, null)
        val btnBack = view.findViewById<Button>(R.id.btnBack)

        // show() both builds and displays the dialog, and the dialog is kept so the custom back
        // button can dismiss it.
        val dialog = AlertDialog.Builder(this)
            .setView(view)
            .show()

        btnBack.setOnClickListener {
            dialog.dismiss()
        }
    }
}
