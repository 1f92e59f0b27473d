/*
 * Describes a yes/no form field. On top of the textual element's attributes, it holds up to three
 * choice items (positive, negative and neutral) and a flag that turns the neutral choice on.
 * setJSONAttributes fills these from a parsed attribute map, and toJSON writes them back under the
 * same four keys, so the keys must match in both places. YesNoValue reads the choices through the
 * getters to label and classify a stored answer.
 */
package com.belvofen.fulcrum.model.field.textual.yesno;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.choice.ChoiceItem;
import com.belvofen.fulcrum.model.field.textual.TextualElement;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

public class YesNoElement extends TextualElement {
    /**
     * Keys shared by setJSONAttributes and toJSON; renaming one on only one side breaks the round
     * trip.
     */
    private static final String JSON_POSITIVE_CHOICE = "positive";
    private static final String JSON_NEGATIVE_CHOICE = "negative";
    private static final String JSON_NEUTRAL_CHOICE = "neutral";
    private static final String JSON_NEUTRAL_ENABLED = "neutral_enabled";

    private ChoiceItem mPositiveChoice;
    private ChoiceItem mNegativeChoice;
    private ChoiceItem mNeutralChoice;
    private boolean    mNeutralEnabled;

    public YesNoElement(Element parent, Map attributes) {
        super(parent, attributes);
    }

    private YesNoElement(Parcel in) {
        super(in);
    }

    /**
     * Choices that were never set are left out of the map rather than written as null.
     * neutral_enabled is always written, so an element with no neutral choice still records
     * whether neutral is on.
     */
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> json = super.toJSON();
        if (mPositiveChoice != null) {
            json.put(JSON_POSITIVE_CHOICE, mPositiveChoice.toJSON());
        }
        if (mNegativeChoice != null) {
            json.put(JSON_NEGATIVE_CHOICE, mNegativeChoice.toJSON());
        }
        if (mNeutralChoice != null) {
            json.put(JSON_NEUTRAL_CHOICE, mNeutralChoice.toJSON());
        }
        json.put(JSON_NEUTRAL_ENABLED, mNeutralEnabled);
        return json;
    }

    public String getType() {
        return "YesNoField";
    }

    public ChoiceItem getPositiveChoice() {
        return mPositiveChoice;
    }

    public ChoiceItem getNegativeChoice() {
        return mNegativeChoice;
    }

    public ChoiceItem getNeutralChoice() {
        return mNeutralChoice;
    }

    public boolean isNeutralChoiceEnabled() {
        return mNeutralEnabled;
    }

    public void setJSONAttributes(Map attributes) {
        // The superclass parses its own attributes first. A choice key that is missing, or that
        // yields no map, leaves the existing field as it is rather than clearing it.
        super.setJSONAttributes(attributes);
        HashMap<String, Object> positiveChoice = JSONUtils.getHashMap(attributes, JSON_POSITIVE_CHOICE);
        if (positiveChoice != null) {
            mPositiveChoice = new ChoiceItem(positiveChoice);
        }
        HashMap<String, Object> negativeChoice = JSONUtils.getHashMap(attributes, JSON_NEGATIVE_CHOICE);
        if (negativeChoice != null) {
            mNegativeChoice = new ChoiceItem(negativeChoice);
        }
        HashMap<String, Object> neutralChoice = JSONUtils.getHashMap(attributes, JSON_NEUTRAL_CHOICE);
        if (neutralChoice != null) {
            mNeutralChoice = new ChoiceItem(neutralChoice);
        }
        mNeutralEnabled = JSONUtils.getBoolean(attributes, JSON_NEUTRAL_ENABLED);
    }

    public static final Parcelable.Creator<YesNoElement> CREATOR = new Parcelable.Creator<YesNoElement>() {
        @Override
        public YesNoElement createFromParcel(Parcel in) {
            return new YesNoElement(in);
        }

        @Override
        public YesNoElement[] newArray(int size) {
            return new YesNoElement[size];
        }
    };
}
