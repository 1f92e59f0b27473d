/*
 * Wraps an optional Address as the value of an address field, turning it into display text, search
 * text, JSON and flat column values. When no address is set, the text methods return "", toJSON
 * returns null and isEmpty is true. The comparison methods all return false, so no condition test
 * ever matches an address value.
 */
package com.belvofen.fulcrum.model.field.address;

import android.text.TextUtils;

import com.belvofen.fulcrum.location.Address;
import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.MultipleValueItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddressValue implements FormValue {
    private final AddressElement mElement;

    private Address mAddress;

    public AddressValue(AddressElement element, Address address) {
        mElement = element;
        mAddress = address;
    }

    public AddressValue(AddressElement element, Map addressJSON) {
        mElement = element;

        if (addressJSON != null) {
            mAddress = new Address(addressJSON);
        }
    }

    @Override
    public AddressElement getElement() {
        return mElement;
    }

    /**
     * Joins the three address lines with newlines; for example "1 Main St", "Apt 2" and
     * "Springfield" give three lines of text.
     */
    @Override
    public String getDisplayValue() {
        String value = "";
        if (mAddress != null) {
            ArrayList<String> addressElements = new ArrayList<>();
            addressElements.add(mAddress.getAddressLine1());
            addressElements.add(mAddress.getAddressLine2());
            addressElements.add(mAddress.getAddressLine3());
            value = TextUtils.join("\n", addressElements);
        }
        return value;
    }

    /**
     * Uses the same three lines as getDisplayValue, joined by single spaces, for text search.
     */
    @Override
    public String getSearchableValue() {
        String value = "";
        if (mAddress != null) {
            ArrayList<String> addressElements = new ArrayList<>();
            addressElements.add(mAddress.getAddressLine1());
            addressElements.add(mAddress.getAddressLine2());
            addressElements.add(mAddress.getAddressLine3());
            value = TextUtils.join(" ", addressElements);
        }
        return value;
    }

    @Override
    public boolean contains(String string) {
        return false;
    }

    @Override
    public boolean startsWith(String string) {
        return false;
    }

    @Override
    public boolean isEqualForConditions(String string) {
        return false;
    }

    @Override
    public boolean isGreaterThan(String string) {
        return false;
    }

    @Override
    public boolean isLessThan(String string) {
        return false;
    }

    /**
     * Counts characters of the newline-joined display text, so each separator adds one.
     */
    @Override
    public int length() {
        return getDisplayValue().length();
    }

    @Override
    public HashMap<String, Object> toJSON() {
        return mAddress != null ? mAddress.toJSON() : null;
    }

    @Override
    public boolean isEmpty() {
        return mAddress == null || mAddress.isEmpty();
    }

    @Override
    public ArrayList<MultipleValueItem> getMultipleValues() {
        return new ArrayList<>();
    }

    public Address getAddress() {
        return mAddress;
    }

    /**
     * Flattens the address JSON into one column per non-empty part named key_part; for example key
     * "f1" with part "city" set to "Paris" gives f1_city = Paris. Each value is cast to String.
     * The bare key always gets the searchable text, which is "" when there is no address.
     */
    @Override
    public HashMap<String, String> getColumnValue() {
        HashMap<String, String> columnValue = new HashMap<>();

        HashMap<String, Object> jsonValue = mAddress != null ? mAddress.toJSON() : new HashMap<String, Object>();
        String key = getElement().getKey();

        for (Map.Entry<String, Object> entry : jsonValue.entrySet()) {
            String value = (String)entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                columnValue.put(String.format("%s_%s", key, entry.getKey()), value);
            }
        }

        columnValue.put(key, getSearchableValue());

        return columnValue;
    }
}
