/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi of play-services-auth,
 * whose real sign-in only works through the Play services app (not present here): the calls of
 * Google sign-in; LocalSignInApi implements them locally.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Google sign-in.
 */
public interface GoogleSignInApi {

    /**
     * @param client a client with the sign-in API added.
     * @return the intent to start for a result to let the user sign in.
     */
    Intent getSignInIntent(GoogleApiClient client);

    /**
     * @param data the result data of the sign-in intent, may be null.
     * @return the sign-in result it holds.
     */
    GoogleSignInResult getSignInResultFromIntent(Intent data);

    /**
     * Signs in again with the account the user signed in with before, without any screen.
     *
     * @param client a connected client with the sign-in API added.
     * @return the result.
     */
    PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client);

    /**
     * Signs the user out: silent sign-in fails until the user signs in again.
     *
     * @param client a connected client with the sign-in API added.
     * @return the status.
     */
    PendingResult<Status> signOut(GoogleApiClient client);
}
