/*
 * Signals that the server is under maintenance. Its detail message is fixed, and the text shown to
 * users comes from a localized string resource instead.
 */
package com.belvofen.fulcrum.api.exception;

import android.content.Context;

import com.belvofen.fulcrum.R;

public class ServerMaintenanceException extends FulcrumServiceException {
    public ServerMaintenanceException() {
        super("The server is currently undergoing maintenance.\\n\\nPlease try again later.");
    }

    @Override
    public String getUserFriendlyMessage(Context context) {
        return context.getString(R.string.server_maintenance_message);
    }
}
