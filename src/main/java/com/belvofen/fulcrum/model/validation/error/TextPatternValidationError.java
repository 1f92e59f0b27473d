/*
 * Builds the pattern-mismatch message for a text element. The resource string is formatted with
 * the label (plain without a record, absolute with one) followed by the element's pattern
 * description.
 */
package com.belvofen.fulcrum.model.validation.error;

import android.content.res.Resources;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.textual.text.TextElement;
import com.belvofen.fulcrum.model.validation.FeatureValidationError;

public class TextPatternValidationError extends FeatureValidationError {
    public TextPatternValidationError(Record record, TextElement element, Resources r) {
        mField = element.getDataName();

        String label;

        if (record == null) {
            label = element.getLabel();
        } else {
            label = element.getAbsoluteLabel(record);
        }

        mMessage = String.format(r.getString(R.string.text_pattern_validation_error), label, element.getPatternDescription());
    }
}
