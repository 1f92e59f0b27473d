/*
 * Holds a signature field's value as two strings: the signature's remote ID and its timestamp. It
 * is built either from a new Signature and a Date, or from the stored JSON map. Both fields are
 * final, so a changed signature calls for a new SignatureValue. Only the ID decides emptiness and
 * length, while display, search, column value and every condition check return null or false.
 */
package com.belvofen.fulcrum.model.field.attachment.signature;

import com.belvofen.fulcrum.model.FormValue;
import com.belvofen.fulcrum.model.MultipleValueItem;
import com.belvofen.fulcrum.util.DateUtils;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The value of a signature field: {"signature_id": ..., "timestamp": ...}, the signature's ID and
 * when it was signed (epoch seconds).
 */
public class SignatureValue implements FormValue {
    private static final String JSON_SIGNATURE_ID = "signature_id";
    private static final String JSON_TIMESTAMP = "timestamp";

    private final SignatureElement mElement;
    private final String mSignatureID;
    /**
     * Kept in string form, so toJSON writes back exactly what was read from JSON.
     */
    private final String mTimestamp;

    public SignatureValue(SignatureElement element, Signature signature, Date timestamp) {
        mElement = element;
        // signature must not be null; only its remote ID is kept.
        mSignatureID = signature.getRemoteID();
        // A null date leaves the timestamp null instead of being formatted.
        mTimestamp = timestamp != null ? DateUtils.formatEpochTimestamp(timestamp) : null;
    }

    public SignatureValue(SignatureElement element, Map json) {
        mElement = element;
        mSignatureID = JSONUtils.getString(json, JSON_SIGNATURE_ID);
        // The timestamp is kept as stored, without being parsed.
        mTimestamp = JSONUtils.getString(json, JSON_TIMESTAMP);
    }

    public String getSignatureID() {
        return mSignatureID;
    }

    @Override
    public SignatureElement getElement() {
        return mElement;
    }

    @Override
    public String getDisplayValue() {
        return null;
    }

    @Override
    public String getSearchableValue() {
        return null;
    }

    @Override
    public Object getColumnValue() {
        return null;
    }

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> json = new HashMap<>();
        // Both keys are always written, even when their values are null.
        json.put(JSON_SIGNATURE_ID, mSignatureID);
        json.put(JSON_TIMESTAMP, mTimestamp);
        return json;
    }

    @Override
    public int length() {
        // Either 0 or 1, since the value holds at most one signature.
        return isEmpty() ? 0 : 1;
    }

    @Override
    public boolean isEmpty() {
        // A null or empty ID counts as empty, whatever the timestamp holds.
        return mSignatureID == null || mSignatureID.isEmpty();
    }

    @Override
    public ArrayList<MultipleValueItem> getMultipleValues() {
        ArrayList<MultipleValueItem> values = new ArrayList<>();
        // There is always exactly one entry; for an empty value it carries the null or empty ID.
        values.add(new MultipleValueItem(mElement, mSignatureID));
        return values;
    }

    @Override
    public boolean isEqualForConditions(String value) {
        // No condition matches a signature value; this and the four checks below all return false.
        return false;
    }

    @Override
    public boolean contains(String value) {
        return false;
    }

    @Override
    public boolean startsWith(String value) {
        return false;
    }

    @Override
    public boolean isLessThan(String value) {
        return false;
    }

    @Override
    public boolean isGreaterThan(String value) {
        return false;
    }
}
