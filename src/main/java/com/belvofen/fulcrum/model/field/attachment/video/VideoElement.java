/*
 * Describes a video field and adds two settings to the base Element, audio_enabled and
 * track_enabled. setJSONAttributes reads both with their own defaults, and toJSON writes both
 * back. A field read from JSON and serialized again therefore carries explicit values even where
 * the source left them out.
 */
package com.belvofen.fulcrum.model.field.attachment.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Video field: a list of videos, each with an optional caption.
 */
public class VideoElement extends Element {
    private static final String JSON_AUDIO_ENABLED = "audio_enabled";
    private static final String JSON_TRACK_ENABLED = "track_enabled";

    /**
     * Set only in setJSONAttributes, from audio_enabled.
     */
    private boolean mAudioEnabled;
    /**
     * Set only in setJSONAttributes, from track_enabled.
     */
    private boolean mTrackEnabled;

    public VideoElement(Element parent, Map attributes) {
        super(parent, attributes);
    }

    private VideoElement(Parcel in) {
        super(in);
    }

    @Override
    public String getType() {
        return "VideoField";
    }

    /**
     * Whether the recorded video keeps its sound; true when the JSON does not say.
     */
    public boolean isAudioEnabled() {
        return mAudioEnabled;
    }

    /**
     * Whether a GPS track is recorded along with the video.
     */
    public boolean isTrackEnabled() {
        return mTrackEnabled;
    }

    @Override
    public void setJSONAttributes(Map attributes) {
        super.setJSONAttributes(attributes);
        // The defaults differ: a missing audio_enabled reads as true, while a missing
        // track_enabled reads as false.
        mAudioEnabled = JSONUtils.getBoolean(attributes, JSON_AUDIO_ENABLED, true);
        mTrackEnabled = JSONUtils.getBoolean(attributes, JSON_TRACK_ENABLED, false);
    }

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> json = super.toJSON();
        // Always written, so a key missing from the input becomes an explicit true here and an
        // explicit false for the track.
        json.put(JSON_AUDIO_ENABLED, mAudioEnabled);
        json.put(JSON_TRACK_ENABLED, mTrackEnabled);
        return json;
    }

    /**
     * Lets the framework rebuild a VideoElement from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<VideoElement> CREATOR = new Parcelable.Creator<VideoElement>() {
        @Override
        public VideoElement createFromParcel(Parcel in) {
            return new VideoElement(in);
        }

        @Override
        public VideoElement[] newArray(int size) {
            return new VideoElement[size];
        }
    };
}
