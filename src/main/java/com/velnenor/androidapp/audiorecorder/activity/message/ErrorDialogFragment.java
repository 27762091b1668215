/*
 * Shows an error alert with the given message and an OK button. The provider travels as its enum
 * name, first in the fragment arguments and then in saved state, and is turned back into a
 * ProviderType with valueOf. show() looks the dialog up by its class-name tag and adds nothing
 * when one is already there.
 */
package com.velnenor.androidapp.audiorecorder.activity.message;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;

/**
 * Dialog shown when something goes wrong
 */
public class ErrorDialogFragment extends DialogFragment {

    private static final String KEY_MESSAGE = "message";

    private static final String KEY_PROVIDER = "provider";

    private static final String EMPTY_STRING = "";

    private String mMessage;

    /**
     * Kept only so onSaveInstanceState can store it again; the dialog does not display it.
     */
    private ProviderType mProvider;

    public static void show(FragmentManager fragmentManager, String message, ProviderType provider) {
        String tag = ErrorDialogFragment.class.getSimpleName();

        if (fragmentManager.findFragmentByTag(tag) == null) {
            ErrorDialogFragment.newInstance(message,
                    provider).show(fragmentManager, tag);
        }
    }

    private static ErrorDialogFragment newInstance(String message, ProviderType provider) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();

        Bundle args = new Bundle();

        // A null provider leaves the key out, so it reads back as the empty default and maps to
        // null.
        if (provider != null) {
            args.putString(KEY_PROVIDER, provider.name());
        }

        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String providerName;
        // On first creation the values come from the arguments set by newInstance; on re-creation
        // they come from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle args = getArguments();

            mMessage = args.getString(KEY_MESSAGE);
            providerName = args.getString(KEY_PROVIDER, EMPTY_STRING);
        } else {
            mMessage = savedInstanceState.getString(KEY_MESSAGE);
            providerName = savedInstanceState.getString(KEY_PROVIDER, EMPTY_STRING);
        }

        mProvider = retrieveProviderType(providerName);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.AURE_DIALOG_TITLE_ERROR)
                .setMessage(mMessage)
                .setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_MESSAGE, mMessage);

        if (mProvider != null) {
            outState.putString(KEY_PROVIDER, mProvider.name());
        }
    }

    private ProviderType retrieveProviderType(String providerName) {
        // A missing provider name yields null rather than calling valueOf.
        if (TextUtils.isEmpty(providerName)) {
            return null;
        }

        // valueOf throws IllegalArgumentException for a name that matches no ProviderType
        // constant.
        return ProviderType.valueOf(providerName);
    }
}
