package com.belvofen.fulcrum.app.filterList

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.infrastructure.SyncServiceManager
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus

/**
 * This is the shared view model of the filtered list container, holding the empty state,
 * search and filter reset state
 *
 *  @property shouldShowEmptyState This determines if we should show the empty state or not
 *
 */
class SharedContainerViewModel(application: Application) : AndroidViewModel(application){

    /**
     * These start without a value, so observers get nothing until the first post.
     */
    private var _shouldShowEmptyState: MutableLiveData<Boolean> = MutableLiveData()
    private var _search: MutableLiveData<String> = MutableLiveData()
    private var _resetFilters: MutableLiveData<Boolean> = MutableLiveData()

    val shouldShowEmptyState: LiveData<Boolean> get() = _shouldShowEmptyState
    /**
     * Requires the Application to be Fulcrum; any other type makes this cast throw
     * ClassCastException.
     */
    val syncServiceManager: SyncServiceManager = (application as Fulcrum).appContainer.syncServiceManager
    val syncStatus: LiveData<SyncServiceStatus> = syncServiceManager.currentSyncServiceStatus
    val search: LiveData<String> get() = _search
    val resetFilters: LiveData<Boolean> get() = _resetFilters

    /**
     * This method is to determine if we are to be showing an empty state
     *
     * @param show - Whether the empty state should be shown
     */
    fun showEmptyState(show: Boolean = true) {
        // postValue works from any thread, but several posts before the main thread runs deliver
        // only the last value.
        _shouldShowEmptyState.postValue(show)
    }

    fun setSearch(query: String) {
        _search.postValue(query)
    }

    fun resetFilters(){
        // Always posts true; nothing here sets it back to false.
        _resetFilters.postValue(true)
    }
}
