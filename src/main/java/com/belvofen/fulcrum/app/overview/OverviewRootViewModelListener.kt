/*
 * Callbacks the overview root view model invokes as sync status changes.
 */
package com.belvofen.fulcrum.app.overview

interface OverviewRootViewModelListener {
    fun showSyncAnimation()
    fun hideSyncAnimation()
    fun onSyncFinished()
    fun onSyncFailed(failMessage: String?)
    fun onSyncFailedInvalidCredentials()
}
