/*
 * Exposes the app-wide sync manager and its current status to the activity and starts a sync for
 * the active account. As an AndroidViewModel it reaches the manager through the application and
 * survives configuration changes.
 */
package com.belvofen.fulcrum.app.filterList

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.model.Account

class FilteredListContainerViewModel(application: Application) : AndroidViewModel(application) {
    val syncServiceManager = getApplication<Fulcrum>().appContainer.syncServiceManager
    val syncStatus = syncServiceManager.currentSyncServiceStatus

    fun synchronizeData() {
        syncServiceManager.synchronizeData(Account.getActiveAccount())
    }

}
