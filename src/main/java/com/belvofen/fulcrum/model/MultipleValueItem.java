/*
 * Pairs an element's key, read once at construction, with a text value. Both are final, so an item
 * never changes afterwards.
 */
package com.belvofen.fulcrum.model;

import com.belvofen.fulcrum.model.field.Element;

public class MultipleValueItem {
    private final String mKey;
    private final String mTextValue;

    public MultipleValueItem(Element aField, String aTextValue) {
        mKey = aField.getKey();
        mTextValue = aTextValue;
    }

    public String getKey() {
        return mKey;
    }

    public String getTextValue() {
        return mTextValue;
    }
}
