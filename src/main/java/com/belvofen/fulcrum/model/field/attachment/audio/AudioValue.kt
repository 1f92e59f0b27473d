/*
 * Makes MediaValue produce AudioItemValue items, both when the base constructor parses the JSON
 * list and when a new Audio is added.
 */
package com.belvofen.fulcrum.model.field.attachment.audio

import com.belvofen.fulcrum.model.field.attachment.MediaItemValue
import com.belvofen.fulcrum.model.field.attachment.MediaValue

/**
 * The recordings of an audio field, read from the field's JSON list when one is given.
 */
class AudioValue @JvmOverloads constructor(element: AudioElement, json: List<*>? = null) : MediaValue<AudioElement>(element, json) {

    override fun createItem(attributes: Map<*, *>): MediaItemValue = AudioItemValue(attributes)

    fun addAudio(audio: Audio) {
        // Appends to the base class's live list, so the new recording comes last and is counted at
        // once by length and toJSON.
        mediaItems.add(AudioItemValue(audio))
    }
}
