/*
 * Stand-in for com.google.android.gms.auth.api.Auth of play-services-auth, whose real sign-in
 * only works through the Play services app (not present here): entry point of the local Google
 * sign-in described in com.google.android.gms.auth.api.signin.LocalSignInApi.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.LocalSignInApi;
import com.google.android.gms.common.api.Api;

/**
 * The authentication APIs.
 */
public final class Auth {

    /** The Google sign-in API, to add to a GoogleApiClient with its options. */
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API =
            new Api<>("Auth.GOOGLE_SIGN_IN_API");

    /** The Google sign-in calls. */
    public static final GoogleSignInApi GoogleSignInApi = new LocalSignInApi();

    private Auth() {
    }
}
