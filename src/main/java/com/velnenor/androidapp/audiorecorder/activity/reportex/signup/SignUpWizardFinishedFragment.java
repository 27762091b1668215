/*
 * Final wizard screen, placed by SignUpWizardActivity after a successful login. When its view is
 * created it reports the ONBOARDING_FINISHED screen view and makes one substring of the final text
 * a link that opens the ReportEx link from the settings. Its finish button updates the settings
 * the same way closeWizard does, opens MainActivity and finishes the host activity.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;

/**
 * Last fragment in the wizard shown after the login has been completed
 */
public class SignUpWizardFinishedFragment extends Fragment {

    /**
     * Tag SignUpWizardActivity uses to look up and add this fragment.
     */
    public static final String TAG = "SignUpWizardFinishedFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AuReApp.getAnalyticsManager().sendScreenView(ApplicationScreen.ONBOARDING_FINISHED);
        return inflater.inflate(R.layout.fragment_signup_wizard_final, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = (TextView)view.findViewById(R.id.description);
        SpannableString text = SpannableString.valueOf(getString(R.string.AURE_SIGNUP_WIZARD_TEXT_FINAL));
        String signUpSpan = getString(R.string.AURE_SIGNUP_WIZARD_REPORTEX_IO_SPAN);
        // The span string must appear in the localized final text. Otherwise indexOf returns -1
        // and setSpan throws IndexOutOfBoundsException.
        final int spanStart = text.toString().indexOf(signUpSpan);
        // Example: a span string of length 8 found at index 20 gives the range 20 to 28, end
        // exclusive.
        final int spanEnd = spanStart + signUpSpan.length();

        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                SettingsModel settings = AuReApp.getModel().getSettingsModel();
                Intent webViewIntent = new Intent(Intent.ACTION_VIEW, settings.getReportexLink());
                startActivity(webViewIntent);
            }
        }, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(text);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Button whatIsNewButton = (Button) view.findViewById(R.id.finish_button);
        whatIsNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors SignUpWizardActivity.closeWizard, so the two need to change together.
                SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
                settingsModel.setShowUpdateWizard(false);
                settingsModel.setUpdateWizardWasDisplayed(true);
                Activity activity = getActivity();
                MainActivity.startActivity(activity);
                activity.finish();
            }
        });
    }
}
