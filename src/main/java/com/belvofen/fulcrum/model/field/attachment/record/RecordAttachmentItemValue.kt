/*
 * Holds one record attachment reference, an ID and a name, read from a parsed JSON map and written
 * back under the same keys.
 */
package com.belvofen.fulcrum.model.field.attachment.record

import com.belvofen.fulcrum.util.JSONUtils

open class RecordAttachmentItemValue(attributes: HashMap<String, Any>) {
    private val JSON_ATTACHMENT_ID = "attachment_id"
    private val JSON_ATTACHMENT_NAME = "name"

    val attachmentID: String
    val name: String

    init {
        // When JSONUtils yields null the field becomes an empty string, so toJSON always writes
        // both keys.
        this.attachmentID = JSONUtils.getString(attributes, JSON_ATTACHMENT_ID) ?: ""
        this.name = JSONUtils.getString(attributes, JSON_ATTACHMENT_NAME) ?: ""
    }

    fun toJSON(): HashMap<String, String> {
        val json = HashMap<String, String>()
        json[JSON_ATTACHMENT_ID] = this.attachmentID
        json[JSON_ATTACHMENT_NAME] = this.name
        return json
    }
}
