/*
 * Wraps a hyperlink field's string value together with its HyperlinkElement, and exposes that
 * value as a Uri.
 */
package com.belvofen.fulcrum.model.field.textual.hyperlink;

import android.net.Uri;
import android.text.TextUtils;

import com.belvofen.fulcrum.model.field.textual.TextualValue;

/**
 * Hyperlink value object.
 */
public class HyperlinkValue extends TextualValue {

    /* Member Data */

    private final HyperlinkElement mElement;

    /* Constructor */

    public HyperlinkValue(HyperlinkElement element, String value) {
        super(value);
        mElement = element;
    }

    /* Public Methods */

    public Uri getURL() {
        // A null or empty value gives null; any other string is handed to Uri.parse as it is.
        if(TextUtils.isEmpty(mValue)) {
            return null;
        } else {
            return Uri.parse(mValue);
        }
    }

    /* Value API */

    @Override
    public HyperlinkElement getElement() {
        return mElement;
    }
}
