/*
 * Holds the fragment only weakly, so a running task does not keep it alive and skips the callback
 * once the fragment is collected. The status goes from PENDING to RUNNING inside the IO coroutine,
 * and to FINISHED on the given dispatcher just before the fragment is notified. Only rows that
 * belong to this account and are flagged as uploaded are removed.
 */
package com.belvofen.fulcrum.app.settings

import android.text.TextUtils
import com.belvofen.fulcrum.app.Fulcrum
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Deletes the database records of an account's uploaded attachments on the IO dispatcher,
 * then marks the task finished and notifies the fragment on the given dispatcher.
 */
class ClearLocalMediaTask(fragment: SettingsFragment, accountRowId: Long, private val dispatcher: CoroutineDispatcher = Dispatchers.Main) {
    /**
     * get() returns null once the fragment has been garbage-collected.
     */
    private val weakFragment: WeakReference<SettingsFragment> = WeakReference(fragment)
    val accountRowId: Long = accountRowId
    var status: CoroutineTaskStatus = CoroutineTaskStatus.PENDING

    fun execute() {
        // Each call launches a new coroutine in a fresh scope, and nothing cancels it when the
        // fragment goes away.
        CoroutineScope(Dispatchers.IO).launch {
            status = CoroutineTaskStatus.RUNNING
            deleteAttachments()
            withContext(dispatcher) {
                status = CoroutineTaskStatus.FINISHED
                val fragment = weakFragment.get()
                fragment?.onCleanupTaskFinished()
            }
        }
    }

    private fun deleteAttachments() {
        val database = Fulcrum.getDatabase()
        var whereClause: String
        val parts = ArrayList<String>()
        parts.add("account_id = ?")
        parts.add("uploaded = 1")
        // Produces "account_id = ? AND uploaded = 1". Only the placeholder is bound, so an
        // accountRowId of 7 deletes rows where account_id is 7 and uploaded is 1.
        whereClause = TextUtils.join(" AND ", parts)
        database.delete("attachments", whereClause, arrayOf(accountRowId.toString()))
    }

}
