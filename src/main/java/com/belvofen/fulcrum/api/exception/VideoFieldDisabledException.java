/*
 * Signals that the subscription must be upgraded before videos can be uploaded. It has a fixed
 * English detail message and returns a localized resource string for display.
 */
package com.belvofen.fulcrum.api.exception;

import android.content.Context;

import com.belvofen.fulcrum.R;

public class VideoFieldDisabledException extends FulcrumServiceException {
    @SuppressWarnings("unused")
    public VideoFieldDisabledException() {
        super("The subscription on this account must be upgraded to upload videos. Please contact the account owner for more information.");
    }

    @Override
    public String getUserFriendlyMessage(Context context) {
        return context.getString(R.string.video_field_disabled_message);
    }
}
