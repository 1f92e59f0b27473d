/*
 * Saves, finds and deletes attachments directly in SQLite, using the database from
 * Fulcrum.getDatabase() by default; saving is delegated to Attachment.save.
 */
package com.belvofen.fulcrum.model.attachments

import android.database.sqlite.SQLiteDatabase

import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.model.field.attachment.Attachment

open class AttachmentsInDatabase(
        private val database: SQLiteDatabase = Fulcrum.getDatabase()) : AttachmentsRepository {

    override fun save(attachment: Attachment) {
        attachment.save(database)
    }

    override fun getBy(identifier: String) = Attachment.findByRemoteID(identifier, database)

    override fun removeBy(identifier: String) {
        // Removes every row of the attachments table whose remote_id matches, with the identifier
        // passed as a bound argument.
        database.delete("attachments", "remote_id = ?", arrayOf(identifier))
    }
}
