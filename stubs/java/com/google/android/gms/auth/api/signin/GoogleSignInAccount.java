/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount of play-services-auth,
 * whose real sign-in only works through the Play services app (not present here). The account
 * of the local sign-in: its id token is simply "local-" + the account's email, which the local
 * replacement backend accepts in place of a Google-signed token.
 */
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in Google account.
 */
public class GoogleSignInAccount {

    /** Prefix of the local id tokens; the token is this prefix followed by the email. */
    static final String ID_TOKEN_PREFIX = "local-";

    private final String mEmail;

    GoogleSignInAccount(String email) {
        mEmail = email;
    }

    /**
     * @return the id token to send to the backend: "local-" followed by the account's email.
     */
    public String getIdToken() {
        // The token is never null and is not a Google-signed token, unlike the library, which
        // gives null when the options did not ask for an id token.
        return ID_TOKEN_PREFIX + mEmail;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + mEmail + "}";
    }
}
