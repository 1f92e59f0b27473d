package com.belvofen.fulcrum.api.exception;

import android.content.Context;

import java.io.IOException;

public class FulcrumServiceException extends IOException {
    public FulcrumServiceException() {
        super();
    }

    /**
     * cause must be non-null; it is read before the superclass constructor runs.
     */
    public FulcrumServiceException(Throwable cause) {
        // Fall back to the cause's string form when it has no message
        super(cause.getMessage() == null ? cause.toString() : cause.getMessage());
    }

    public FulcrumServiceException(String message) {
        super(message);
    }

    /**
     * Defaults to the raw message, which is null after the no-arg constructor.
     */
    public String getUserFriendlyMessage(Context context) {
        return getMessage();
    }
}
