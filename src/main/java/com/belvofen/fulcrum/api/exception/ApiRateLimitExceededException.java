/*
 * Reports that the service refused a request because the API rate limit was exceeded, and shows
 * the user a localized string resource instead of the fixed English detail message.
 */
package com.belvofen.fulcrum.api.exception;

import android.content.Context;

import com.belvofen.fulcrum.R;

public class ApiRateLimitExceededException extends FulcrumServiceException {
    @SuppressWarnings("unused")
    public ApiRateLimitExceededException() {
        super("API rate limit has been exceeded. Please upgrade your plan for a higher limit.");
    }

    @Override
    public String getUserFriendlyMessage(Context context) {
        return context.getString(R.string.api_rate_limit_exceeded_message);
    }
}
