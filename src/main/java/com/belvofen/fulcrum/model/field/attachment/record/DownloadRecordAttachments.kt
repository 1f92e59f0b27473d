/*
 * Callback told when one record attachment download ends, with its path, position and failure
 * flag.
 */
package com.belvofen.fulcrum.model.field.attachment.record

interface DownloadRecordAttachments {
    fun downloadFinished(recordAttachment: RecordAttachmentItemValue, path: String, position: Int, hasException: Boolean)
}
