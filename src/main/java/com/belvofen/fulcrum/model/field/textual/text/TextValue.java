/*
 * Holds a text field's value, normalising it at construction when the element is numeric and
 * localising it again for display.
 */
package com.belvofen.fulcrum.model.field.textual.text;

import com.belvofen.fulcrum.model.field.textual.TextualValue;
import com.belvofen.fulcrum.util.NumberUtils;

public class TextValue extends TextualValue {

    /* Member Data */

    private final TextElement mElement;

    /* Constructor */

    public TextValue(TextElement element, String value) {
        // No value is passed to the superclass; mValue is set here instead, and for numeric
        // elements NumberUtils first converts it into the machine form that the other methods
        // parse.
        mElement = element;

        if (element.isNumeric()) {
            mValue = NumberUtils.formatMachineStringFromLegacyString(value);
        } else {
            mValue = value;
        }
    }

    /* Value API */

    @Override
    public String getDisplayValue() {
        if (getElement().isNumeric() && !isEmpty()) {
            return NumberUtils.formatLocalizedStringFromMachineString(mValue, getElement().isDecimal());
        }
        return mValue;
    }

    @Override
    public String getSearchableValue() {
        return getDisplayValue();
    }

    @Override
    public Object getColumnValue() {
        // Numeric fields give a Double, or null when the stored string does not parse as one.
        return mElement.isNumeric() ? getNumericValue() : super.getColumnValue();
    }

    @Override
    public TextElement getElement() {
        return mElement;
    }

    public Number getNumericValue() {
        try {
            return Double.valueOf(mValue);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean isNumeric() {
        // An empty value counts as numeric, so a field that has not been filled in passes this
        // check.
        return isEmpty() || NumberUtils.parseNumberFromMachineString(mValue) != null;
    }
}
