/*
 * Reads a display style and currency from a payload map, with an absent style defaulting to text,
 * and formats raw strings for display by that style. Numbers and dates go through the localized
 * helpers, currency values are formatted with the stored currency code, and anything else is
 * returned unchanged. toJSON writes both values back under the keys they were read from.
 */
package com.belvofen.fulcrum.model;

import android.text.TextUtils;

import com.belvofen.fulcrum.util.DateUtils;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.NumberUtils;

import java.util.HashMap;
import java.util.Map;

public class DisplayOptions {
    /**
     * JSON keys and the supported display styles.
     */
    private static final String JSON_STYLE = "style";
    private static final String STYLE_NUMBER = "number";
    private static final String STYLE_CURRENCY = "currency";
    private static final String STYLE_DATE = "date";
    private static final String STYLE_TEXT = "text";

    /**
     * A separate payload key from STYLE_CURRENCY, even though the text matches. Its value is
     * passed to the currency formatter.
     */
    private static final String JSON_CURRENCY = "currency";

    /**
     * Member variables.
     */
    private String mCurrency;
    private String mStyle;


    public DisplayOptions(Map aPayload) {
        mStyle = JSONUtils.getString(aPayload, JSON_STYLE);
        mCurrency = JSONUtils.getString(aPayload, JSON_CURRENCY);

        // An absent or empty style becomes "text", so format returns its input unchanged.
        if (TextUtils.isEmpty(mStyle)) {
            mStyle = STYLE_TEXT;
        }
    }

    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> hashtable = new HashMap<>();

        hashtable.put(JSON_STYLE, mStyle);
        hashtable.put(JSON_CURRENCY, mCurrency);

        return hashtable;
    }

    /**
     * Null or empty input is returned before any style check. With style "currency" and currency
     * "EUR", "12.5" goes to NumberUtils together with "EUR". An unknown style such as "percent"
     * falls through and the string comes back as is.
     */
    public String format(String aString) {
        if (TextUtils.isEmpty(aString)) {
            return aString;
        }

        if (isNumber()) {
            return NumberUtils.formatLocalizedStringFromMachineString(aString, true);
        } else if (isCurrency()) {
            return NumberUtils.formatLocalizedCurrencyStringFromNumberString(aString, mCurrency);
        } else if (isDate()) {
            return DateUtils.formatLocalizedStringFromMachineString(aString);
        } else if (!isText()) {
            // Other styles are returned unchanged
        }
        return aString;
    }

    public boolean isDate() {
        return STYLE_DATE.equals(mStyle);
    }

    public boolean isCurrency() {
        return STYLE_CURRENCY.equals(mStyle);
    }

    public boolean isNumber() {
        return STYLE_NUMBER.equals(mStyle);
    }

    private boolean isText() {
        return STYLE_TEXT.equals(mStyle);
    }
}
