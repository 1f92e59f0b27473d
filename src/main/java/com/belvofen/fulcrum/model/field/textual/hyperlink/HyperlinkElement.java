/*
 * Describes a hyperlink field whose definition adds an optional default URL to what TextualElement
 * already reads. setJSONAttributes lets the superclass read its own keys first and then reads the
 * "default_url" string, and toJSON writes it back under the same key. getDefaultURL and
 * hasDefaultURL both treat a null or empty string as no URL. CREATOR rebuilds instances from a
 * Parcel through the private constructor.
 */
package com.belvofen.fulcrum.model.field.textual.hyperlink;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.textual.TextualElement;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

public class HyperlinkElement extends TextualElement {

    /* Static Data */

    private static final String JSON_DEFAULT_URL = "default_url";

    /* Member Data */

    private String mDefaultURL;

    /* Constructor */

    public HyperlinkElement(Element parent, Map elementMap) {
        super(parent, elementMap);
    }

    private HyperlinkElement(Parcel source) {
        super(source);
    }

    /* Jsonable Implementation */

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> json = super.toJSON();
        // The key is written even when no URL was read, so the map then holds a null value for it.
        json.put(JSON_DEFAULT_URL, mDefaultURL);
        return json;
    }

    /* Public Methods */

    public Uri getDefaultURL() {
        // Null and empty both give null rather than an empty Uri, which keeps this in step with
        // hasDefaultURL.
        if(!TextUtils.isEmpty(mDefaultURL)) {
            return Uri.parse(mDefaultURL);
        } else {
            return null;
        }
    }

    public boolean hasDefaultURL() {
        return !TextUtils.isEmpty(mDefaultURL);
    }

    /* Element API */

    @Override
    public void setJSONAttributes(Map jsonMap) {
        super.setJSONAttributes(jsonMap);
        mDefaultURL = JSONUtils.getString(jsonMap, JSON_DEFAULT_URL);
    }

    @Override
    public String getType() {
        return "HyperlinkField";
    }

    @Override
    public boolean isFilterable() {
        // Hyperlink fields are always reported as not filterable, whatever the JSON holds.
        return false;
    }

    /* Parcelable Implementation */

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<HyperlinkElement> CREATOR = new Parcelable.Creator<HyperlinkElement>() {
        public HyperlinkElement createFromParcel(Parcel source) {
            return new HyperlinkElement(source);
        }

        public HyperlinkElement[] newArray(int size) {
            return new HyperlinkElement[size];
        }
    };
}
