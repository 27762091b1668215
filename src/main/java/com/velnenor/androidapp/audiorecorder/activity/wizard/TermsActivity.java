/*
 * Shows the terms text with the terms-of-use phrase turned into a tappable link, plus agree and
 * disagree buttons. Tapping the link opens the URI held by the settings model in whatever app
 * handles ACTION_VIEW. Agreeing records the choice in the settings model before moving on to
 * MainActivity.
 */
package com.velnenor.androidapp.audiorecorder.activity.wizard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.AureActivity;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;

/**
 * Activity that is displayed when the user has not yet agreed to terms of use.
 *
 * If the user agrees to terms of use, he will be redirected to MainActivity. If not,
 * AuRe application will be closed.
 */
public class TermsActivity extends AureActivity {

    /**
     * Start activity.
     * @param activity
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, TermsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The span is placed by searching the full text for the phrase resource, so the two
        // strings must match exactly in every translation.
        SpannableString spannableString =
                SpannableString.valueOf(getString(R.string.AURE_TERMS_APPLY_TEXT));
        final String termsSubString =
                getString(R.string.AURE_TERMS_APPLY_TEXT_TERMS_OF_USE_SPAN);

        int termsStart = spannableString.toString().indexOf(termsSubString);
        // If the phrase is not found, indexOf returns -1 and the text is shown with no link.
        // Example: the text "By continuing you accept the Terms of Use" with the phrase "Terms of
        // Use" gives start 29 and end 41.
        if (termsStart != -1) {
            int termsEnd = termsStart + termsSubString.length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The link is read at tap time, so a change in the settings model made after
                    // the screen was built still takes effect.
                    Uri link = AuReApp.getModel().getSettingsModel().getTermsAndConditionsLink();
                    Intent intent = new Intent(Intent.ACTION_VIEW, link);
                    startActivity(intent);
                }
            };
            spannableString.setSpan(clickableSpan, termsStart, termsEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TextView termsText = (TextView) findViewById(R.id.terms_text);
        termsText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, and
        // the link would do nothing.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        Button agreeButton = (Button) findViewById(R.id.agree_button);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are written before MainActivity starts, so they are already stored
                // when it opens. finish then removes this screen from the back stack.
                AuReApp.getModel().getSettingsModel().setShowTermsAndConditions(false);
                AuReApp.getModel().getSettingsModel().setTermsWasDisplayed(true);
                MainActivity.startActivity(TermsActivity.this);
                finish();
            }
        });
        Button disagreeButton = (Button) findViewById(R.id.disagree_button);
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity, leaving the app instead of returning to an earlier screen.
                finishAffinity();
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_terms;
    }

}
