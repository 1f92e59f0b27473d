/*
 * Describes a text field that may be numeric, with optional bounds, a number format and a
 * validation pattern read from the field's JSON map. setJSONAttributes fills each setting with a
 * default when its key is missing. toJSON writes back only the bounds and pattern entries that
 * differ from those defaults, so a round trip leaves them absent. The getters expose these
 * settings, and hasMinValue and hasMaxValue tell a real bound apart from a default.
 */
package com.belvofen.fulcrum.model.field.textual.text;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.textual.TextualElement;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

public class TextElement extends TextualElement {

    /* Static Data */

    public static final String FORMAT_INTEGER = "integer";
    public static final String FORMAT_DECIMAL = "decimal";

    private static final String JSON_NUMERIC = "numeric";
    private static final String JSON_MIN_VALUE = "min";
    private static final String JSON_MAX_VALUE = "max";
    private static final String JSON_FORMAT = "format";
    private static final String JSON_PATTERN = "pattern";
    private static final String JSON_PATTERN_DESCRIPTION = "pattern_description";

    /**
     * The extreme doubles act as the markers for no bound, so a JSON bound of exactly one of these
     * values cannot be told apart from a missing one.
     */
    private static final double DEFAULT_MIN = -Double.MAX_VALUE;
    private static final double DEFAULT_MAX = Double.MAX_VALUE;

    /* Member Data */

    private boolean mNumeric;
    private double mMinValue;
    private double mMaxValue;
    private String mNumericFormat;
    private String mPattern;
    private String mPatternDescription;

    /* Constructor */

    public TextElement(Element parent, Map elementMap) {
        super(parent, elementMap);
    }

    private TextElement(Parcel source) {
        super(source);
    }

    /* Jsonable Implementation */

    @Override
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> json = super.toJSON();

        json.put(JSON_NUMERIC, mNumeric);
        if (mMinValue != DEFAULT_MIN) {
            json.put(JSON_MIN_VALUE, mMinValue);
        }
        if (mMaxValue != DEFAULT_MAX) {
            json.put(JSON_MAX_VALUE, mMaxValue);
        }
        // The format is always written; setJSONAttributes passes "decimal" as its default when
        // reading it.
        json.put(JSON_FORMAT, mNumericFormat);
        if (mPattern != null) {
            json.put(JSON_PATTERN, mPattern);
        }
        if (mPatternDescription != null) {
            json.put(JSON_PATTERN_DESCRIPTION, mPatternDescription);
        }

        return json;
    }

    /* Public Methods */

    public boolean isNumeric() {
        return mNumeric;
    }

    public double getMinValue() {
        return mMinValue;
    }

    public boolean hasMinValue() {
        return getMinValue() != DEFAULT_MIN;
    }

    public double getMaxValue() {
        return mMaxValue;
    }

    public boolean hasMaxValue() {
        return getMaxValue() != DEFAULT_MAX;
    }

    public String getNumericFormat() {
        return mNumericFormat;
    }

    public boolean isPatternEmpty() {
        return mPattern == null;
    }

    public String getPattern() {
        // Wraps the pattern in an anchored non-capturing group, so it must match the whole input
        // and every alternative stays anchored; for example "a|b" becomes "^(?:a|b)$", which
        // rejects "ab". isPatternEmpty tells whether a pattern was read at all.
        return "^(?:" + mPattern + ")$";
    }

    public String getPatternDescription() {
        return mPatternDescription;
    }

    public boolean isInteger() {
        // Both checks require the numeric flag; a numeric field with no format key counts as
        // decimal, given the default read in setJSONAttributes.
        return mNumeric && FORMAT_INTEGER.equals(mNumericFormat);
    }

    public boolean isDecimal() {
        return mNumeric && FORMAT_DECIMAL.equals(mNumericFormat);
    }

    /* Element API */

    @Override
    public void setJSONAttributes(Map jsonMap) {
        super.setJSONAttributes(jsonMap);
        // A missing numeric flag defaults to false and missing bounds to the sentinels, while the
        // pattern and its description are read without a default.
        mNumeric = JSONUtils.getBoolean(jsonMap, JSON_NUMERIC, false);
        mMinValue = JSONUtils.getDouble(jsonMap, JSON_MIN_VALUE, DEFAULT_MIN);
        mMaxValue = JSONUtils.getDouble(jsonMap, JSON_MAX_VALUE, DEFAULT_MAX);
        mNumericFormat = JSONUtils.getString(jsonMap, JSON_FORMAT, FORMAT_DECIMAL);

        mPattern = JSONUtils.getString(jsonMap, JSON_PATTERN);
        mPatternDescription = JSONUtils.getString(jsonMap, JSON_PATTERN_DESCRIPTION);
    }

    @Override
    public String getType() {
        return "TextField";
    }

    /* Parcelable Implementation */

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TextElement> CREATOR = new Parcelable.Creator<TextElement>() {
        public TextElement createFromParcel(Parcel source) {
            return new TextElement(source);
        }

        public TextElement[] newArray(int size) {
            return new TextElement[size];
        }
    };
}
