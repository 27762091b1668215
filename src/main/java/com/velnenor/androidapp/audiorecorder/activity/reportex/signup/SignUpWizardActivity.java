/*
 * Hosts the sign-up onboarding. On a fresh start it either shows SignUpWizardFragment or, when the
 * settings say the wizard was already completed, launches SignUpActivity directly for a result. A
 * SignInEvent from the event bus also launches that login, and onActivityResult handles the
 * outcome: success updates the settings and swaps in SignUpWizardFinishedFragment, while failure
 * shows a toast and either finishes or keeps the wizard open. The back button and the wizard's
 * skip button both leave through closeWizard.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.AureActivity;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.DisableProgressbarEvent;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.SignInEvent;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.common.Log;

import de.greenrobot.event.EventBus;

/**
 * Activity for sign up wizard
 */
public class SignUpWizardActivity extends AureActivity {

    /**
     * Request code given to startActivityForResult in startSignUpActivity; onActivityResult
     * handles only this code itself and passes any other code to super.
     */
    private static final int SIGNIN_REQUEST = 9000;

    /**
     * Read from the settings on a fresh start and kept across recreation; it decides whether a
     * failed login closes the activity or returns to the wizard.
     */
    private boolean mHasCompletedWizard;

    /**
     * Bundle key under which mHasCompletedWizard survives recreation, so a login result arriving
     * after recreation still takes the right failure branch.
     */
    private static final String STATE_HAS_COMPLETED_WIZARD = "has_completed_wizard";

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, SignUpWizardActivity.class);
        activity.startActivity(intent);
    }

    /**
     * onEvent(SignInEvent) below is a greenrobot EventBus subscriber method, so this activity asks
     * its base class for event bus use.
     */
    @Override
    protected boolean shouldUseEventBus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start launches the login or the wizard. After recreation the
        // FragmentManager restores the shown fragment, so starting again would add a duplicate,
        // and only the flag needs restoring.
        if (savedInstanceState == null) {
            mHasCompletedWizard = AuReApp.getModel().getSettingsModel().getHasCompletedReportexWizard();
            if (mHasCompletedWizard) {
                // The wizard has already been completed -> show the login directly
                startSignUpActivity();
            } else {
                // The user has not been displayed the wizard -> show it
                SignUpWizardFragment.startFragment(this);
            }
        } else {
            mHasCompletedWizard = savedInstanceState.getBoolean(STATE_HAS_COMPLETED_WIZARD);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_HAS_COMPLETED_WIZARD, mHasCompletedWizard);
    }


    /**
     * If user presses the back button he will be redirected to the main activity
     */
    @Override
    public void onBackPressed() {
        closeWizard();
    }

    /**
     * Shared exit path, called from onBackPressed and from the skip button in
     * SignUpWizardFragment. It marks the update wizard as displayed and not to be shown again,
     * then opens MainActivity and finishes this activity.
     */
    void closeWizard() {
        SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
        settingsModel.setShowUpdateWizard(false);
        settingsModel.setUpdateWizardWasDisplayed(true);
        MainActivity.startActivity(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SIGNIN_REQUEST) {
            if (resultCode == RESULT_OK) {
                // On success ReportEx is enabled and the wizard is marked completed, so the next
                // launch goes straight to the login.
                AuReApp.getAnalyticsManager().sendOnboardingAction("signup_success");
                SettingsModel settings = AuReApp.getModel().getSettingsModel();
                settings.setReportexEnabled(true);
                settings.setHasCompletedReportexWizard(true);
                SignUpWizardFinishedFragment fragment = new SignUpWizardFinishedFragment();
                // The finished fragment is added only when no fragment with its tag is found,
                // which keeps a repeated result from stacking a second copy.
                if (getFragmentManager().findFragmentByTag(SignUpWizardFinishedFragment.TAG) == null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(android.R.id.content, fragment, SignUpWizardFinishedFragment.TAG);
                    // commitAllowingStateLoss avoids the IllegalStateException that commit()
                    // throws when onActivityResult runs after the activity state was saved.
                    transaction.commitAllowingStateLoss();
                }
            } else {
                AuReApp.getAnalyticsManager().sendOnboardingAction("signup_failed");
                Log.get().e("Failed to login");
                Toast.makeText(this, R.string.AURE_SIGNUP_WIZARD_TOAST_FAILED, Toast.LENGTH_LONG).show();
                // If the wizard was already completed, the login was opened directly -> close
                if (mHasCompletedWizard) {
                    finish();
                } else {
                    EventBus.getDefault().post(new DisableProgressbarEvent());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(SignInEvent event) {
        startSignUpActivity();
    }

    /**
     * The result comes back in onActivityResult under SIGNIN_REQUEST.
     */
    private void startSignUpActivity() {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivityForResult(intent, SIGNIN_REQUEST);

    }
}
