/*
 * Keeps newly saved attachments in an in-memory list until persistAllFor writes each one to the
 * database under a record's ID. Lookups try the database first and fall back to memory, while save
 * and removeBy touch only the in-memory list.
 */
package com.belvofen.fulcrum.model.attachments

import com.belvofen.fulcrum.model.Record
import com.belvofen.fulcrum.model.field.attachment.Attachment

class AttachmentsInCacheTryGetFromPersisted(
        private val cached: AttachmentsInMemory = AttachmentsInMemory(),
        private val persisted: AttachmentsInDatabase
) : AttachmentsRepository {
    override fun save(attachment: Attachment) {
        cached.save(attachment)
    }

    /**
     * When both stores hold the same remote ID, the database copy wins.
     */
    override fun getBy(identifier: String): Attachment? =
            persisted.getBy(identifier)
                    ?: cached.getBy(identifier)

    override fun removeBy(identifier: String) {
        cached.removeBy(identifier)
    }

    fun persistAllFor(record: Record) {
        cached.attachments.forEach {
            // The record ID is stamped before saving so the stored rows belong to that record.
            it.recordID = record.uniqueID
            persisted.save(it)
        }
    }
}
