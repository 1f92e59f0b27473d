/*
 * Carries one fixed message, the same whether the network or the host is missing.
 */
package com.belvofen.fulcrum.api.exception;

/**
 * The server can't be reached: no network, or the host does not answer.
 */
public class NetworkUnavailableException extends FulcrumServiceException {
    public NetworkUnavailableException() {
        super("The network is unavailable.");
    }
}
