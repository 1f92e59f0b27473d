/*
 * A single process-wide map from attachment ID to AudioRecorder. Every caller sees the same
 * object, so has, get, create and clear all act on shared state.
 */
package com.belvofen.fulcrum.model.field.attachment.audio

import android.content.Context
import com.github.lassana.recorder.AudioRecorder

/**
 * Keeps the audio recorders by attachment ID, so a recording outlives the screen that shows it.
 * The record editor clears them when it finishes.
 */
object AudioRecorderManager {
    private val recorders = HashMap<String, AudioRecorder>()

    fun has(attachmentID: String): Boolean = recorders.containsKey(attachmentID)

    fun get(attachmentID: String): AudioRecorder? = recorders[attachmentID]

    /**
     * A new recorder writing to filePath, replacing any kept under the same ID.
     */
    fun create(context: Context, attachmentID: String, filePath: String): AudioRecorder {
        val recorder = AudioRecorder(context, filePath)
        // A recorder already kept under this ID is dropped from the map; no call is made on it
        // here.
        recorders[attachmentID] = recorder
        return recorder
    }

    fun clear() {
        // Only empties the map; the recorders themselves receive no call.
        recorders.clear()
    }
}
