package com.belvofen.fulcrum.model.field.choice;

import android.text.TextUtils;

import com.belvofen.fulcrum.model.Jsonable;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One option of a choice field: the value is what gets stored, the label what gets shown.
 */
public class ChoiceItem
        implements Jsonable {
    public ChoiceItem(Map paramMap) {
        this.mLabel = JSONUtils.getString(paramMap, "label");
        this.mValue = JSONUtils.getString(paramMap, "value");
    }

    private static final String JSON_LABEL = "label";
    private static final String JSON_VALUE = "value";
    private final String mLabel;
    private final String mValue;

    /**
     * Lets a subclass decline equality. equals checks it on the other object, so both sides have
     * to agree.
     */
    public boolean canEqual(Object paramObject) {
        return paramObject instanceof ChoiceItem;
    }

    public ChoiceItem(String paramString1, String paramString2) {
        this.mLabel = paramString1;
        this.mValue = paramString2;
    }

    public String getLabel() {
        return this.mLabel;
    }

    public String getValue() {
        return this.mValue;
    }

    public boolean equals(Object paramObject) {
        if (paramObject == this) {
            return true;
        }
        if (!(paramObject instanceof ChoiceItem)) {
            return false;
        }
        ChoiceItem localChoiceItem = (ChoiceItem) paramObject;
        if (!localChoiceItem.canEqual(this)) {
            return false;
        }
        // TextUtils.equals counts two nulls as equal, so items with null labels or values can
        // still be equal.
        return (TextUtils.equals(getLabel(), localChoiceItem.getLabel())) && (TextUtils.equals(getValue(), localChoiceItem.getValue()));
    }

    /**
     * A null field contributes 0, which fits with equals treating nulls as equal.
     */
    public int hashCode() {
        return 31 * (this.mLabel == null ? 0 : this.mLabel.hashCode()) + (this.mValue == null ? 0 : this.mValue.hashCode());
    }

    /**
     * Returns the label, so string rendering shows the text the user sees.
     */
    public String toString() {
        return this.mLabel;
    }

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap localHashMap = new HashMap();
        localHashMap.put("label", this.mLabel);
        localHashMap.put("value", this.mValue);
        return localHashMap;
    }
}
