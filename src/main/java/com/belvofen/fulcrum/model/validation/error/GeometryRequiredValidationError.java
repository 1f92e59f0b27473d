/*
 * Validation error whose message is the fixed geometry-required string read from the application
 * resources; it names no field, so getField() stays null.
 */
package com.belvofen.fulcrum.model.validation.error;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.model.validation.FeatureValidationError;

public class GeometryRequiredValidationError extends FeatureValidationError {
    public GeometryRequiredValidationError(){
        mMessage = Fulcrum.getInstance().getResources().getString(R.string.geometry_required_validation_error);
    }
}
