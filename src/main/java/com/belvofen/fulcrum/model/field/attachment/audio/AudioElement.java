package com.belvofen.fulcrum.model.field.attachment.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.field.Element;

import java.util.Map;

/**
 * Audio field: a list of recordings, each with an optional caption.
 */
public class AudioElement extends Element {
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
