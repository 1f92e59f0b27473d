/*
 * Pairs a status field's string value with the StatusElement that defines it; the string itself is
 * stored by TextualValue.
 */
package com.belvofen.fulcrum.model.field.textual.status;

import com.belvofen.fulcrum.model.field.textual.TextualValue;

/**
 * Status textual value object.
 */
public class StatusValue extends TextualValue {

    /* Member Data */

    private final StatusElement mElement;

    /* Constructor */

    public StatusValue(StatusElement element, String value) {
        super(value);
        mElement = element;
    }

    /* Value API */

    @Override
    public StatusElement getElement() {
        return mElement;
    }
}
