/*
 * A checked exception for a provider that could not complete a request, built from either a
 * message or a cause; callers can catch this one type to handle every provider failure in one
 * place.
 */
package com.velnenor.androidapp.audiorecorder.shared.provider.exception;

/**
 * Signals that a provider could not carry out a request. Subclasses tell the causes callers
 * handle on their own apart: authentication, a missing file or a missing network.
 */
public class ProviderException extends Exception {

    /**
     * Instantiates a new Provider exception.
     *
     * @param detailMessage the detail message for the exception.
     */
    public ProviderException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Instantiates a new Provider exception.
     *
     * @param throwable the cause of the exception.
     */
    public ProviderException(Throwable throwable) {
        super(throwable);
    }
}
