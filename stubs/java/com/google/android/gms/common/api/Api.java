/*
 * Stand-in for com.google.android.gms.common.api.Api of play-services-base, which is not served
 * here (only -basement and -tasks are): names an API that a GoogleApiClient can add, such as
 * Auth.GOOGLE_SIGN_IN_API.
 */
package com.google.android.gms.common.api;

/**
 * An API that can be added to a {@link GoogleApiClient}.
 *
 * @param <O> the type of the options the API is added with.
 */
public final class Api<O> {

    private final String mName;

    /**
     * @param name the name of the API, for logs.
     */
    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
