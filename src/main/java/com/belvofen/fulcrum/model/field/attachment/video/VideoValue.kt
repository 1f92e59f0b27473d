/*
 * Makes MediaValue produce VideoItemValue items, both when the base constructor parses the JSON
 * list and when a new Video is added.
 */
package com.belvofen.fulcrum.model.field.attachment.video

import com.belvofen.fulcrum.model.field.attachment.MediaItemValue
import com.belvofen.fulcrum.model.field.attachment.MediaValue

/**
 * The videos of a video field, read from the field's JSON list when one is given.
 */
class VideoValue @JvmOverloads constructor(element: VideoElement, json: List<*>? = null) : MediaValue<VideoElement>(element, json) {

    override fun createItem(attributes: Map<*, *>): MediaItemValue = VideoItemValue(attributes)

    fun addVideo(video: Video) {
        // Appends to the base class's live list, so the new video comes last and is counted at
        // once by length and toJSON.
        mediaItems.add(VideoItemValue(video))
    }
}
