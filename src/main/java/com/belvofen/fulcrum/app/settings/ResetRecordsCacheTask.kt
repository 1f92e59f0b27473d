/*
 * Clears an account's cached records so they can be fetched again. The delete work runs on an IO
 * coroutine, and the result is then reported to the settings fragment on the given dispatcher.
 * `status` moves from PENDING to RUNNING to FINISHED along that path. The fragment is held only
 * weakly, and it is told when cleanup ends through `onCleanupTaskFinished`.
 */
package com.belvofen.fulcrum.app.settings

import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.model.RecordValues
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResetRecordsCacheTask(
        fragment: SettingsFragment,
        private val accountRowId: Long,
        private val dispatcher: CoroutineDispatcher = Dispatchers.Main) {
    /**
     * Weak so a pending task does not keep a closed fragment in memory; if it is gone, the finish
     * callback is skipped.
     */
    private val weakFragment: WeakReference<SettingsFragment>
    var status: CoroutineTaskStatus = CoroutineTaskStatus.PENDING

    init {
        this.weakFragment = WeakReference(fragment)
    }

    fun execute() {
        CoroutineScope(Dispatchers.IO).launch {
            status = CoroutineTaskStatus.RUNNING
            deleteRecords()
            // Switches to the injected dispatcher (Main by default) so the fragment callback runs
            // on the UI thread.
            withContext(dispatcher) {
                status = CoroutineTaskStatus.FINISHED
                weakFragment.get()?.onCleanupTaskFinished()
            }
        }
    }

    private fun deleteRecords() {
        val db: SQLiteDatabase = Fulcrum.getDatabase()

        // delete the account's record values
        RecordValues.deleteForAccount(db, accountRowId)

        // synchronized records of the account that have no pending attachment uploads
        val clauses = mutableListOf<String>()
        clauses.add("account_id = ?")
        clauses.add("is_synchronized = 1")
        // Spares records that still have attachments with uploaded = 0, so unsent files keep their
        // owning record.
        clauses.add(String.format(
                "%s NOT IN (SELECT %s FROM %s WHERE %s IS NOT NULL AND %s = 0)",
                "unique_id",
                "record_id",
                "attachments",
                "record_id",
                "uploaded"
        ))
        val whereClause = TextUtils.join(" AND ", clauses)
        // The single bound argument fills the only placeholder, account_id; the other clauses are
        // literals.
        db.delete("FMRecords", whereClause, arrayOf(accountRowId.toString()))

        // Drops the account's records sync state along with the rows it described.
        db.delete(
                "sync_states",
                "account_id = ? AND resource = 'records'",
                arrayOf(accountRowId.toString()))
    }
}
