/*
 * Keeps the HTTP status beside the message. The Retrofit constructor takes both from the response,
 * so the message is the status reason phrase, not the body.
 */
package com.belvofen.fulcrum.api.exception;

import retrofit2.Response;

/**
 * A non-2xx status that no more specific exception covers; keeps the status code.
 */
public class InvalidResponseException extends FulcrumServiceException {
    private final int mStatusCode;

    public InvalidResponseException(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public InvalidResponseException(Response<?> response) {
        this(response.code(), response.message());
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
