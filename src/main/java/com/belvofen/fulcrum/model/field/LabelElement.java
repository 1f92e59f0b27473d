/*
 * Element subclass with no settings beyond the base class; its type string "Label" is the same key
 * ElementFactory matches to create it, and a Parcelable creator rebuilds it from a Parcel.
 */
package com.belvofen.fulcrum.model.field;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class LabelElement extends Element {
    public LabelElement(Element parent, Map attributes) {
        super(parent, attributes);
    }

    private LabelElement(Parcel in) {
        super(in);
    }

    @Override
    public String getType() {
        return "Label";
    }

    public static final Parcelable.Creator<LabelElement> CREATOR = new Parcelable.Creator<LabelElement>() {
        @Override
        public LabelElement createFromParcel(Parcel in) {
            return new LabelElement(in);
        }

        @Override
        public LabelElement[] newArray(int size) {
            return new LabelElement[size];
        }
    };
}
