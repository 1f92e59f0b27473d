/*
 * Signals that the account's data quota is used up. It carries a fixed English detail message and
 * returns a localized resource string when shown to the user.
 */
package com.belvofen.fulcrum.api.exception;

import android.content.Context;

import com.belvofen.fulcrum.R;

public class DataQuotaExceededException extends FulcrumServiceException {
    @SuppressWarnings("unused")
    public DataQuotaExceededException() {
        super("The data quota for this account has been exceeded. For more information, please contact the account owner.");
    }

    @Override
    public String getUserFriendlyMessage(Context context) {
        return context.getString(R.string.data_quota_exceeded_message);
    }
}
