/*
 * Tracks background synchronization for a caller by binding to SyncService and turning its
 * listener callbacks into a LiveData status. start binds through syncConnection. When the binder
 * arrives, the manager registers itself as listener and seeds the status from the service's
 * isSynchronizing flag. stop unbinds. Each synchronize method sets the status to Synchronizing
 * before asking SyncService to begin, and skips the request while the status already says
 * Synchronizing, so the status also guards against overlapping requests. onSyncFinished and
 * onSyncFailed later replace it.
 */
package com.belvofen.fulcrum.app.infrastructure

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belvofen.fulcrum.api.exception.InvalidCredentialsException
import com.belvofen.fulcrum.api.exception.InvalidUserContextException
import com.belvofen.fulcrum.app.SyncService
import com.belvofen.fulcrum.model.Account

class SyncServiceManager(val context: Context)
    : SyncService.Listener {
    var connection: ServiceConnection? = null

    /**
     * Only this class writes it, and it holds null until a request or callback assigns a value.
     * Assigning value goes through LiveData.setValue, which must run on the main thread.
     */
    private val mutablecurrentSyncServiceStatus: MutableLiveData<SyncServiceStatus> = MutableLiveData()

    val currentSyncServiceStatus: LiveData<SyncServiceStatus>
        get() = mutablecurrentSyncServiceStatus

    /**
     * Holds the result of the last bind request, so stop unbinds only a connection that bind
     * accepted.
     */
    var syncServiceBound = false
    var syncService: SyncService? = null

    val syncConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            if (service is SyncService.SyncServiceBinder) {
                val syncService = service.service
                syncService!!.addListener(this@SyncServiceManager)

                // If the service is mid-sync, the status shows Synchronizing. If not, a status
                // still reading Synchronizing means the sync ended while unbound, so it becomes
                // Finished. Otherwise the status stays as it was.
                if (syncService.isSynchronizing) {
                    mutablecurrentSyncServiceStatus.value = SyncServiceStatus.Synchronizing()
                } else if (isCurrentlySynchronizing()) {
                    mutablecurrentSyncServiceStatus.value = SyncServiceStatus.Finished()
                }

                // Stored only after the listener is registered, so a stored service always has
                // this manager attached.
                this@SyncServiceManager.syncService = syncService
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            if (this@SyncServiceManager.syncService != null) {
                if (syncService != null) {
                    syncService!!.removeListener(this@SyncServiceManager)
                }
            }
            // Cleared after the listener is removed, whether or not a service was stored.
            this@SyncServiceManager.syncService = null
        }
    }

    /**
     * Null, Finished and every failure state count as idle, so any of them lets a new request
     * through.
     */
    fun isCurrentlySynchronizing(): Boolean =
        mutablecurrentSyncServiceStatus.value is SyncServiceStatus.Synchronizing

    override fun onSyncFailed(reason: String?) {
        mutablecurrentSyncServiceStatus.value = SyncServiceStatus.Failed(reason)
    }

    public var exceptionFailed : Exception? = null
    /**
     * Only these two exception types change the status. Any other exception, or null, is just kept
     * in exceptionFailed, and the status stays as it was, possibly still Synchronizing.
     */
    override fun onSyncFailed(exception: Exception?) {
        if(exception is InvalidCredentialsException) {
            mutablecurrentSyncServiceStatus.value = SyncServiceStatus.FailedInvalidCredentials(exception.message)
        } else if (exception is InvalidUserContextException) {
            mutablecurrentSyncServiceStatus.value = SyncServiceStatus.FailedInvalidUserContext(exception.message)
        }
        exceptionFailed = exception
    }

    override fun onSyncFinished() {
        mutablecurrentSyncServiceStatus.value = SyncServiceStatus.Finished()
    }

    fun start() {
        // A false result leaves syncServiceBound false, so a later stop will not call
        // unbindService.
        syncServiceBound = SyncService.bind(context, syncConnection)
    }

    fun stop() {
        if (syncServiceBound) {
            syncServiceBound = false
            context.unbindService(syncConnection)
        }
    }

    fun synchronizeData(account: Account) {
        // The status is set before the service call, so a second call made before any callback
        // returns without doing anything.
        if (!isCurrentlySynchronizing()) {
            mutablecurrentSyncServiceStatus.value = SyncServiceStatus.Synchronizing()
            SyncService.synchronizeData(context, account)
        }
    }

    fun synchronizeAccountData(account: Account, email:String, password: String) {
        if (!isCurrentlySynchronizing()) {
            mutablecurrentSyncServiceStatus.value = SyncServiceStatus.Synchronizing()
            // Same guard as synchronizeData; the email and password go to the service unchanged.
            SyncService.synchronizeData(context, account, email, password)
        }
    }

    fun synchronizeDataInForeground(account: Account) {
        if (!isCurrentlySynchronizing()) {
            mutablecurrentSyncServiceStatus.value = SyncServiceStatus.Synchronizing()
            SyncService.synchronizeDataInForeground(context, account)
        }
    }

    fun setSynchronizeLayersData(account: Account?) {
        if (!isCurrentlySynchronizing()) {
            mutablecurrentSyncServiceStatus.value = SyncServiceStatus.Synchronizing()
            // The account may be null here and is passed through as given.
            SyncService.synchronizeLayersData(context, account)
        }
    }
}
