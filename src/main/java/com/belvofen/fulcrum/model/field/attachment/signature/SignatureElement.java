/*
 * Describes a signature field and adds agreement_text to the base Element's JSON attributes.
 * setJSONAttributes reads the text and toJSON writes it back under the same key, so the text
 * survives a round trip.
 */
package com.belvofen.fulcrum.model.field.attachment.signature;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Signature field: one signature image.
 */
public class SignatureElement extends Element {
    private static final String JSON_AGREEMENT_TEXT = "agreement_text";

    /**
     * Filled from the JSON in setJSONAttributes and never changed otherwise.
     */
    private String mAgreementText;

    public SignatureElement(Element parent, Map attributes) {
        super(parent, attributes);
    }

    private SignatureElement(Parcel in) {
        super(in);
    }

    @Override
    public String getType() {
        return "SignatureField";
    }

    /**
     * The text shown above the signature pad; may be null.
     */
    public String getAgreementText() {
        return mAgreementText;
    }

    @Override
    public void setJSONAttributes(Map attributes) {
        super.setJSONAttributes(attributes);
        // Read as a string under agreement_text, with no default given.
        mAgreementText = JSONUtils.getString(attributes, JSON_AGREEMENT_TEXT);
    }

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> json = super.toJSON();
        // The key is put even when the text is null, because HashMap allows null values.
        json.put(JSON_AGREEMENT_TEXT, mAgreementText);
        return json;
    }

    /**
     * Lets the framework rebuild a SignatureElement from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<SignatureElement> CREATOR = new Parcelable.Creator<SignatureElement>() {
        @Override
        public SignatureElement createFromParcel(Parcel in) {
            return new SignatureElement(in);
        }

        @Override
        public SignatureElement[] newArray(int size) {
            return new SignatureElement[size];
        }
    };
}
