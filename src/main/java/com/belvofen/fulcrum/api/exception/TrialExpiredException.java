/*
 * Signals that the account's trial period has ended. It carries a fixed English detail message,
 * and users are shown a localized string resource in its place.
 */
package com.belvofen.fulcrum.api.exception;

import android.content.Context;

import com.belvofen.fulcrum.R;

public class TrialExpiredException extends FulcrumServiceException {
    @SuppressWarnings("unused")
    public TrialExpiredException() {
        super("The trial period for this account has ended. For more information, please contact the account owner.");
    }

    @Override
    public String getUserFriendlyMessage(Context context) {
        return context.getString(R.string.trial_expired_message);
    }
}
