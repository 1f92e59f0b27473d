/*
 * Signals that the account's subscription must be updated. It pairs a fixed English detail message
 * with a localized resource string that is returned for display to the user.
 */
package com.belvofen.fulcrum.api.exception;

import android.content.Context;

import com.belvofen.fulcrum.R;

public class InvalidSubscriptionException extends FulcrumServiceException {
    @SuppressWarnings("unused")
    public InvalidSubscriptionException() {
        super("The subscription for this account needs to be updated. Please contact the account owner for more information.");
    }

    @Override
    public String getUserFriendlyMessage(Context context) {
        return context.getString(R.string.invalid_subscription_message);
    }
}
