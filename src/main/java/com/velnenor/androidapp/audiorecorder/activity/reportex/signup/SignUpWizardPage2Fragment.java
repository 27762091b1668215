/*
 * Second wizard page: it inflates its layout and reports the ONBOARDING_2 screen view.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;

public class SignUpWizardPage2Fragment extends Fragment {

    public static final String TAG = "SignUpWizardPage2Fragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_wizard_page2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Sent from onViewCreated, so it fires each time the pager recreates this page's view, not
        // once per wizard run.
        AuReApp.getAnalyticsManager().sendScreenView(ApplicationScreen.ONBOARDING_2);
        super.onViewCreated(view, savedInstanceState);

    }
}
