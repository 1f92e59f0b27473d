/*
 * Holds the JSON form of a media field value: the attachment's remote ID under a key the subclass
 * chooses, plus an optional caption. getAttachment loads the matching Attachment by that ID.
 */
package com.belvofen.fulcrum.model.field.attachment;

import android.text.TextUtils;

import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class MediaItemValue {
    
    private static final String JSON_CAPTION = "caption";
    protected final String mMediaID;
    private String mCaption;

    /**
     * The caption starts as null.
     */
    public MediaItemValue(Attachment attachment) {
        mMediaID = attachment.getRemoteID();
    }

    /**
     * getIDFieldTitle runs inside this constructor, before subclass fields are initialised.
     */
    public MediaItemValue(Map values) {
        mMediaID = JSONUtils.getString(values, getIDFieldTitle());
        mCaption = JSONUtils.getString(values, JSON_CAPTION);
    }
    
    protected abstract String getIDFieldTitle();
    
    public String getMediaID() {
        return mMediaID;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String value) {
        mCaption = value;
    }
    
    public Attachment getAttachment() {
        // Returns null when the ID is empty or no stored row matches it.
        return !TextUtils.isEmpty(mMediaID) ? Attachment.findByRemoteID(mMediaID) : null;
    }

    public HashMap<String,Object> toJSON(){
        HashMap<String,Object> fields = new HashMap<>();
        fields.put(getIDFieldTitle(), mMediaID);
        // The caption key is always written, even when it is null.
        fields.put(JSON_CAPTION, mCaption);
        return fields;
    }

    /**
     * Only the media ID is compared; the caption is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MediaItemValue)) return false;
        final MediaItemValue other = (MediaItemValue) o;
        if (!other.canEqual(this)) return false;
        if (!TextUtils.equals(getMediaID(), other.getMediaID())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return mMediaID != null ? mMediaID.hashCode() : 0;
    }

    protected abstract boolean canEqual(Object other);

    
}
