/*
 * Part of the stand-in for play-services-auth, whose real Google sign-in only works through the
 * Play services app (not present here): the activity the sign-in intent opens. It shows nothing:
 * it signs in the account named by the system property "gms.signin.email" (else
 * test@example.local), keeps it as the default account, and finishes with RESULT_OK and the
 * account in the result data. To run on a device it needs an <activity> entry in the manifest.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Signs in the local account and returns it to the caller.
 */
public class SignInHubActivity extends Activity {

    /** System property naming the account to sign in. */
    public static final String PROPERTY_EMAIL = "gms.signin.email";

    /** Account signed in when the property is not set. */
    public static final String DEFAULT_EMAIL = "test@example.local";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the library's activity, no account picker is shown. The account comes from a
        // system property, so every sign-in in a process gives the same account.
        String email = System.getProperty(PROPERTY_EMAIL, DEFAULT_EMAIL);
        LocalSignInApi.getPreferences(this)
                .edit()
                .putString(LocalSignInApi.KEY_DEFAULT_ACCOUNT, email)
                .commit();
        setResult(RESULT_OK, new Intent().putExtra(LocalSignInApi.EXTRA_EMAIL, email));
        finish();
    }
}
