/*
 * Holds attachments in a mutable list and matches them by remote ID.
 */
package com.belvofen.fulcrum.model.attachments

import com.belvofen.fulcrum.model.field.attachment.Attachment

open class AttachmentsInMemory(
        var attachments: MutableList<Attachment> = mutableListOf()
) : AttachmentsRepository {

    override fun save(attachment: Attachment) {
        // Duplicates are not checked, so one remote ID can appear twice: getBy then returns the
        // first and removeBy drops all of them.
        attachments.add(attachment)
    }

    override fun getBy(identifier: String): Attachment? {
        return attachments.find { it.remoteID == identifier }
    }

    override fun removeBy(identifier: String) {
        attachments.removeAll { it.remoteID == identifier }
    }
}
