/*
 * Describes a photo field of a form. Unlike the audio and video elements, it reads and writes no
 * extra JSON keys, so all of its attributes go through Element unchanged. getType names the field
 * type, and CREATOR lets the element be rebuilt from a Parcel.
 */
package com.belvofen.fulcrum.model.field.attachment.photo;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.field.Element;

import java.util.Map;

/**
 * Photo field: a list of photos, each with an optional caption.
 */
public class PhotoElement extends Element {
    public PhotoElement(Element parent, Map attributes) {
        super(parent, attributes);
    }

    private PhotoElement(Parcel in) {
        super(in);
    }

    @Override
    public String getType() {
        return "PhotoField";
    }

    public static final Parcelable.Creator<PhotoElement> CREATOR = new Parcelable.Creator<PhotoElement>() {
        @Override
        public PhotoElement createFromParcel(Parcel in) {
            return new PhotoElement(in);
        }

        @Override
        public PhotoElement[] newArray(int size) {
            return new PhotoElement[size];
        }
    };
}
