/*
 * A feature validation error whose message is read from the app's string resources when the error
 * is constructed.
 */
package com.belvofen.fulcrum.model.validation.error

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.model.validation.FeatureValidationError

class StatusRequiredValidationError : FeatureValidationError() {

    init {
        mMessage = Fulcrum.getInstance().resources.getString(R.string.status_required_validation_error)
    }

}
