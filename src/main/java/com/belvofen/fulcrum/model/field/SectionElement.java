/*
 * Container element. setJSONAttributes reads the display mode and builds the children with this
 * section as their parent, and toJSON writes them back, so the children travel inside the
 * section's own parcel JSON. Lookups by key search the children and any nested sections.
 */
package com.belvofen.fulcrum.model.field;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A group of child elements, shown inline or as a drill-down ("display").
 */
public class SectionElement extends Element implements ElementContainer {
    private static final String JSON_ELEMENTS = "elements";
    private static final String JSON_DISPLAY = "display";

    private ArrayList<Element> mElements;
    private String mDisplay;

    public SectionElement(Element parent, Map attributes) {
        // The superclass constructor calls the overridden setJSONAttributes, which fills mElements
        // and mDisplay; neither field has an initializer, so those values survive.
        super(parent, attributes);
    }

    private SectionElement(Parcel in) {
        // After unparceling, the children are rebuilt from the JSON with this section as a live
        // parent, though the section's own parent is only a key.
        super(in);
    }

    @Override
    public String getType() {
        return "Section";
    }

    /**
     * The field picker of custom filters lists a section's fields only when the section passes.
     */
    @Override
    public boolean isFilterable() {
        return true;
    }

    public String getDisplayMode() {
        return mDisplay;
    }

    @Override
    public ArrayList<Element> getElements() {
        return mElements;
    }

    @Override
    public Element getElement(String elementKey) {
        return findChildElement(mElements, elementKey);
    }

    @Override
    public void setJSONAttributes(Map attributes) {
        super.setJSONAttributes(attributes);
        mDisplay = JSONUtils.getString(attributes, JSON_DISPLAY);
        // Children are built after super has set this section's key, so each child captures it as
        // its parent key.
        mElements = buildChildElements(this, JSONUtils.getArrayList(attributes, JSON_ELEMENTS));
    }

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> json = super.toJSON();
        json.put(JSON_DISPLAY, mDisplay);
        // Each child is written through its own toJSON, so nested sections recurse.
        json.put(JSON_ELEMENTS, childElementsToJSON(mElements));
        return json;
    }

    public static final Parcelable.Creator<SectionElement> CREATOR = new Parcelable.Creator<SectionElement>() {
        @Override
        public SectionElement createFromParcel(Parcel in) {
            return new SectionElement(in);
        }

        @Override
        public SectionElement[] newArray(int size) {
            return new SectionElement[size];
        }
    };
}
