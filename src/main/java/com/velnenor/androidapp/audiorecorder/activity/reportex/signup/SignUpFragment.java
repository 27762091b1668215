/*
 * Shows the sign-up screen: legal text with three tappable links, a Google sign-in button, and a
 * link that swaps in the email LoginFragment. The Google client is borrowed from the host
 * SignUpActivity in onAttach and dropped in onDetach, so the button handler depends on the
 * fragment being attached. A Google sign-in result arrives in onActivityResult and is passed to
 * NetworkManager.login, whose callback ends the host activity with RESULT_OK or RESULT_CANCELED.
 * The progress overlay and the disabled button together mark a sign-in in progress.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.signup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.reportex.PersonalDataDialog;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.Action;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;
import com.velnenor.androidapp.audiorecorder.reportex.NetworkManager;

/**
 * A simple {@link Fragment} subclass.
 */
public class SignUpFragment extends Fragment {

    /**
     * This request code ties the Google sign-in intent started here to its result in
     * onActivityResult.
     */
    private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 2000;

    private GoogleApiClient mGoogleApiClient;

    private SignInButton mGoogleButton;

    private FrameLayout mProgressBar;

    public SignUpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_signup, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a SignUpActivity; any other host throws a
        // ClassCastException when the fragment attaches.
        mGoogleApiClient = ((SignUpActivity) context).getGoogleApiClient();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releasing the activity's client here pairs with onAttach, which fetches it again if the
        // fragment is reattached.
        mGoogleApiClient = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View
        mProgressBar = (FrameLayout) view.findViewById(R.id.progressbar);

        // Legal text span
        TextView textView = (TextView) view.findViewById(R.id.legal_text);
        SpannableString legalText = SpannableString.valueOf(
                getString(R.string.AURE_SIGN_IN_REPORTEX_LEGAL_TEXT));

        // Each link is placed by finding its phrase inside the full legal string and spanning from
        // that index for the phrase's length. For example, a 12-character phrase starting at index
        // 25 gets a span from 25 to 37, so each phrase resource has to appear word for word in the
        // legal text.
        String termsOfUseString =
                getString(R.string.AURE_SIGN_IN_REPORTEX_LEGAL_TEXT_TERMS_OF_USE_SPAN);
        String personalDataString =
                getString(R.string.AURE_SIGN_IN_REPORTEX_LEGAL_TEXT_PERSONAL_DATA_SPAN);
        String privacyPolicyString =
                getString(R.string.AURE_SIGN_IN_REPORTEX_LEGAL_TEXT_PRIVACY_POLICY_SPAN);

        // Terms of use span.
        int textIndex = legalText.toString().indexOf(termsOfUseString);
        int textEndIndex = textIndex + termsOfUseString.length();
        legalText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Uri uri = AuReApp.getModel().getSettingsModel().getTermsAndConditionsLink();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        }, textIndex, textEndIndex , SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Personal data span.
        textIndex = legalText.toString().indexOf(personalDataString);
        textEndIndex = textIndex + personalDataString.length();
        legalText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Unlike the other two links, the personal-data link opens an in-app dialog rather
                // than a browser intent.
                PersonalDataDialog.show(getActivity());
            }
        }, textIndex, textEndIndex , SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Privacy policy span.
        textIndex = legalText.toString().indexOf(privacyPolicyString);
        textEndIndex = textIndex + privacyPolicyString.length();
        legalText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Uri uri = AuReApp.getModel().getSettingsModel().getPrivacyPolicyLink();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        }, textIndex, textEndIndex , SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(legalText);
        // Without LinkMovementMethod, the TextView does not pass taps to its ClickableSpans, so
        // none of the links would respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // Button
        mGoogleButton = (SignInButton)view.findViewById(R.id.button_google);
        mGoogleButton.setStyle(SignInButton.SIZE_WIDE, SignInButton.COLOR_DARK);
        mGoogleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the button blocks a second sign-in intent while one is pending. It is
                // re-enabled only when Google sign-in itself fails, because a success or a server
                // failure both finish the activity.
                mGoogleButton.setEnabled(false);
                // If the client already has the sign-in API connected, clearing the default
                // account makes Google offer the account choice again instead of reusing the
                // previous account.
                if (mGoogleApiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
                    mGoogleApiClient.clearDefaultAccountAndReconnect();
                }
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
                mProgressBar.setVisibility(View.VISIBLE);
                AuReApp.getAnalyticsManager().sendAction(Action.GOOGLE_SIGN_IN);
            }
        });

        // Login with email
        TextView loginText = (TextView) view.findViewById(R.id.reportex_signin_text);

        SpannableString loginTextSpan = new SpannableString(
                getResources().getText(R.string.AURE_SIGNUP_LOGIN));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // The email login screen replaces this fragment in the R.id.fragment container and
                // is added to the back stack, so Back returns to sign-up.
                LoginFragment fragment = new LoginFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment, fragment)
                        .addToBackStack(null)
                        .commit();
                AuReApp.getAnalyticsManager().sendAction(Action.EMAIL_SIGN_IN);
            }
        };
        // The clickable text comes from the same resource as the whole text, so indexOf finds it
        // at 0 and the span covers the full string; for a 20-character text, the span runs from 0
        // to 20.
        String click_string = getResources().getText(R.string.AURE_SIGNUP_LOGIN).toString();
        int start_index = loginTextSpan.toString().indexOf(click_string);
        int end_index = start_index + click_string.length();
        loginTextSpan.setSpan(clickableSpan, start_index, end_index,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginText.setText(loginTextSpan);
        loginText.setMovementMethod(LinkMovementMethod.getInstance());

        // Analytics
        AuReApp.getAnalyticsManager().sendScreenView(ApplicationScreen.REPORTEX_SIGNUP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GOOGLE_SIGN_IN_REQUEST_CODE:
                // Only a successful Google result reaches the server login; the result is parsed
                // from the returned intent a second time to pass it to NetworkManager.
                if (Auth.GoogleSignInApi.getSignInResultFromIntent(data).getStatus().isSuccess()) {
                    AuReApp.getNetworkManager()
                            .login(Auth.GoogleSignInApi.getSignInResultFromIntent(data),
                                    new NetworkManager.NetworkCallback() {
                        @Override
                        public void onSuccess(String id) {
                            // The overlay is hidden before the attachment check, so it is cleared
                            // even when there is no activity left to finish.
                            mProgressBar.setVisibility(View.GONE);
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.setResult(FragmentActivity.RESULT_OK);
                                activity.finish();
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            mProgressBar.setVisibility(View.GONE);
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                // A server-side failure still closes the sign-up screen and
                                // reports RESULT_CANCELED to the caller, rather than letting the
                                // user retry here.
                                activity.setResult(FragmentActivity.RESULT_CANCELED);
                                activity.finish();
                            }
                        }
                    });
                } else {
                    // Google sign-in failed or was cancelled, so the screen stays open, with the
                    // overlay hidden and the button enabled for another try.
                    mProgressBar.setVisibility(View.GONE);
                    mGoogleButton.setEnabled(true);
                }
                break;
            default:
                // Other request codes go to the default Fragment handling.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

}
