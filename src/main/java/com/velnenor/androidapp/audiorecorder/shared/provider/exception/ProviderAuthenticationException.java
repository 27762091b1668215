/*
 * Marks a provider authentication failure; the request classes catch it ahead of ProviderException
 * to report the provider as unavailable.
 */
package com.velnenor.androidapp.audiorecorder.shared.provider.exception;

public class ProviderAuthenticationException extends ProviderException {

    public ProviderAuthenticationException(String message) {
        super(message);
    }

    public ProviderAuthenticationException(Throwable cause) {
        super(cause);
    }


}
