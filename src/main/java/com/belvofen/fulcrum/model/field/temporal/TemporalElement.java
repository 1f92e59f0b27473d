/*
 * Gives the date and time elements a common supertype. It adds no state or behavior and only
 * forwards both constructors to Element.
 */
package com.belvofen.fulcrum.model.field.temporal;

import android.os.Parcel;

import com.belvofen.fulcrum.model.field.Element;

import java.util.Map;

/**
 * Base of the date and time elements.
 */
public abstract class TemporalElement extends Element {
    public TemporalElement(Element parent, Map attributes) {
        super(parent, attributes);
    }

    protected TemporalElement(Parcel in) {
        super(in);
    }
}
