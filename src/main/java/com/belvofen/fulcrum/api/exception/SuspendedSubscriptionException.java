/*
 * Signals a temporarily suspended account. It carries a fixed English detail message, and
 * getUserFriendlyMessage returns a localized resource string for the user to read.
 */
package com.belvofen.fulcrum.api.exception;

import android.content.Context;

import com.belvofen.fulcrum.R;

public class SuspendedSubscriptionException extends FulcrumServiceException {
    @SuppressWarnings("unused")
    public SuspendedSubscriptionException() {
        super("This account has been temporarily suspended. Please contact the account owner.");
    }

    @Override
    public String getUserFriendlyMessage(Context context) {
        return context.getString(R.string.subscription_suspended_exception);
    }
}
