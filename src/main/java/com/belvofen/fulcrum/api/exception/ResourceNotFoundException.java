/*
 * Signals that the server could not find the requested resource. Users see a localized resource
 * string rather than the fixed English detail message.
 */
package com.belvofen.fulcrum.api.exception;

import android.content.Context;

import com.belvofen.fulcrum.R;

public class ResourceNotFoundException extends FulcrumServiceException {
    @SuppressWarnings("unused")
    public ResourceNotFoundException() {
        super("The requested resource could not be found on the server.");
    }

    @Override
    public String getUserFriendlyMessage(Context context) {
        return context.getString(R.string.resource_not_found_message);
    }
}
