/*
 * Adapts the shared MediaItemValue to photo items. An item is built either from a Photo attachment
 * or from one map of the field's JSON list, and canEqual keeps it from equaling an audio or video
 * item with the same ID.
 */
package com.belvofen.fulcrum.model.field.attachment.photo;

import com.belvofen.fulcrum.model.field.attachment.MediaItemValue;

import java.util.Map;

/**
 * One photo of a photo field: its ID under "photo_id" and its caption.
 */
public class PhotoItemValue extends MediaItemValue {
    public PhotoItemValue(Photo photo) {
        super(photo);
    }

    public PhotoItemValue(Map values) {
        super(values);
    }

    @Override
    protected String getIDFieldTitle() {
        return "photo_id";
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof PhotoItemValue;
    }
}
