/*
 * Builds and shows an AlertDialog whose text contains two tappable phrases. The first opens
 * PersonalDataDialog, the second launches a view intent on the privacy policy Uri taken from the
 * settings model. Each phrase is found in the full string with indexOf and wrapped in a
 * ClickableSpan, and LinkMovementMethod on the TextView makes those spans respond to taps. A
 * single positive button dismisses the dialog.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.reportex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;

/**
 * Dialog to show privacy policies of ReportEx.
 */
public class PrivacyDialog {

    /**
     * Show privacy dialog
     *
     * @param context
     *         to get and start activity.
     */
    public static void show(final Activity context) {

		/* Set personal data span */
        SpannableString fullText = SpannableString.valueOf(context.getString(
                R.string.AURE_SIGN_IN_REPORTEX_LEGAL_TEXT_SHORT));
        final String personalDataString = context.getString(
                R.string.AURE_SIGN_IN_REPORTEX_LEGAL_TEXT_PERSONAL_DATA_SPAN);
        final String privacyPolicyString = context.getString(
                R.string.AURE_SIGN_IN_REPORTEX_LEGAL_TEXT_PRIVACY_POLICY_SPAN);

        // The phrase must occur in the full text, and only its first occurrence gets the span; for
        // example, in "Read our privacy policy" the phrase "privacy policy" spans 9 to 23.
        int pdStartIndex = fullText.toString().indexOf(personalDataString);
        int pdEndIndex = pdStartIndex + personalDataString.length();
        ClickableSpan clickableSpanPersonalData = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PersonalDataDialog.show(context);
            }
        };
        // Exclusive bounds keep text inserted at either edge out of the span; this text is never
        // edited afterwards.
        fullText.setSpan(clickableSpanPersonalData, pdStartIndex, pdEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		/* Set privacy policy span */
        int ppStartIndex = fullText.toString().indexOf(privacyPolicyString);
        int ppEndIndex = ppStartIndex + privacyPolicyString.length();
        ClickableSpan clickableSpanPrivacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri privacyPolicyLink =
                        AuReApp.getModel().getSettingsModel().getPrivacyPolicyLink();
                // ACTION_VIEW with the Uri leaves the choice of app, such as a browser, to the
                // system.
                Intent intent = new Intent(Intent.ACTION_VIEW, privacyPolicyLink);
                context.startActivity(intent);
            }
        };
        fullText.setSpan(clickableSpanPrivacyPolicy, ppStartIndex, ppEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        LayoutInflater dialogInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, since the builder attaches it as the dialog content.
        View dialogView = dialogInflater.inflate(R.layout.dialog_privacy_policy, null);

        TextView aboutText = (TextView) dialogView.findViewById(R.id.privacy_text);
        // Without this movement method the ClickableSpan handlers never receive taps.
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());
        aboutText.setText(fullText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_PRIVACY_POLICY)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setView(dialogView).show();
    }
}
