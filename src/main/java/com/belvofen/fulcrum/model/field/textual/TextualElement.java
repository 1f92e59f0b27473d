/*
 * Common supertype for elements holding a single string. It forwards its constructors to Element
 * and sets two defaults, always enabled and always filterable, which subclasses may override.
 */
package com.belvofen.fulcrum.model.field.textual;

import android.os.Parcel;

import com.belvofen.fulcrum.model.field.Element;

import java.util.Map;

/**
 * Base of the elements whose value is a single string (text, barcode, yes/no, status, ...).
 * Such values can be filtered on unless a subclass says otherwise.
 */
public abstract class TextualElement extends Element {
    public TextualElement(Element parent, Map attributes) {
        super(parent, attributes);
    }

    protected TextualElement(Parcel in) {
        super(in);
    }

    public boolean isEnabled() {
        // Fixed at true here, so only a subclass override can disable an element.
        return true;
    }

    @Override
    public boolean isFilterable() {
        return true;
    }
}
