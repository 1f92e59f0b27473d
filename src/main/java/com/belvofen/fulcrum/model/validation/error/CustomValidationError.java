/*
 * Validation error carrying a message supplied by the caller unchanged, with no associated field.
 */
package com.belvofen.fulcrum.model.validation.error;

import com.belvofen.fulcrum.model.validation.FeatureValidationError;

public class CustomValidationError extends FeatureValidationError {
    public CustomValidationError(String message) {
        mMessage = message;
    }
}
