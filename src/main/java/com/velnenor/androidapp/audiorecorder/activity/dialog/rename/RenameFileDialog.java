/*
 * Fragment dialog that edits the name of one Entry and asks the provider manager to rename it. The
 * entry arrives in the arguments bundle and is written again in onSaveInstanceState, so it
 * survives recreation. onCreateDialog builds a text field prefilled with the entry's simple name;
 * onStart fetches the OK button and verifyFileName, also run on every text change, enables it only
 * for a non-empty name that differs from the current one. Focus and the soft keyboard come later
 * through run(), posted from onResume. Button clicks tell the optional listener whether a rename
 * was requested.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.rename;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;
import com.velnenor.androidapp.audiorecorder.activity.recorder.listener.OnDialogDismissedListener;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

/**
 * Dialog to rename file
 */
public class RenameFileDialog extends AureDialog
        implements DialogInterface.OnClickListener, TextWatcher, Runnable {

    public static final String TAG = "RenameFileDialog";

    /**
     * One key for both the creation arguments and the saved state.
     */
    private static final String ARGS_ENTRY = "args_entry";

    private EditText mEditText;

    private Entry mEntry;

    /**
     * Stays null until onStart, because AlertDialog buttons exist only once the dialog is shown;
     * until then verifyFileName does nothing.
     */
    private Button mPositiveButton;

    private OnDialogDismissedListener mListener;

    /**
     * Show rename dialog
     *
     * @param fragmentManager
     *            to find and start transaction
     * @param entry
     *            to get details
     */
    public static void show(FragmentManager fragmentManager, Entry entry) {
        if (fragmentManager != null && !fragmentManager.isDestroyed() &&
                fragmentManager.findFragmentByTag(TAG) == null) {
            fragmentManager.beginTransaction()
                    .add(RenameFileDialog.newInstance(entry), TAG)
                    .commitAllowingStateLoss();
        }
    }

    public static RenameFileDialog newInstance(Entry entry) {
        RenameFileDialog dialog = new RenameFileDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ENTRY, entry);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog)getDialog();

        if (dialog != null) {
            mPositiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Checks the prefilled name, which equals the entry's name, so OK starts disabled.
            verifyFileName(mEditText.getText());
            // Starts non-focusable; run() later grants focus and opens the keyboard.
            changeEditTextState(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posting defers run() until the current message is done; run() checks again that the
        // fragment is still resumed.
        Handler handler = new Handler();
        handler.post(this);
    }

    public void setListener(OnDialogDismissedListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A fresh dialog reads the entry from its arguments; a recreated one reads the copy saved
        // in onSaveInstanceState.
        if (savedInstanceState == null) {
            mEntry = getArguments().getParcelable(ARGS_ENTRY);
        } else {
            mEntry = savedInstanceState.getParcelable(ARGS_ENTRY);
        }

        View view = buildView();

        AlertDialog.Builder builder = getBuilderWithTitle(
                getString(R.string.AURE_DIALOG_RENAME_TITLE));
        if (view != null) {
            builder.setView(view)
                    .setNegativeButton(android.R.string.cancel, this)
                    .setPositiveButton(android.R.string.ok, this);
        }

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Outside taps do not close the dialog; getDialog is set here because onCreateDialog has
        // already run.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // run() checks mEditText for null, so a posted call arriving after destruction does
        // nothing.
        mEditText = null;
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mEntry != null) {
            outState.putParcelable(ARGS_ENTRY, mEntry);
        }
        super.onSaveInstanceState(outState);
    }

    private View buildView() {
        Activity activity = getActivity();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_rename, null);

        mEditText = (EditText)view.findViewById(R.id.edit_text);
        mEditText.setText(mEntry.getSimpleName());
        mEditText.addTextChangedListener(this);

        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean isRenameClicked = false;

        // Cancel dismisses explicitly; for OK the rename is requested, and the listener receives
        // false for cancel and true for OK.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;

            case DialogInterface.BUTTON_POSITIVE:
                // The text is passed untrimmed, so a name of one space is accepted, because
                // TextUtils.isEmpty is false for it.
                String name = mEditText.getText().toString();
                AuReApp.getProviderManager().renameFile(mEntry, name);
                isRenameClicked = true;
                break;

            default:
                break;
        }

        if (mListener != null) {
            mListener.onDialogDismissed(isRenameClicked);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable != null) {
            verifyFileName(editable);
        }
    }

    private void verifyFileName(Editable editable) {
        if (editable != null && mPositiveButton != null) {
            String name = editable.toString();
            // Comparison ignores case: with an entry named memo, typing MEMO keeps OK disabled,
            // while memo2 enables it.
            boolean isSame = name.equalsIgnoreCase(mEntry.getSimpleName());
            mPositiveButton.setEnabled(!isSame && !TextUtils.isEmpty(name));
        }
    }

    private void changeEditTextState(boolean requestFocus) {
        mEditText.setFocusableInTouchMode(requestFocus);
        mEditText.setFocusable(requestFocus);

        if (requestFocus) {
            mEditText.requestFocus();

            Context context = getContext();
            InputMethodManager inputMethodManager = (InputMethodManager)context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it open.
            inputMethodManager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void run() {
        if (isResumed() && mEditText != null) {
            changeEditTextState(true);
        }
    }
}
