/*
 * Makes MediaValue produce PhotoItemValue items, both when the base constructor parses the JSON
 * list and when a new Photo is added.
 */
package com.belvofen.fulcrum.model.field.attachment.photo

import com.belvofen.fulcrum.model.field.attachment.MediaItemValue
import com.belvofen.fulcrum.model.field.attachment.MediaValue

/**
 * The photos of a photo field, read from the field's JSON list when one is given.
 */
class PhotoValue @JvmOverloads constructor(element: PhotoElement, json: List<*>? = null) : MediaValue<PhotoElement>(element, json) {

    override fun createItem(attributes: Map<*, *>): MediaItemValue = PhotoItemValue(attributes)

    fun addPhoto(photo: Photo) {
        // Appends to the base class's live list, so the new photo comes last and is counted at
        // once by length and toJSON.
        mediaItems.add(PhotoItemValue(photo))
    }
}
