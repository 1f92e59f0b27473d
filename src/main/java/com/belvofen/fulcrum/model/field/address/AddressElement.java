/*
 * Address field definition that adds one auto_populate flag to the base Element settings.
 * setJSONAttributes reads the flag after the base attributes, defaulting to false when the key is
 * absent, and toJSON writes it back under the same key, so a map round trip keeps its value.
 */
package com.belvofen.fulcrum.model.field.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

public class AddressElement extends Element {
    private static final String JSON_AUTO_POPULATE = "auto_populate";

    /**
     * False until setJSONAttributes reads it from the attributes.
     */
    private boolean mAutoPopulate;

    public AddressElement(Element parent, Map attributes) {
        super(parent, attributes);
    }

    private AddressElement(Parcel in) {
        super(in);
    }

    /**
     * "AddressField" is the same type key ElementFactory uses to create this class.
     */
    @Override
    public String getType() {
        return "AddressField";
    }

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> map = super.toJSON();
        map.put(JSON_AUTO_POPULATE, isAutoPopulateEnabled());
        return map;
    }

    public boolean isAutoPopulateEnabled() {
        return mAutoPopulate;
    }

    @Override
    public void setJSONAttributes(Map attributes) {
        super.setJSONAttributes(attributes);
        mAutoPopulate = JSONUtils.getBoolean(attributes, JSON_AUTO_POPULATE, false);
    }

    public static final Parcelable.Creator<AddressElement> CREATOR = new Parcelable.Creator<AddressElement>() {
        @Override
        public AddressElement createFromParcel(Parcel in) {
            return new AddressElement(in);
        }

        @Override
        public AddressElement[] newArray(int size) {
            return new AddressElement[size];
        }
    };
}
