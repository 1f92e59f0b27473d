/*
 * Describes a repeatable section: a child form whose elements are built from the JSON "elements"
 * list. It also keeps the keys of the child fields that title each item and the geometry types its
 * items allow. setJSONAttributes fills all four fields, and the getters read them without null
 * checks. toJSON writes the same keys back. As an ElementContainer, it answers getElements and
 * getElement for its own children.
 */
package com.belvofen.fulcrum.model.field.repeatable;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.ElementContainer;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A sub-form whose items (RepeatableItemValue) each hold values for the child elements and may
 * have a geometry of their own.
 */
public class RepeatableElement extends Element implements ElementContainer {
    private static final String JSON_ELEMENTS = "elements";
    private static final String JSON_TITLE_FIELD_KEYS = "title_field_keys";
    private static final String JSON_GEOMETRY_TYPES = "geometry_types";
    private static final String JSON_GEOMETRY_REQUIRED = "geometry_required";

    /**
     * Built in setJSONAttributes, with this element passed as the children's parent.
     */
    private ArrayList<Element> mElements;
    /**
     * Raw JSON entries, read as strings only when getTitleElements runs.
     */
    private ArrayList<Object> mTitleKeys;
    /**
     * Only its emptiness is used here; the entries pass through to toJSON unchanged.
     */
    private ArrayList<Object> mGeometryTypes;
    private boolean mGeometryRequired;

    public RepeatableElement(Element parent, Map attributes) {
        super(parent, attributes);
    }

    private RepeatableElement(Parcel in) {
        super(in);
    }

    @Override
    public String getType() {
        return "Repeatable";
    }

    @Override
    public ArrayList<Element> getElements() {
        return mElements;
    }

    @Override
    public Element getElement(String elementKey) {
        // Returns whatever findChildElement finds among this element's children for the key.
        return findChildElement(mElements, elementKey);
    }

    /**
     * The elements named by title_field_keys, in that order; a key that matches no child gives a
     * null entry.
     */
    public Element[] getTitleElements() {
        // There is one slot per key, in key order. With keys ["a", "zz"] and only "a" among the
        // children, the result is [element a, null].
        Element[] elements = new Element[mTitleKeys.size()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = getElement(JSONUtils.getString(mTitleKeys, i));
        }
        return elements;
    }

    public boolean isGeometryEnabled() {
        // Any entry at all turns geometry on. An absent key gives an empty list through
        // listOrEmpty, so it turns geometry off.
        return !mGeometryTypes.isEmpty();
    }

    public boolean isGeometryRequired() {
        return mGeometryRequired;
    }

    @Override
    public void setJSONAttributes(Map attributes) {
        super.setJSONAttributes(attributes);
        // Rebuilt on every call, replacing any children from an earlier call.
        mElements = buildChildElements(this, JSONUtils.getArrayList(attributes, JSON_ELEMENTS));
        // listOrEmpty copies the list, so later changes to the attributes' list do not reach this
        // element. It also turns a missing key into an empty list, so the getters need no null
        // check.
        mTitleKeys = listOrEmpty(JSONUtils.getArrayList(attributes, JSON_TITLE_FIELD_KEYS));
        mGeometryTypes = listOrEmpty(JSONUtils.getArrayList(attributes, JSON_GEOMETRY_TYPES));
        mGeometryRequired = JSONUtils.getBoolean(attributes, JSON_GEOMETRY_REQUIRED, false);
    }

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> json = super.toJSON();
        // The children are serialized afresh from their current state.
        json.put(JSON_ELEMENTS, childElementsToJSON(mElements));
        // An absent key in the input comes back out as an empty list.
        json.put(JSON_TITLE_FIELD_KEYS, mTitleKeys);
        json.put(JSON_GEOMETRY_TYPES, mGeometryTypes);
        json.put(JSON_GEOMETRY_REQUIRED, mGeometryRequired);
        return json;
    }

    private static ArrayList<Object> listOrEmpty(ArrayList list) {
        // A shallow copy: the entries themselves are shared with the source list.
        return (list != null) ? new ArrayList<Object>(list) : new ArrayList<Object>();
    }

    public static final Parcelable.Creator<RepeatableElement> CREATOR = new Parcelable.Creator<RepeatableElement>() {
        @Override
        public RepeatableElement createFromParcel(Parcel in) {
            return new RepeatableElement(in);
        }

        @Override
        public RepeatableElement[] newArray(int size) {
            return new RepeatableElement[size];
        }
    };
}
