package com.velnenor.androidapp.audiorecorder.shared.provider.exception;

/**
 * Thrown when network is required but not available to execute the request.
 */
public class ProviderNetworkException extends ProviderException {

    /**
     * Instantiates a new Provider exception.
     *
     * @param detailMessage the detail message for the exception.
     */
    public ProviderNetworkException(String detailMessage) {
        // Callers such as RenameFile catch this type on its own to report that the network is
        // unavailable.
        super(detailMessage);
    }

    /**
     * Instantiates a new Provider exception.
     *
     * @param throwable the cause of the exception.
     */
    public ProviderNetworkException(Throwable throwable) {
        // Wraps the lower-level failure while keeping its stack trace.
        super(throwable);
    }

}
