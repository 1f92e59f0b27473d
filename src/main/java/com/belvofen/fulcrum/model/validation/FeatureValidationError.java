/*
 * Base for validation errors: subclass constructors fill the message (default empty) and the field
 * name (default null).
 */
package com.belvofen.fulcrum.model.validation;

public abstract class FeatureValidationError {
    protected String mMessage = "";
    protected String mField = null;

    public String getMessage() {
        return mMessage;
    }

    public String getField() {
        return mField;
    }
}
