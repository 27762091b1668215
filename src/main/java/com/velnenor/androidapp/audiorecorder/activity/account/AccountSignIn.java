package com.velnenor.androidapp.audiorecorder.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velnenor.androidapp.audiorecorder.activity.dialog.account.UnlinkAccountDialog;
import com.velnenor.androidapp.audiorecorder.activity.settings.ProviderSignIn;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;

/**
 * An controller for sign in mechanism into a storage provider.
 */
public class AccountSignIn implements OnAccountPreferenceListener {

    private static final String KEY_SIGN_IN_PROVIDER =
            "sign_in_provider";

    /**
     * Holds only the sign in started by the latest selection; each lifecycle callback below hands
     * it one event and then drops it.
     */
    private ProviderSignIn mSignIn;

    @Override
    public void onAccountSelected(Fragment fragment, ProviderType provider) {
        // A new selection replaces any sign in still pending, so only one provider flow is tracked
        // at a time.
        mSignIn = new ProviderSignIn(provider);
        mSignIn.onStart(fragment);
    }

    @Override
    public void onUnlinkRequested(Fragment fragment, Account account) {
        UnlinkAccountDialog.show(fragment.getFragmentManager(), account);
    }

    /**
     * Call to report to controller that its host is in foreground again.
     */
    public void onRestart() {
        // Only one of restart, result or finish is delivered to a sign in, since each clears the
        // field afterwards.
        if (mSignIn != null) {
            mSignIn.onRestart();
            mSignIn = null;
        }
    }

    /**
     * Call to report to controller that sign in is finished at the host.
     *
     * @param requestCode Code representing of kind of request.
     * @param result The intent with result data.
     */
    public void onActivityResult(int requestCode, Intent result) {
        // Without a pending sign in the result is ignored, so results for other request codes pass
        // through harmlessly.
        if (mSignIn != null) {
            mSignIn.onResult(requestCode, result);
            mSignIn = null;
        }
    }

    /**
     * Call to report to controller that its host is finishing or destroyed.
     */
    public void onFinish() {
        if (mSignIn != null) {
            mSignIn.onFinish();
            mSignIn = null;
        }
    }

    /**
     * Call to report to controller that its host is going to be terminated
     * for time, but will be returned to later.
     *
     * @param outState Instance state data bundle where data should be saved.
     */
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written when no sign in is pending, so restore then reads null and leaves the
        // controller idle.
        if (mSignIn != null) {
            outState.putParcelable(KEY_SIGN_IN_PROVIDER, mSignIn);
        }
    }

    /**
     * Call to report to controller that its host has returned to it after
     * being temporarily terminated.
     *
     * @param savedState The instance state data bundle where data was saved by
     *                   {@link #onSaveInstanceState(Bundle)}. Can be
     *                   <code>null</code> if nothing was saved.
     */
    public void onRestoreInstanceState(Bundle savedState) {
        if (savedState != null) {
            // A bundle without the key yields null here, which is the same idle state as before
            // saving.
            mSignIn = savedState.getParcelable(KEY_SIGN_IN_PROVIDER);
        }
    }
}
