/*
 * First wizard page. It builds its description from the welcome text and, when the settings grant
 * complimentary minutes, a free-time sentence. It then adds an audio-recording note and an FAQ
 * link that opens the FAQ link from the settings. Each time its view is created it reports the
 * ONBOARDING_1 screen view.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.audiorecorder.utils.TimeUtils;

import java.text.NumberFormat;
import java.util.Locale;

public class SignUpWizardPage1Fragment extends Fragment {

    public static final String TAG = "SignUpWizardPage1Fragment";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_wizard_page1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView textView = (TextView) view.findViewById(R.id.description);
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(getString(R.string.AURE_WELCOME_TEXT));

        int freeMinutes = Integer.valueOf(AuReApp.getModel().getSettingsModel().getNumberOfComplimentaryMinutes());
        // Zero or fewer complimentary minutes leaves the free-time sentence out.
        if (freeMinutes > 0) {
            String timeText = TimeUtils.getHoursAndMinutes(getContext(), freeMinutes);
            // Formats zero in the default locale's currency with no fraction digits, e.g. "$0"
            // rather than "$0.00" in a US locale.
            NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
            currencyFormat.setMinimumFractionDigits(0);
            String costText = currencyFormat.format(0L);
            String freeTimeText = getString(R.string.AURE_WELCOME_TEXT_FREE_TIME, timeText, costText);
            text.append(freeTimeText);
        }
        text.append("\n\n");
        text.append(getString(R.string.AURE_WELCOME_TEXT_AUDIO_RECORDING_FREE));
        text.append("\n\n");
        String faqSpan = getString(R.string.AURE_SIGNUP_WIZARD_FAQ_SPAN);
        // The start is taken before appending, so the span covers exactly the FAQ text. Example: a
        // builder length of 120 and FAQ text of length 3 give the range 120 to 123.
        final int spanStart = text.length();
        text.append(faqSpan);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                SettingsModel settings = AuReApp.getModel().getSettingsModel();
                Intent webViewIntent = new Intent(Intent.ACTION_VIEW, settings.getFaqLink());
                startActivity(webViewIntent);
            }
        }, spanStart, spanStart+faqSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(text);
        // Needed for the ClickableSpan to receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        AuReApp.getAnalyticsManager().sendScreenView(ApplicationScreen.ONBOARDING_1);
        super.onViewCreated(view, savedInstanceState);
    }
}
