/*
 * Carries a caller-supplied message for input the server could not process. Users always see the
 * same localized string, whatever that message says.
 */
package com.belvofen.fulcrum.api.exception;

import android.content.Context;

import com.belvofen.fulcrum.R;

public class UnprocessableEntityException extends FulcrumServiceException {
    @SuppressWarnings("unused")
    public UnprocessableEntityException(String message) {
        super(message);
    }

    @Override
    public String getUserFriendlyMessage(Context context) {
        return context.getString(R.string.unprocessable_entity_message);
    }
}
