/*
 * Carries one fixed message saying the account may not reach the requested resource.
 */
package com.belvofen.fulcrum.api.exception;

/**
 * The server refused the request (403): the account may not reach this resource.
 */
public class ForbiddenAccessException extends FulcrumServiceException {
    public ForbiddenAccessException() {
        super("Access to this resource is not allowed for this account.");
    }
}
