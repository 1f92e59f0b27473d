/*
 * Holds one selectable option as an immutable pair of label and value. It is built from a JSON
 * map's "label" and "value" keys or given directly, and toJSON writes it back under the same keys.
 */
package com.belvofen.fulcrum.model.field.choice;

import android.text.TextUtils;

import com.belvofen.fulcrum.model.Jsonable;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

public class ChoiceItem
        implements Jsonable {
    public ChoiceItem(Map json) {
        this.mLabel = JSONUtils.getString(json, "label");
        this.mValue = JSONUtils.getString(json, "value");
    }

    private static final String JSON_LABEL = "label";
    private static final String JSON_VALUE = "value";
    private final String mLabel;
    private final String mValue;

    /**
     * equals requires both sides to accept each other here, so a subclass that overrides this can
     * refuse equality with plain items and equals stays symmetric.
     */
    public boolean canEqual(Object other) {
        return other instanceof ChoiceItem;
    }

    public ChoiceItem(String label, String value) {
        this.mLabel = label;
        this.mValue = value;
    }

    public String getLabel() {
        return this.mLabel;
    }

    public String getValue() {
        return this.mValue;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ChoiceItem)) {
            return false;
        }
        ChoiceItem otherItem = (ChoiceItem) other;
        if (!otherItem.canEqual(this)) {
            return false;
        }
        // TextUtils.equals treats two nulls as equal, which matches hashCode counting a null field
        // as 0.
        return (TextUtils.equals(getLabel(), otherItem.getLabel())) && (TextUtils.equals(getValue(), otherItem.getValue()));
    }

    public int hashCode() {
        return 31 * (this.mLabel == null ? 0 : this.mLabel.hashCode()) + (this.mValue == null ? 0 : this.mValue.hashCode());
    }

    /**
     * Returns only the label, so string conversion shows the label rather than the value.
     */
    public String toString() {
        return this.mLabel;
    }

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap json = new HashMap();
        json.put("label", this.mLabel);
        json.put("value", this.mValue);
        return json;
    }
}
