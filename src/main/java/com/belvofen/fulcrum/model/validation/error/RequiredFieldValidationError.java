/*
 * Builds the required-field message for an element by filling the resource's format placeholder
 * with its label: the plain label when no record is given, otherwise the absolute label for that
 * record.
 */
package com.belvofen.fulcrum.model.validation.error;

import android.content.res.Resources;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.validation.FeatureValidationError;

public class RequiredFieldValidationError extends FeatureValidationError {
    public RequiredFieldValidationError(Record record, Element element, Resources r) {
        mField = element.getDataName();

        String label;

        if (record == null) {
            label = element.getLabel();
        } else {
            label = element.getAbsoluteLabel(record);
        }

        mMessage = String.format(r.getString(R.string.required_field_validation_error), label);
    }
}
