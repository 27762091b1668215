package com.velnenor.androidapp.audiorecorder.shared.provider.exception;

/**
 * Thrown if the requested file could not be found by the provider
 */
public class ProviderFileNotFoundException extends ProviderException {

    /**
     * Instantiates a new Provider file not found exception.
     * @param throwable the cause of the exception.
     */
    public ProviderFileNotFoundException(Throwable throwable) {
        // The cause is kept so callers can still inspect the underlying error.
        super(throwable);
    }
}
