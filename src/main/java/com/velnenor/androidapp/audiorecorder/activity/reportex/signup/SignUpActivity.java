/*
 * Hosts the sign-in flow for the transcription service and owns the single Google sign-in client
 * that its fragments reach through getGoogleApiClient. The client is built before the base
 * onCreate and is connected only between onStart and onStop. The first fragment is added only on a
 * fresh creation. Up navigation goes through onBackPressed, so it behaves exactly like the back
 * key.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.signup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.AureActivity;
import com.velnenor.androidapp.audiorecorder.reportex.GoogleSignInHelper;

/**
 * Sign in to the transcription service: shows SignUpFragment (Google sign-in, or a link to the
 * email login, LoginFragment, which replaces it). Finishes with RESULT_OK once signed in.
 */
public class SignUpActivity extends AureActivity {

    /**
     * Client for Google sign-in, connected while the activity is started.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The client exists before super.onCreate, since a restored SignUpFragment asks for it
        // when it is attached again.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInHelper.getGoogleSignInOptions())
                .build();
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment that was shown.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, new SignUpFragment())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connected on every start and disconnected on every stop, matching the activity's visible
        // lifetime.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void setUpActionbar() {
        super.setUpActionbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.AURE_TRANSCRIPTION_TITLE);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed pops the fragment back stack when it has entries and otherwise finishes,
        // so up from an inner page returns to the previous one.
        onBackPressed();
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_signup;
    }

    /**
     * @return the Google sign-in client of this activity.
     */
    @NonNull
    public GoogleApiClient getGoogleApiClient() {
        // Never null once onCreate has begun, since the client is built before anything else
        // there.
        return mGoogleApiClient;
    }
}
