/*
 * Reads the status of an account's system app from FMForms. It takes a form row that is not
 * deleted and whose account_id and system_type match, and wraps its status_field value in a
 * SystemAppStatus.
 */
package com.belvofen.fulcrum.model

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.belvofen.fulcrum.app.Fulcrum

class SystemAppsInDatabase(private val database: SQLiteDatabase =
                                            Fulcrum.getDatabase()) : SystemAppsRepository {

    override fun getStatusBy(account: Account, systemType: String): SystemAppStatus? {
        val columns = listOf("status_field").toTypedArray()
        val whereArgs = arrayOf(account.rowID.toString(), systemType)
        val table = "FMForms"

        val query = """ account_id = ?
            AND deleted_at IS NULL
            AND system_type = ? """

        database.query(
                table,
                columns,
                query,
                whereArgs,
                null,
                null,
                null)
                .use { cursor ->
                    cursor.moveToFirst()
                    // On an empty result moveToFirst leaves the cursor after the last row, so
                    // isAfterLast means no match. With several matches only the first row is used,
                    // and use closes the cursor on either return.
                    if (cursor.isAfterLast) {
                        return null
                    } else {
                        val status = cursor.getString(cursor.getColumnIndex("status_field"))

                        return SystemAppStatus(status)
                    }
                }
    }

}
