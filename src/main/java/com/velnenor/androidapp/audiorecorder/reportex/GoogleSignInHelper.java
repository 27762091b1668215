/*
 * Performs Google Sign-In's silent sign-in and sign-out as synchronous calls. Each call builds its
 * own GoogleApiClient with the shared sign-in options, connects it with blockingConnect, awaits
 * the sign-in API result and disconnects in a finally block, so no client outlives a call. Because
 * both the connect and the await block, these methods must be called off the main thread.
 * silentLogin yields null and signOut yields false when the connection cannot be made.
 */
package com.velnenor.androidapp.audiorecorder.reportex;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velnenor.androidapp.common.Log;

public class GoogleSignInHelper {

    /**
     * Passed to requestIdToken, so a successful sign-in also carries an ID token issued for this
     * server client id.
     */
    private static final String SERVER_CLIENT_ID =
            "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    public static GoogleSignInOptions getGoogleSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(SERVER_CLIENT_ID)
                .requestEmail()
                .build();
    }

    public static GoogleSignInResult silentLogin(Context context) {
        GoogleApiClient googleApiClient = createGoogleClient(context);
        // Stays null when the connection fails, so callers must handle null as well as an
        // unsuccessful result.
        GoogleSignInResult signInResult = null;

        try {
            ConnectionResult connection = googleApiClient.blockingConnect();
            if (connection.isSuccess()) {
                signInResult =
                        Auth.GoogleSignInApi.silentSignIn(googleApiClient).await();
            }

        } finally {
            // Runs even if connecting or awaiting throws, releasing the client created for this
            // call.
            googleApiClient.disconnect();
        }

        return signInResult;
    }

    public static boolean signOut(Context context) {
        GoogleApiClient googleApiClient = createGoogleClient(context);
        boolean isSignOutSuccessful = true;

        try {
            ConnectionResult connection = googleApiClient.blockingConnect();
            // A failed connection returns false without attempting sign-out.
            isSignOutSuccessful = connection.isSuccess();

            if (isSignOutSuccessful) {
                // The sign-out result is awaited, so true means the sign-out itself succeeded.
                isSignOutSuccessful =
                        Auth.GoogleSignInApi.signOut(googleApiClient).await().isSuccess();
            }
        } finally {
            googleApiClient.disconnect();
        }

        return isSignOutSuccessful;
    }

    private static GoogleApiClient createGoogleClient(Context context) {
        // The listeners only log. Callers learn the outcome from blockingConnect and the awaited
        // results instead.
        return new GoogleApiClient.Builder(context)
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.get()
                                .d("onConnectionFailed  = " + connectionResult);
                    }
                })
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Log.get()
                                .d("onConnected bundle = " + bundle);
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Log.get()
                                .d("onConnectionSuspended i = " + i);
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, getGoogleSignInOptions())
                .build();
    }
}
