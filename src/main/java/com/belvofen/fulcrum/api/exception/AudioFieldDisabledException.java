/*
 * A fixed user-facing message: the plan lacks audio fields, and the account owner is the contact.
 */
package com.belvofen.fulcrum.api.exception;

/**
 * The account's plan does not include audio fields (402 with code 1005).
 */
public class AudioFieldDisabledException extends FulcrumServiceException {
    public AudioFieldDisabledException() {
        super("Audio fields are not enabled for this account's plan. For more information, please contact the account owner.");
    }
}
