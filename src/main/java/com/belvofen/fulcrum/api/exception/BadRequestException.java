/*
 * Wraps a caller-supplied message for a rejected request. That message stays available through
 * getMessage, while the user always sees one fixed localized string.
 */
package com.belvofen.fulcrum.api.exception;

import android.content.Context;

import com.belvofen.fulcrum.R;

public class BadRequestException extends FulcrumServiceException {
    @SuppressWarnings("unused")
    public BadRequestException(String message) {
        super(message);
    }

    @Override
    public String getUserFriendlyMessage(Context context) {
        return context.getString(R.string.bad_request_exception);
    }
}
