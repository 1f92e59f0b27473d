/*
 * Adapts the shared MediaItemValue to video items. An item is built either from a Video attachment
 * or from one map of the field's JSON list, and canEqual keeps it from equaling an audio or photo
 * item with the same ID.
 */
package com.belvofen.fulcrum.model.field.attachment.video;

import com.belvofen.fulcrum.model.field.attachment.MediaItemValue;

import java.util.Map;

/**
 * One video of a video field: its ID under "video_id" and its caption.
 */
public class VideoItemValue extends MediaItemValue {
    public VideoItemValue(Video video) {
        super(video);
    }

    public VideoItemValue(Map values) {
        super(values);
    }

    @Override
    protected String getIDFieldTitle() {
        return "video_id";
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof VideoItemValue;
    }
}
