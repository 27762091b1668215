/*
 * Shows the email and password login screen and submits the credentials to the app's network
 * manager. Tapping the signup button clears old field errors, checks the input locally, and only
 * then calls NetworkManager.login. Its callback either finishes the host activity with RESULT_OK
 * or maps the server's error text to a message under the email or password field. A reset-password
 * link opens a URI from the settings model with an ACTION_VIEW intent.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.signup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.reportex.NetworkManager;

/**
 * A simple {@link Fragment} subclass.
 */
public class LoginFragment extends Fragment {

    /**
     * These four texts are matched as substrings of the failure message from the network call, so
     * they must stay identical to what that message contains; they are not shown to the user.
     */
    private static String UNABLE_TO_LOGIN = "Unable to login, try again later";

    private static String WRONG_EMAIL = "Wrong Email or not verified";

    private static String WRONG_PASSWORD = "Wrong Password";

    private static String USER_DOES_NOT_EXIST = "This user does not exist";

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_login_with_email, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView resetPassword = (TextView)view.findViewById(R.id.reset_password);
        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is read from the settings model on each tap, so a changed setting
                // applies without recreating the fragment.
                Uri uri = AuReApp.getModel().getSettingsModel().getReportexResetPasswordLink();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        Button signupButton = (Button)view.findViewById(R.id.signup_button);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {

                // The fields are found by searching from the window's root view rather than the
                // fragment's own view, so the first view with each id in the whole window is used.
                final TextInputEditText emailBox =
                        (TextInputEditText) clickedView.getRootView().findViewById(R.id.email_box);
                final TextInputEditText passwordBox =
                        (TextInputEditText) clickedView.getRootView().findViewById(R.id.password_box);

                final TextInputLayout emailInputLayout =
                        (TextInputLayout) clickedView.getRootView()
                                .findViewById(R.id.email_box_input_layout);
                // Both errors are cleared first so that only the messages from this attempt remain
                // visible.
                emailInputLayout.setError("");

                final TextInputLayout passwordInputLayout =
                        (TextInputLayout) clickedView.getRootView()
                                .findViewById(R.id.password_box_input_layout);
                passwordInputLayout.setError("");

                String email = emailBox.getText().toString();
                String password = passwordBox.getText().toString();

                if (email.toLowerCase().endsWith("gmail.com") || email.toLowerCase()
                        .endsWith("googlemail.com")) {
                    emailInputLayout.setError(getString(R.string.AURE_LOGIN_ERROR_GMAIL));
                } else if (email.isEmpty()) {
                    emailInputLayout.setError(getString(R.string.AURE_LOGIN_ERROR_EMAIL_MISSING));
                } else if (password.isEmpty()) {
                    passwordInputLayout
                            .setError(getString(R.string.AURE_LOGIN_ERROR_PASSWORD_MISSING));
                } else {
                    final NetworkManager network = AuReApp.getNetworkManager();
                    network.login(email, password, new NetworkManager.NetworkCallback() {
                        @Override
                        public void onSuccess(String id) {
                            Activity activity = getActivity();
                            // getActivity returns null once the fragment is detached, so a late
                            // callback does nothing instead of touching an activity that is gone.
                            if (activity == null) {
                                return;
                            }
                            // RESULT_OK tells the activity that started the login flow that
                            // sign-in succeeded.
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            // Matching runs top to bottom with contains, so a message such as
                            // "Error: Wrong Password" sets the password field error. A message
                            // that matches none of the four texts shows a generic error under the
                            // email field.
                            if (getActivity() != null) {
                                if (errorMessage.contains(WRONG_EMAIL)) {
                                    emailInputLayout.setError(getString(R.string.AURE_WRONG_EMAIL));
                                } else if (errorMessage.contains(WRONG_PASSWORD)) {
                                    passwordInputLayout
                                            .setError(getString(R.string.AURE_WRONG_PASSWORD));
                                } else if (errorMessage.contains(UNABLE_TO_LOGIN)) {
                                    emailInputLayout
                                            .setError(getString(R.string.AURE_UNABLE_TO_LOGIN));
                                } else if (errorMessage.contains(USER_DOES_NOT_EXIST)) {
                                    emailInputLayout
                                            .setError(getString(R.string.AURE_USER_DOES_NOT_EXIST));
                                } else {
                                    emailInputLayout
                                            .setError(getString(R.string.AURE_DIALOG_TITLE_ERROR));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

}
