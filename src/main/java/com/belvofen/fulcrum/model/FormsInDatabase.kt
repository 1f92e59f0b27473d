/*
 * Looks up forms in the local SQLite store. It finds the row id of an account's undeleted form
 * with a given system type, and loads a form by its id.
 */
package com.belvofen.fulcrum.model

import android.database.sqlite.SQLiteDatabase
import com.belvofen.fulcrum.app.Fulcrum

class FormsInDatabase(private val database: SQLiteDatabase = Fulcrum.getDatabase()): FormsRepository {

    override fun getFormIdBySystemType(account: Account, systemType: String): Long {
        var id: Long = -1
        val query = "SELECT _id \n" +
                "FROM FMForms \n" +
                "WHERE account_id = ? AND \n" +
                "deleted_at IS NULL AND \n" +
                "system_type = ? "

        var cursor = database.rawQuery(query, arrayOf("${account.rowID}", systemType))
        cursor.moveToFirst()

        // Only the first matching row is read. With no match the id stays -1, which is returned.
        if (cursor.count > 0) {
            id = cursor.getLong(0)
        }

        cursor.close()
        return id
    }

    override fun getBy(id: Long): Form = Form.getForm(id)
}
