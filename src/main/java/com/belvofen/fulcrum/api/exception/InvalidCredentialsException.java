/*
 * Signals rejected login credentials. The detail message is fixed English text, while
 * getUserFriendlyMessage swaps in a localized string resource.
 */
package com.belvofen.fulcrum.api.exception;

import android.content.Context;

import com.belvofen.fulcrum.R;

public class InvalidCredentialsException extends FulcrumServiceException {
    @SuppressWarnings("unused")
    public InvalidCredentialsException() {
        super("The username and password combination you provided is incorrect.");
    }

    @Override
    public String getUserFriendlyMessage(Context context) {
        return context.getString(R.string.invalid_credentials_message);
    }
}
