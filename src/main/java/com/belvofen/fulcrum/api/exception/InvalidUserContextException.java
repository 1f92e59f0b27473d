/*
 * Carries one fixed message: the account has left its organization.
 */
package com.belvofen.fulcrum.api.exception;

/**
 * The account's organisation is no longer among the user's contexts.
 */
public class InvalidUserContextException extends FulcrumServiceException {
    public InvalidUserContextException() {
        super("This account no longer belongs to the organization.");
    }
}
