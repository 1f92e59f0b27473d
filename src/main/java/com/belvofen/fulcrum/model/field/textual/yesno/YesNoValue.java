/*
 * Wraps a stored yes/no answer string and maps it onto its element's choices, showing the label of
 * the matching choice or the raw string when none matches.
 */
package com.belvofen.fulcrum.model.field.textual.yesno;

import com.belvofen.fulcrum.model.field.textual.TextualValue;

public class YesNoValue extends TextualValue {
    private final YesNoElement mElement;

    public YesNoValue(YesNoElement element, String value) {
        super(value);
        mElement = element;
    }

    @Override
    public String getDisplayValue() {
        // Choices are checked in the order positive, negative, neutral, so if two choices share a
        // value the earlier choice's label wins.
        String value = getValue();
        if (isPositive()) {
            value = mElement.getPositiveChoice().getLabel();
        }
        else if (isNegative()) {
            value = mElement.getNegativeChoice().getLabel();
        }
        else if (isNeutral()) {
            value = mElement.getNeutralChoice().getLabel();
        }
        return value;
    }

    @Override
    public YesNoElement getElement() {
        return mElement;
    }

    public boolean isPositive() {
        return !isEmpty() && getValue().equals(mElement.getPositiveChoice().getValue());
    }

    public boolean isNegative() {
        return !isEmpty() && getValue().equals(mElement.getNegativeChoice().getValue());
    }

    public boolean isNeutral() {
        // A value equal to the neutral choice counts only while neutral is enabled; otherwise it
        // is shown raw.
        return !isEmpty() && mElement.isNeutralChoiceEnabled() && getValue().equals(mElement.getNeutralChoice().getValue());
    }
}
