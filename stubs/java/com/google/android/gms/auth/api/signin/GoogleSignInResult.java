/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult of play-services-auth,
 * whose real sign-in only works through the Play services app (not present here): the outcome
 * of a local sign-in, an account with a success status or no account with the failure status.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * The outcome of a Google sign-in.
 */
public class GoogleSignInResult implements Result {

    private final GoogleSignInAccount mSignInAccount;

    private final Status mStatus;

    /**
     * @param signInAccount the signed-in account, or null when sign-in failed.
     * @param status the status of the sign-in.
     */
    public GoogleSignInResult(GoogleSignInAccount signInAccount, Status status) {
        mSignInAccount = signInAccount;
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    /**
     * @return true when the user is signed in.
     */
    public boolean isSuccess() {
        return mStatus.isSuccess();
    }

    /**
     * @return the signed-in account, or null when sign-in failed.
     */
    public GoogleSignInAccount getSignInAccount() {
        return mSignInAccount;
    }
}
