/*
 * Callbacks MapLayersViewModel.syncStatus uses to report sync progress and failure to the screen.
 */
package com.belvofen.fulcrum.app.mapLayers

interface MapLayersViewModelListener {
    fun onSyncFinished()
    fun showSyncAnimation()
    fun hideSyncAnimation()
    fun onSyncFailed(message: String)
}
