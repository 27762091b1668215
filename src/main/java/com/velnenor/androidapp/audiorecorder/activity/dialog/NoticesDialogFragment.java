/*
 * Shows the app's legal license notices as HTML in a scrolling dialog with a single OK button.
 * onCreateDialog inflates the layout and keeps its scroll, text and progress views. onStart then
 * joins the license strings, fills the text and swaps the progress bar for the scroll view.
 * onDestroyView drops the view references.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.R;

import java.util.Arrays;
import java.util.List;

/**
 * Dialog for viewing legal notices.
 */
public class NoticesDialogFragment extends AureDialog {

    public static final String TAG = "NoticesDialogFragment";

    private ScrollView mScroll;
    private TextView mMessage;
    private ProgressBar mProgress;

    /**
     * Shows an NoticesDialogFragment.
     * @param activity The active Activity.
     */
    public static void show(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Does nothing when the manager is missing, destroyed, or already shows a dialog under
        // TAG, so only one copy is ever added.
        if (fm != null && !fm.isDestroyed() && fm.findFragmentByTag(TAG) == null) {
            NoticesDialogFragment dialog = NoticesDialogFragment.newInstance();
            fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        }
    }

    public static NoticesDialogFragment newInstance() {
        return new NoticesDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        AlertDialog.Builder builder = getBuilderWithTitle(
                getString(R.string.AURE_SETTINGS_DESCRIPTION_LEGAL));
        builder.setView(buildView()).setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        List<String> noticeList = Arrays.asList(
                getActivity().getResources().getStringArray(R.array.AURE_PRIV_MSG_LEGAL_LICENSES));
        StringBuilder sb = new StringBuilder();
        // Each notice is followed by two HTML line breaks, giving a blank line between notices.
        // The 8 characters trimmed below are exactly one trailing "<BR><BR>", so the array must
        // hold at least one notice for that range to be valid.
        for (String notice : noticeList) {
            sb.append(notice);
            sb.append("<BR><BR>");
        }
        // Remove the trailing line breaks
        sb.replace(sb.length() - 8, sb.length(), "");
        // Html.fromHtml turns the markup into styled text with link spans, and LinkMovementMethod
        // makes those links respond to taps.
        CharSequence styledText = Html.fromHtml(sb.toString());
        mMessage.setText(styledText);
        mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is built synchronously here, so the progress bar is hidden straight away.
        mScroll.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }

    private View buildView() {
        View layout = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_fragment_notices, null);
        mScroll = (ScrollView) layout.findViewById(R.id.scroll);
        mMessage = (TextView) layout.findViewById(R.id.message);
        mProgress = (ProgressBar) layout.findViewById(R.id.progress_bar);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references releases the old views. onStart relies on buildView having set
        // them again when the dialog is created anew.
        mScroll = null;
        mMessage = null;
        mProgress = null;
    }

}
