/*
 * Describes an audio field of a form and adds one setting, track_enabled, to the base Element.
 * setJSONAttributes reads the setting and toJSON writes it back under the same key, so it survives
 * a round trip through JSON.
 */
package com.belvofen.fulcrum.model.field.attachment.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Audio field: a list of recordings, each with an optional caption.
 */
public class AudioElement extends Element {
    private static final String JSON_TRACK_ENABLED = "track_enabled";

    /**
     * Set only in setJSONAttributes.
     */
    private boolean mTrackEnabled;

    public AudioElement(Element parent, Map attributes) {
        super(parent, attributes);
    }

    private AudioElement(Parcel in) {
        super(in);
    }

    @Override
    public String getType() {
        return "AudioField";
    }

    /**
     * Whether a GPS track is recorded along with the audio.
     */
    public boolean isTrackEnabled() {
        return mTrackEnabled;
    }

    @Override
    public void setJSONAttributes(Map attributes) {
        super.setJSONAttributes(attributes);
        // The last argument is the value used when the key is absent, so a field without
        // track_enabled records no track.
        mTrackEnabled = JSONUtils.getBoolean(attributes, JSON_TRACK_ENABLED, false);
    }

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> json = super.toJSON();
        // Always written, so a key missing from the input becomes an explicit false in the output.
        json.put(JSON_TRACK_ENABLED, mTrackEnabled);
        return json;
    }

    /**
     * Lets the framework rebuild an AudioElement from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<AudioElement> CREATOR = new Parcelable.Creator<AudioElement>() {
        @Override
        public AudioElement createFromParcel(Parcel in) {
            return new AudioElement(in);
        }

        @Override
        public AudioElement[] newArray(int size) {
            return new AudioElement[size];
        }
    };
}
