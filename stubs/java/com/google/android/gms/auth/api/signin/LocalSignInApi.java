/*
 * Part of the stand-in for play-services-auth, whose real Google sign-in only works through the
 * Play services app (not present here). A local Google sign-in:
 * - the sign-in intent opens SignInHubActivity, which at once signs in the account named by the
 *   system property "gms.signin.email" (else test@example.local), keeps it as the default
 *   account in the app's preferences file "gms_local_sign_in" and returns it;
 * - the account's id token is simply "local-" + email, which the local replacement backend
 *   accepts;
 * - silent sign-in gives the kept default account, or SIGN_IN_REQUIRED when there is none;
 * - sign-out (and GoogleApiClient.clearDefaultAccountAndReconnect) forget it.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The local implementation of {@link GoogleSignInApi}, used by Auth.GoogleSignInApi.
 */
public final class LocalSignInApi implements GoogleSignInApi {

    /** Preferences file holding the default account; GoogleApiClient clears it too. */
    public static final String PREFERENCES = "gms_local_sign_in";

    /** Key of the default account's email. */
    public static final String KEY_DEFAULT_ACCOUNT = "default_account_email";

    /** Extra of the sign-in result data holding the signed-in email. */
    static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EXTRA_EMAIL";

    @Override
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    @Override
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data != null ? data.getStringExtra(EXTRA_EMAIL) : null;
        if (email == null) {
            return new GoogleSignInResult(null, Status.RESULT_CANCELED);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(email), Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        String email = getPreferences(client.getContext()).getString(KEY_DEFAULT_ACCOUNT, null);
        final GoogleSignInResult result = email != null
                ? new GoogleSignInResult(new GoogleSignInAccount(email), Status.RESULT_SUCCESS)
                : new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        // Unlike the library's result, which may have to wait on Play services, this one is worked
        // out before it is returned. So await never blocks and cannot fail, on any thread.
        return new PendingResult<GoogleSignInResult>() {
            @Override
            public GoogleSignInResult await() {
                return result;
            }
        };
    }

    @Override
    public PendingResult<Status> signOut(GoogleApiClient client) {
        getPreferences(client.getContext()).edit().remove(KEY_DEFAULT_ACCOUNT).commit();
        return new PendingResult<Status>() {
            @Override
            public Status await() {
                return Status.RESULT_SUCCESS;
            }
        };
    }

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
