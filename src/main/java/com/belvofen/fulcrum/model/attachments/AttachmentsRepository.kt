/*
 * Contract for saving, finding and removing attachments by an identifier, with in-memory and
 * database implementations.
 */
package com.belvofen.fulcrum.model.attachments

import com.belvofen.fulcrum.model.field.attachment.Attachment

interface AttachmentsRepository {
    fun save(attachment: Attachment)
    fun getBy(identifier: String): Attachment?
    fun removeBy(identifier: String)
}
