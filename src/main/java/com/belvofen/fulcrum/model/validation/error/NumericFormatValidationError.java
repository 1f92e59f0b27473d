/*
 * Builds the message for a numeric-format check on a text element. Without a record the label is
 * the element's plain label; with one it is the absolute label for that record. Format "integer"
 * selects the integer message, and any other value, including null, selects the decimal one; the
 * label fills the resource's format placeholder.
 */
package com.belvofen.fulcrum.model.validation.error;

import android.content.res.Resources;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.textual.text.TextElement;
import com.belvofen.fulcrum.model.validation.FeatureValidationError;

public class NumericFormatValidationError extends FeatureValidationError {
    public NumericFormatValidationError(Record record, TextElement element, Resources r) {
        mField = element.getDataName();
        String numericFormat = element.getNumericFormat();

        String label;

        if (record == null) {
            label = element.getLabel();
        } else {
            label = element.getAbsoluteLabel(record);
        }

        if ("integer".equals(numericFormat)) {
            mMessage = String.format(r.getString(R.string.numeric_format_integer_validation_error), label);
        } else {
            mMessage = String.format(r.getString(R.string.numeric_format_double_validation_error), label);
        }
    }
}
