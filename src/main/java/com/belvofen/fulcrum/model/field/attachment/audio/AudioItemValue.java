/*
 * Adapts the shared MediaItemValue to audio items. An item is built either from an Audio
 * attachment or from one map of the field's JSON list, and canEqual keeps it from equaling a photo
 * or video item with the same ID.
 */
package com.belvofen.fulcrum.model.field.attachment.audio;

import com.belvofen.fulcrum.model.field.attachment.MediaItemValue;

import java.util.Map;

/**
 * One recording of an audio field: its ID under "audio_id" and its caption.
 */
public class AudioItemValue extends MediaItemValue {
    public AudioItemValue(Audio audio) {
        super(audio);
    }

    public AudioItemValue(Map values) {
        super(values);
    }

    @Override
    protected String getIDFieldTitle() {
        return "audio_id";
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof AudioItemValue;
    }
}
