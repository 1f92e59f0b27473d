/*
 * Carries a caller-given message and, overriding nothing, shows that same message to users.
 */
package com.belvofen.fulcrum.api.exception;

public class IncompatibleClientException extends FulcrumServiceException {
    public IncompatibleClientException(String message) {
        super(message);
    }
}
