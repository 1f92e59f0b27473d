/*
 * Callback through which a host is asked to delete a given record attachment.
 */
package com.belvofen.fulcrum.app

import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachmentItemValue

interface RecordAttachmentActivityListener {
    fun onDeleteRecordAttachment(attachment: RecordAttachmentItemValue)
}
