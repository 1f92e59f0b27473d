/*
 * Turns sync service status updates into calls on a weakly held listener, and checks user
 * credentials off the main thread, publishing the outcome through authenticationResult. A Failed
 * status that arrives while no listener is reachable is stored in syncResultWhileAway rather than
 * dropped. doAuthenticationUser launches in viewModelScope, switches to defaultDispatcher, and
 * posts true if getAccount returns without throwing, false if it throws.
 */
package com.belvofen.fulcrum.app.overview

import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belvofen.fulcrum.api.ApiServiceFactory
import com.belvofen.fulcrum.api.RestClient
import com.belvofen.fulcrum.app.infrastructure.SyncServiceManager
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus
import com.belvofen.fulcrum.app.util.ClientInfo
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OverviewRootViewModel(
    listener: OverviewRootViewModelListener?,
    val syncServiceManager: SyncServiceManager?,

    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ViewModel() {
    /**
     * Held weakly so the listener can be collected independently; each call goes through get(),
     * and any call made after collection does nothing.
     */
    private var listener: WeakReference<OverviewRootViewModelListener> = WeakReference(listener)

    private val _authenticationResult = MutableLiveData<Boolean>()
    val authenticationResult: LiveData<Boolean> = _authenticationResult

    /**
     * Result of a failed sync, kept so it can be handled later.
     */
    var syncResultWhileAway: Pair<Boolean, String?>? = null

    /**
     * A null status, or any type not matched below, falls to the else branch and is handled
     * exactly like Finished.
     */
    fun syncStatus(syncServiceStatus: SyncServiceStatus?) {
        when(syncServiceStatus) {
            is SyncServiceStatus.Synchronizing -> {
                this.listener.get()?.showSyncAnimation()
            }
            is SyncServiceStatus.Finished -> {
                this.listener.get()?.hideSyncAnimation()
                this.listener.get()?.onSyncFinished()
            }
            is SyncServiceStatus.FailedInvalidUserContext -> {
                this.listener.get()?.onSyncFailed(syncServiceStatus.message)
            }
            is SyncServiceStatus.Failed -> {
                // Passed to the listener when present; otherwise stored, so it can be handled later.
                val currentListener = this.listener.get()
                if (currentListener != null) {
                    currentListener.hideSyncAnimation()
                    currentListener.onSyncFailed(syncServiceStatus.message)
                } else {
                    // Only the Failed case is stored this way; each new failure overwrites the
                    // previous one, and the other failure types are lost when no listener is
                    // present.
                    this.syncResultWhileAway = Pair(false, syncServiceStatus.message)
                }
            }
            is SyncServiceStatus.FailedInvalidCredentials -> {
                this.listener.get()?.onSyncFailedInvalidCredentials()
            }
            else -> {
                this.listener.get()?.hideSyncAnimation()
                this.listener.get()?.onSyncFinished()
            }
        }
    }

    fun doAuthenticationUser(username: String, password: String, clientInfo: ClientInfo): Job = viewModelScope.launch {
        authenticationUser(username, password, clientInfo)
    }

    private suspend fun authenticationUser(username: String, password: String, clientInfo: ClientInfo) {
        // postValue is used because this block runs on defaultDispatcher, not the main thread.
        withContext(defaultDispatcher) {
            try {
                val restClient = RestClient(ApiServiceFactory(), clientInfo, "")
                restClient.getAccount(username, password)
                _authenticationResult.postValue(true)
            } catch (e: Exception) {
                // Any Exception from building the client or from getAccount is reported as false,
                // with no detail kept.
                _authenticationResult.postValue(false)
            }
        }
    }
}
