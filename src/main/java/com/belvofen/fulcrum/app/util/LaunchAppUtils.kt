/*
 * Routes the user into the app after an account is chosen, and turns a launch URI into one of
 * three actions: select a form, start a new record for a form, or open an existing record.
 * selectAccount saves and activates the account, starts a sync, then uses the same dashboard
 * routing as startDashboardActivity. That routing clears the active form and hands the URI to one
 * launch helper. The helper either updates settings or returns a changed intent, which is then
 * started while the calling activity finishes. The password dialog lets the user retry the sync
 * with a new password or open a password reset page.
 */
package com.belvofen.fulcrum.app.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.RecordEditorActivity
import com.belvofen.fulcrum.app.overview.OverviewRootActivity
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.model.Record
import com.belvofen.fulcrum.util.JSONUtils

class LaunchAppUtils {

    companion object {

        private const val LAUNCH_ACTION_OPEN = "open"
        private const val LAUNCH_ACTION_EDIT_RECORD = "edit-record"
        private const val LAUNCH_ACTION_NEW_RECORD = "new-record"

        /**
         * Confirming passes the typed password and the account's email to synchronizeAccountData.
         * The neutral button instead opens a reset path built by UserSettings.formatUri.
         */
        fun showPasswordConfirmationDialog(context: Activity, account: Account) {
            val userEmailAddress = account.userEmailAddress
            val message = String.format(context.getString(R.string.password_confirmation_error_message), userEmailAddress)

            val alertDialogBuilder = AlertDialog.Builder(context)

            val root = context.layoutInflater.inflate(R.layout.dialog_password_confirmation, null)
            val passwordInput = root.findViewById<EditText>(R.id.password_field)
            alertDialogBuilder
                .setView(root)
                .setTitle(R.string.authentication_error_title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm_btn_title) { dialog, _ ->
                    dialog.dismiss()
                    val password = passwordInput.text.toString()
                    val syncServiceManager = (context.application as Fulcrum).appContainer.syncServiceManager
                    syncServiceManager.synchronizeAccountData(account, userEmailAddress, password)
                }
                .setNeutralButton(R.string.authentication_forgot_password) { _, _ ->
                    val path = String.format("/users/password/new?email=%s&source=android", userEmailAddress)
                    val uri = UserSettings.formatUri(context, path)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    context.startActivity(intent)
                    // The activity finishes right after the view intent starts, so leaving the
                    // browser does not return to this screen.
                    context.finish()
                }.setCancelable(true)

            val alertDialog = alertDialogBuilder.create()
            alertDialog.show()

            // The message view is looked up only after show(), because that call builds the
            // dialog's content views that findViewById searches.
            val messageTextView = alertDialog.findViewById<TextView>(android.R.id.message)
            messageTextView.setTextColor(ContextCompat.getColor(context, R.color.material_grey_500))
        }

        /**
         * The account is saved, made active and synced before routing. The URI that launched this
         * activity is then passed along, so a deep link still works after choosing an account.
         */
        fun selectAccount(activity: Activity, account: Account) {
            account.save()

            val syncServiceManager = (activity.application as Fulcrum).appContainer.syncServiceManager
            Account.setActiveAccount(account)
            syncServiceManager.synchronizeData(account)

            startDashboardActivity(activity, activity.intent.data)
        }

        /**
         * Uses the launching intent's data. If that is null, the overview opens with no launch
         * action.
         */
        fun startDashboardActivity(activity: Activity) {
            startDashboardActivity(activity, activity.intent.data)
        }

        private fun startDashboardActivity(activity: Activity, data: Uri?) {
            val account = Account.getActiveAccount(activity)

            var dashboardActivityIntent = Intent(activity, OverviewRootActivity::class.java)

            // The active form is reset to -1 first. An open link with no form_id, or with an
            // unknown one, therefore leaves no form selected.
            UserSettings.setActiveFormID(activity, -1)

            if (data != null) {
                // This checks only whether the key is present, so both ?sync=false and ?sync= turn
                // syncing on.
                val sync = data.queryParameterNames.contains("sync")

                when (data.host) {
                    LAUNCH_ACTION_OPEN -> launchOpen(activity, data, account, sync)
                    LAUNCH_ACTION_NEW_RECORD -> dashboardActivityIntent = launchNewRecord(activity, data, account, sync, dashboardActivityIntent, "new-record")
                    LAUNCH_ACTION_EDIT_RECORD -> dashboardActivityIntent = launchEditRecord(activity, data, account, sync, dashboardActivityIntent, "edit-record")
                    else -> Toast.makeText(activity, R.string.error_opening_url_bad_action, Toast.LENGTH_LONG).show()
                }
            }
            // Whatever intent results is started, even after a toast reports a missing form or
            // record.
            activity.startActivity(dashboardActivityIntent)
            activity.finish()
        }

        /**
         * Only a true sync value starts syncing. A null value is treated like false.
         */
        private fun launchOpen(activity: Activity, data: Uri, account: Account, sync: Boolean?) {
            val formId = data.getQueryParameter("form_id")
            val form = Form.getForm(account, formId)
            // A missing or empty form_id does nothing here. A non-empty id with no matching local
            // form shows a toast. A found form becomes the active form by its rowID.
            if (!TextUtils.isEmpty(formId) && form == null)
                Toast.makeText(activity, R.string.app_not_on_device, Toast.LENGTH_LONG).show()
            else if (form != null)
                UserSettings.setActiveFormID(activity, form.rowID)

            if (sync == true) {
                val syncServiceManager = (activity.application as Fulcrum).appContainer.syncServiceManager
                syncServiceManager.synchronizeData(account)
            }
        }

        /**
         * With sync, the overview intent is kept and tagged with launchAction. Without sync, it is
         * replaced by a RecordEditorActivity intent. In both cases the form id and the record
         * defaults are added as extras.
         */
        private fun launchNewRecord(activity: Activity, data: Uri, account: Account, sync: Boolean?, dashboardActivityIntent: Intent, launchAction: String): Intent {
            var dashboardActivityIntent = dashboardActivityIntent
            val formId = data.getQueryParameter("form_id")
            val form = Form.getForm(account, formId)
            // If the form is not found, the caller's intent comes back unchanged, so the overview
            // opens.
            if (form == null) {
                Toast.makeText(activity, R.string.app_not_on_device, Toast.LENGTH_LONG).show()
            } else {
                if (sync == true) {
                    val syncServiceManager = (activity.application as Fulcrum).appContainer.syncServiceManager
                    syncServiceManager.synchronizeData(account)
                    dashboardActivityIntent.putExtra("DashboardActivity.EXTRA_ACTION", launchAction)
                } else
                    dashboardActivityIntent = Intent(activity, RecordEditorActivity::class.java)

                dashboardActivityIntent.putExtra("RecordEditorActivity.EXTRA_FORM_ID", form.rowID)
                // Defaults are the leftover query parameters, serialized by JSONUtils. For
                // example, ?form_id=5&sync&title=Oak yields the map {title=Oak}.
                dashboardActivityIntent.putExtra("RecordEditorActivity.EXTRA_RECORD_DEFAULTS", JSONUtils.toJSONString(getRecordParameters(data)))
            }
            return dashboardActivityIntent
        }

        /**
         * Mirrors launchNewRecord, but looks the record up by its remote record_id. The editor
         * then receives the local rowID as EXTRA_RECORD_ID.
         */
        private fun launchEditRecord(activity: Activity, data: Uri, account: Account, sync: Boolean?, dashboardActivityIntent: Intent, launchAction: String): Intent {
            var dashboardActivityIntent = dashboardActivityIntent
            val remoteId = data.getQueryParameter("record_id")
            val record = Record.getRecordByRemoteID(account, remoteId)
            if (record == null) {
                Toast.makeText(activity, R.string.record_not_on_device, Toast.LENGTH_LONG).show()
            } else {
                if (sync == true) {
                    val syncServiceManager = (activity.application as Fulcrum).appContainer.syncServiceManager
                    syncServiceManager.synchronizeData(account)
                    dashboardActivityIntent.putExtra("DashboardActivity.EXTRA_ACTION", launchAction)
                } else
                    dashboardActivityIntent = Intent(activity, RecordEditorActivity::class.java)

                dashboardActivityIntent.putExtra("RecordEditorActivity.EXTRA_RECORD_ID", record.rowID)
                dashboardActivityIntent.putExtra("RecordEditorActivity.EXTRA_RECORD_DEFAULTS", JSONUtils.toJSONString(getRecordParameters(data)))
            }
            return dashboardActivityIntent
        }

        /**
         * Returns a map of the query parameters in the URL, excluding the form_id, record_id, and sync parameters.
         */
        private fun getRecordParameters(data: Uri): HashMap<String, String> {
            // queryParameterNames is a set, so a repeated key appears once. Its value is the first
            // decoded value that getQueryParameter returns.
            val parameters = HashMap<String, String>()
            for (key in data.queryParameterNames) {
                if (key != "form_id" && key != "record_id" && key != "sync")
                    parameters[key] = data.getQueryParameter(key)
            }
            return parameters
        }
    }
}
