/*
 * Implements RecordsRepository against a SQLite database, which defaults to Fulcrum.getDatabase()
 * and can be swapped through the constructor. Three count queries join FMRecords to FMForms and
 * bind the account rowID as their only or first argument. Two list queries map each cursor row to
 * a FilteredListModel. Saving and lookup by ID delegate to Record.
 */
package com.belvofen.fulcrum.model

import android.database.sqlite.SQLiteDatabase
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.filterList.FilteredListModel

class RecordsInDatabase (private val database: SQLiteDatabase = Fulcrum.getDatabase()): RecordsRepository {

    override fun save(newRecord: Record): Boolean {
        return newRecord.save(database)
    }

    override fun getRecordsCountBySystemType(
        account: Account,
        systemType: String
    ): Int {
        // Counts records that are unsynchronized and not drafts, for undeleted forms whose
        // system_type equals the given value. trimMargin strips everything up to each '|' and
        // keeps the line breaks.
        val queryString = """SELECT COUNT(r._id) 
                |FROM FMRecords AS 
                |r JOIN FMForms AS 
                |f ON f._id = r.form_id 
                |WHERE r.is_synchronized = 0 AND 
                |r.account_id = ? AND 
                |f.deleted_at IS NULL AND 
                |r.is_draft = 0 AND 
                |f.system_type == 
                |?""".trimMargin()

        val args = arrayOf(account.rowID.toString(), systemType)

        // use closes the cursor even if reading throws. COUNT always returns exactly one row, so
        // moveToFirst lands on it.
        val count = database.rawQuery(queryString, args).use { c ->
            c.moveToFirst()
            c.getInt(0)
        }

        return count

    }

    override fun getUnsyncedRecordsCount(account: Account): Int {
        // Unlike the system-type count, this counts only forms that have no system_type and are
        // not hidden on the dashboard.
        val queryString = """SELECT COUNT(r._id) 
                |FROM FMRecords AS 
                |r JOIN FMForms AS 
                |f ON f._id = r.form_id 
                |WHERE r.is_synchronized = 0 AND 
                |r.account_id = ? AND 
                |f.deleted_at IS NULL AND 
                |r.is_draft = 0 AND 
                |f.hidden_on_dashboard = 0  AND 
                |f.system_type IS NULL""".trimMargin()

        val args = arrayOf(account.rowID.toString())

        val count = database.rawQuery(queryString, args).use { c ->
            c.moveToFirst()
            c.getInt(0)
        }

        return count

    }

    override fun getDraftRecordsCount(account: Account): Int {
        // Counts drafts whatever their sync state, on visible, undeleted, non-system forms.
        val queryString = """SELECT COUNT(r._id) 
                |FROM FMRecords AS 
                |r JOIN FMForms AS 
                |f ON f._id = r.form_id 
                |WHERE f.hidden_on_dashboard = 0 AND 
                |r.account_id = ? AND 
                |f.deleted_at IS NULL AND 
                |r.is_draft = 1 AND 
                |f.system_type IS NULL""".trimMargin()

        val args = arrayOf(account.rowID.toString())

        val count = database.rawQuery(queryString, args).use { c ->
            c.moveToFirst()
            c.getInt(0)
        }

        return count
    }

    override fun getIssueRecords(
        account: Account,
        filter: String,
    ): List<FilteredListModel> {
        // filter is pasted into the WHERE text rather than bound, so callers must pass SQL that
        // uses the aliases r and f. The four aliases match those in getFilterRecords, so both feed
        // the same FilteredListModel constructor.
        val queryString = """SELECT r._id AS 
                |record_count, 
                |r._id AS 
                |form_id, 
                |r.title AS 
                |title, 
                |r.created_at AS 
                |created_at
                |FROM FMRecords AS r JOIN
                | FMForms AS f ON 
                | f._id = 
                | r.form_id 
                | WHERE f.account_id = ? AND 
                | $filter AND 
                | f.deleted_at IS NULL""".trimMargin()

        val args = arrayOf(account.rowID.toString())

        val list: MutableList<FilteredListModel> = ArrayList()

        // The cursor is closed only after every row has been copied into the list.
        val c = database.rawQuery(queryString, args)
        c.moveToFirst()
        while (!c.isAfterLast) {
            val model = FilteredListModel(c)
            list.add(model)
            c.moveToNext()
        }

        c.close()

        return list
    }

    override fun getFilterRecords(
        account: Account,
        filter: String,
    ): List<FilteredListModel> {
        // Produces one row per form remote_id, with record_count giving how many matching records
        // it has. created_at is a bare column in a GROUP BY, so SQLite takes it from one of the
        // grouped records.
        val queryString = """SELECT COUNT(r._id) AS 
                |record_count, 
                |f._id AS 
                |form_id, 
                |f.name AS 
                |title, 
                |r.created_at AS 
                |created_at 
                |FROM FMRecords AS 
                |r JOIN FMForms AS 
                |f ON f._id = 
                |r.form_id 
                |WHERE f.account_id = ? AND
                | $filter AND 
                | f.hidden_on_dashboard = 0 AND 
                | f.deleted_at IS NULL GROUP BY 
                | f.remote_id""".trimMargin()

        val args = arrayOf(account.rowID.toString())

        val list: MutableList<FilteredListModel> = ArrayList()

        val c = database.rawQuery(queryString, args)
        c.moveToFirst()
        while (!c.isAfterLast) {
            val model = FilteredListModel(c)
            list.add(model)
            c.moveToNext()
        }

        c.close()

        return list
    }

    override fun getRecordById(id: Long): Record? {

        // Holds the single bound argument for the "_id = ?" selection.
        val whereArgs: Array<String?> = arrayOfNulls(1)
        whereArgs[0] = id.toString()

        val c = database.query(
            "FMRecords",
            null,
            "_id = ?",
            whereArgs,
            null,
            null,
            null
        )

        c.moveToFirst()
        // An empty cursor yields null; otherwise the first row becomes the Record.
        val record = if (!c.isAfterLast) Record(c) else null

        c.close()
        return record
    }
}
