/*
 * Describes a form element whose choices come from a stored classification set, found by the set's
 * remote id under the active account. getItems returns override items once any have been set, and
 * otherwise returns the set's items narrowed by an optional case-insensitive filter on item
 * values. The set is loaded lazily and held in mClassificationSet, and setJSONAttributes clears it
 * so that a changed set id is looked up again.
 */
package com.belvofen.fulcrum.model.field.classification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassificationElement extends Element {

    public static final Parcelable.Creator<ClassificationElement> CREATOR = new Parcelable.Creator<ClassificationElement>() {
        public ClassificationElement createFromParcel(Parcel in) {
            return new ClassificationElement(in);
        }

        public ClassificationElement[] newArray(int size) {
            return new ClassificationElement[size];
        }
    };
    /**
     * These keys are read by setJSONAttributes and written by toJSON; the filter and override
     * lists are never written to JSON.
     */
    private static final String JSON_ALLOW_OTHER = "allow_other";
    private static final String JSON_CLASSIFICATION_SET_ID = "classification_set_id";
    private boolean mAllowOther;
    private String mClassificationSetID;
    private ClassificationSet mClassificationSet;
    /**
     * Holds lowercased filter values, or null when there is no filter; an empty list given to
     * setClassificationFilter also becomes null.
     */
    private ArrayList<String> mClassificationFilter;
    /**
     * When non-null, these replace the set's items entirely and the filter is ignored.
     */
    private ArrayList<ClassificationItem> mOverrideClassificationItems;

    public ClassificationElement(Element parentElement, Map jsonObject) {
        super(parentElement, jsonObject);
    }

    private ClassificationElement(Parcel in) {
        super(in);
    }

    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> jsonObject = super.toJSON();

        jsonObject.put(JSON_ALLOW_OTHER, isOtherAllowed());
        jsonObject.put(JSON_CLASSIFICATION_SET_ID, mClassificationSetID);

        return jsonObject;
    }

    public boolean isOtherAllowed() {
        return mAllowOther;
    }

    public List<ClassificationItem> getItems() {
        return mOverrideClassificationItems != null ? mOverrideClassificationItems : getFilteredChoices();
    }

    @Override
    public void setJSONAttributes(Map jsonObject) {
        super.setJSONAttributes(jsonObject);

        mAllowOther = JSONUtils.getBoolean(jsonObject, JSON_ALLOW_OTHER, false);
        mClassificationSetID = JSONUtils.getString(jsonObject, JSON_CLASSIFICATION_SET_ID);

        // Drops the cached set so the next getClassificationSet call queries for the new id
        // instead of returning the set for the old one.
        mClassificationSet = null;
    }

    public void setOverrideClassificationItems(List overrideClassificationItems) {
        if (overrideClassificationItems == null || overrideClassificationItems.isEmpty()) {
            mOverrideClassificationItems = null;
            return;
        }

        ArrayList<ClassificationItem> items = new ArrayList<>();
        // Entries that are not maps are skipped, and each map becomes a root item with no parent.
        // If every entry is skipped, the field holds an empty list, which still overrides the set.
        for (Object overrideClassificationItem : overrideClassificationItems) {
            if (!(overrideClassificationItem instanceof Map)) {
                continue;
            }
            items.add(new ClassificationItem(null, (Map) overrideClassificationItem));
        }
        mOverrideClassificationItems = items;
    }

    public void setClassificationFilter(List classificationFilter) {
        if (classificationFilter == null || classificationFilter.isEmpty()) {
            mClassificationFilter = null;
            return;
        }

        mClassificationFilter = new ArrayList<>();
        for (Object pickValue : classificationFilter) {
            if (pickValue instanceof String) {
                // Values are lowercased here and item values are lowercased in getFilteredChoices,
                // so a filter of ['Oak'] matches an item valued 'oak'. Non-string entries are
                // dropped.
                mClassificationFilter.add(((String) pickValue).toLowerCase());
            }
        }
    }

    private ClassificationSet getClassificationSet() {
        // With no set id nothing is looked up and null is returned; a lookup that finds nothing
        // also leaves the field null, so it is retried on every call.
        if (mClassificationSet == null && !TextUtils.isEmpty(mClassificationSetID)) {
            mClassificationSet = ClassificationSet.getClassificationSet(Account.getActiveAccount(), mClassificationSetID);
        }
        return mClassificationSet;
    }

    private List<ClassificationItem> getFilteredChoices() {
        ClassificationSet classificationSet = getClassificationSet();

        List<ClassificationItem> items;
        if (classificationSet == null) {
            items = new ArrayList<>();
        } else {
            items = classificationSet.getItems();
        }

        // Without a filter, the set's own cached list is returned rather than a copy.
        if (mClassificationFilter == null || items.isEmpty()) {
            return items;
        }

        ArrayList<ClassificationItem> filteredItems = new ArrayList<>();
        for (ClassificationItem item : items) {
            // getValue falls back to the label when the value is empty, so items that have only a
            // label are matched by their label.
            if (mClassificationFilter.contains(item.getValue().toLowerCase())) {
                filteredItems.add(item);
            }
        }

        return filteredItems;
    }

    @Override
    public String getType() {
        return "ClassificationField";
    }

    @Override
    public boolean isFilterable() {
        return true;
    }
}
