/*
 * Shows a static wizard page; the fragment only inflates its layout and holds no state or logic.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * Third page of the sign up wizard: how a recording gets transcribed.
 */
public class SignUpWizardPage3Fragment extends Fragment {

    public static final String TAG = "SignUpWizardPage3Fragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_signup_wizard_page3, container, false);
    }
}
