/*
 * Holds dashboard state for one active form and turns filter settings and sync service status into
 * calls on a DashboardViewModelListener. Filter options are read from a map keyed by form ID. The
 * form's filter expressions feed the badge and are replaced on commit, and sync states drive the
 * animation and failure callbacks.
 */
package com.belvofen.fulcrum.app.dashboard

import android.util.Pair
import androidx.lifecycle.ViewModel
import com.belvofen.fulcrum.app.infrastructure.SyncServiceManager
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus
import com.belvofen.fulcrum.model.FilterExpression
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.util.RecordFilterOptions

class DashboardViewModel(
    listener: DashboardViewModelListener?,
    val syncServiceManager: SyncServiceManager,
    var activeFormID: Long = 0,
    var activeViewMode: Int = 0,
    val form: Form? = Form.getForm(activeFormID)
) : ViewModel() {
    private var listener: DashboardViewModelListener? = listener
    var syncResultWhileAway: Pair<Boolean, String?>? = null

    fun getFilterOptions(allFilterOptions: HashMap<String, Any>?): RecordFilterOptions {
        return if (allFilterOptions != null)
            // The key is the form ID as a string, so ID 42 looks up "42". A null map or a missing
            // key yields default RecordFilterOptions.
            allFilterOptions[activeFormID.toString()]?.let {
                RecordFilterOptions.fromMapValues(it as HashMap<String, Any>)
            } ?: RecordFilterOptions()
        else {
            RecordFilterOptions()
        }
    }

    fun setFilters(allFilterOptions: HashMap<String, Any>) {
        val filterOptions = getFilterOptions(allFilterOptions)
        if (form != null && form.hasFilterExpressions()) {
            listener?.updateFilterBadge(filterOptions, form.filterExpressions)
        } else {
            listener?.updateFilterBadge(filterOptions, ArrayList())
        }
    }

    fun commitFilterExpressions(expressions: ArrayList<FilterExpression>) {
        // Replaces the expressions only when they differ by equality, and with a null form nothing
        // happens.
        if (form?.getFilterExpressions() != expressions) {
            form?.clearFilterExpressions()
            form?.addFilterExpressions(expressions)
        }
    }

    fun syncStatus(syncServiceStatus: SyncServiceStatus?) {
        // Null and unlisted statuses reach else and do nothing. Both invalid-context and
        // invalid-credential failures go to onSyncFailed without hiding the animation.
        when (syncServiceStatus) {
            is SyncServiceStatus.Synchronizing -> listener?.showSyncAnimation()
            is SyncServiceStatus.Finished -> {
                listener?.hideSyncAnimation()
                listener?.onSyncFinished()
            }
            is SyncServiceStatus.FailedInvalidUserContext -> listener?.onSyncFailed(syncServiceStatus)
            is SyncServiceStatus.Failed -> {
                listener?.hideSyncAnimation()
                // A plain failure is kept as (false, message) rather than reported to the
                // listener.
                syncResultWhileAway = Pair(false, syncServiceStatus.message)
            }
            is SyncServiceStatus.FailedInvalidCredentials -> {
                listener?.onSyncFailed(syncServiceStatus)
            }
            else -> return
        }
    }

    fun getAttachmentCount(): Int {
        return form?.attachmentCount?.toInt() ?: 0
    }
}
