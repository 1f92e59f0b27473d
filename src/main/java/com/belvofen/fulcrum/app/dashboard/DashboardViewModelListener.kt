/*
 * Callbacks DashboardViewModel makes to its host: updating the filter badge, showing or hiding the
 * sync animation, and reporting sync outcomes.
 */
package com.belvofen.fulcrum.app.dashboard

import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus
import com.belvofen.fulcrum.model.FilterExpression
import com.belvofen.fulcrum.util.RecordFilterOptions

interface DashboardViewModelListener {
    fun updateFilterBadge(options: RecordFilterOptions, expressions: ArrayList<FilterExpression>)
    fun showSyncAnimation()
    fun hideSyncAnimation()
    fun onSyncFailed(syncServiceStatus: SyncServiceStatus)
    fun onSyncFinished()
}
