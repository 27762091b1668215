/*
 * Shows the final sign up page and turns its one button into a single sign in request: a tap
 * disables the button, shows the progress bar and posts a SignInEvent, and a later
 * DisableProgressbarEvent undoes both. The fragment listens on the default EventBus only between
 * onStart and onStop. The views it touches are looked up in onViewCreated, which runs before
 * onStart, so the event handler always finds them set.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.DisableProgressbarEvent;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.SignInEvent;

import de.greenrobot.event.EventBus;

/**
 * Last page of the sign up wizard: its button posts a {@link SignInEvent}, on which
 * SignUpWizardActivity opens the sign in. A progress bar shows until a
 * {@link DisableProgressbarEvent} says the sign in failed.
 */
public class SignUpWizardPage4Fragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "SignUpWizardPage4Fragment";

    private View mProgressBar;

    private Button mSignInButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned without being attached; the fragment manager adds it to the
        // container itself.
        return inflater.inflate(R.layout.fragment_signup_wizard_page4, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = view.findViewById(R.id.progressbar);
        mSignInButton = (Button) view.findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus finds onEvent by its name and parameter type, so renaming the method or its
        // event class stops delivery without any error.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Disabled until the sign in fails, so a second tap does not open a second sign in.
        mSignInButton.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new SignInEvent());
    }

    /**
     * The sign in failed: the page can be used again.
     */
    @SuppressWarnings("unused")
    public void onEvent(DisableProgressbarEvent event) {
        mProgressBar.setVisibility(View.GONE);
        mSignInButton.setEnabled(true);
    }
}
