/*
 * Builds an alert dialog for the permissions a PermissionHandler reports as refused, with a title
 * from DialogTitleFactory and the same body layout as the request dialog. The prompts and handler
 * arrive as fragment arguments through show and newInstance, and are read back from the saved
 * state after recreation. They fill the body text and list in onStart, once the views exist. The
 * positive button opens the application's system settings page. Dismissing the dialog ends a
 * hosting PermissionActivity unless that activity is only being recreated.
 */
package com.velnenor.androidapp.audiorecorder.shared.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.shared.R;
import com.velnenor.androidapp.audiorecorder.shared.view.DialogTitleFactory;

/**
 * Tells the user which permissions were refused and that they can only be granted from the
 * system settings now; its continue button opens the application's page there.
 */
public class PermissionDeniedDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Keys shared by the fragment arguments and the saved state, so setParameters reads either
     * bundle the same way.
     */
    private static final String PROMPTS_KEY = "prompts";
    private static final String PERMISSION_HANDLER_KEY = "permission_handler";
    /**
     * Fragment tag that show looks up, so a second call while the dialog is already added adds
     * nothing new.
     */
    private static final String TAG = "PermissionDeniedDialog";
    /**
     * Scheme of the URI that names this application to the settings page.
     */
    private static final String PACKAGE_SCHEME = "package";
    /**
     * Puts a blank line between the refusal message and the hint about the settings.
     */
    private static final String PARAGRAPH_SEPARATOR = "\n\n";

    private PermissionPrompts mPrompts;
    private PermissionHandler mPermissionHandler;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run first: the title and the continue button text both come from mPrompts.
        setParameters(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        DialogTitleFactory titleFactory = new DialogTitleFactory(mPrompts.getPermissionDeniedTitle(
                getContext()));
        View title = titleFactory.createTitleView(getActivity().getLayoutInflater());

        // The same body and list layout as the request dialog, listing the refused permissions.
        builder.setCustomTitle(title)
               .setView(R.layout.dialog_request_permission)
               .setPositiveButton(mPrompts.getContinueButton(getContext()), this)
               .setNegativeButton(android.R.string.cancel, this);
        return builder.create();
    }

    /**
     * After recreation the saved copies are used, as in RequestPermissionDialog.
     */
    private void setParameters(Bundle savedInstanceState) {
        // On first creation the arguments from newInstance are read; once the fragment has saved
        // its state, that bundle is used instead, and it holds the same two keys.
        Bundle source = savedInstanceState == null ? getArguments() : savedInstanceState;
        mPrompts = source.getParcelable(PROMPTS_KEY);
        mPermissionHandler = source.getParcelable(PERMISSION_HANDLER_KEY);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The content view only exists once the dialog is shown.
        AlertDialog dialog = (AlertDialog) getDialog();
        Context context = getContext();
        // Both views come from the dialog_request_permission layout set in onCreateDialog, and the
        // dialog's content has been built by the time onStart runs.
        ListView listView = (ListView) dialog.findViewById(R.id.permission_list);
        TextView permissionBody = (TextView) dialog.findViewById(R.id.permission_body);

        // The body reads as two paragraphs: the refusal message, then the settings hint.
        permissionBody.setText(mPrompts.getPermissionDeniedMessage(context)
                + PARAGRAPH_SEPARATOR + mPrompts.getPermissionDeniedGoToSettings(context));
        // Only the refused permissions are listed, taken from the handler's denied info.
        listView.setAdapter(new PermissionAdapter(context,
                mPermissionHandler.getDeniedPermissionInfo()));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button needs no work of its own here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            openApplicationSettings();
        }
        // Either button closes the dialog; onDismiss does the rest.
    }

    /**
     * Opens the system settings page of this application, where permissions can be granted.
     */
    private void openApplicationSettings() {
        Activity activity = getActivity();
        // With no activity attached there is nothing to start settings from, so the click only
        // closes the dialog.
        if (activity != null) {
            // The data URI has the form package:<application id>, which selects this application's
            // details page.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts(PACKAGE_SCHEME, activity.getPackageName(), null));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // A device without that settings page: the user has to find it by hand, as the
                // dialog text says.
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // PermissionActivity only exists to show the permission dialogs, so it ends with them.
        Activity activity = getActivity();
        // During a configuration change the dialog is dismissed and recreated along with the
        // activity, so finishing then would end a flow the user is still in.
        if (activity instanceof PermissionActivity && !activity.isChangingConfigurations()) {
            activity.finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys as the arguments, so after recreation setParameters finds both objects.
        outState.putParcelable(PROMPTS_KEY, mPrompts);
        outState.putParcelable(PERMISSION_HANDLER_KEY, mPermissionHandler);
    }

    /**
     * Shows the dialog, unless it is already shown or the fragment manager is destroyed.
     *
     * @param permissionHandler The handler holding the refused permissions.
     * @param prompts           The texts to show.
     * @param fragmentManager   The fragment manager to add the dialog to.
     */
    public static void show(PermissionHandler permissionHandler, PermissionPrompts prompts,
            FragmentManager fragmentManager) {

        // A null or destroyed manager can no longer take fragments, so in that case nothing is
        // shown.
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            Fragment deniedDialog = fragmentManager.findFragmentByTag(TAG);
            if (deniedDialog == null) {
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state; such a transaction may be lost if the activity is later
                // restored.
                fragmentManager
                        .beginTransaction()
                        .add(PermissionDeniedDialog.newInstance(permissionHandler, prompts), TAG)
                        .commitAllowingStateLoss();
            }
        }
    }

    private static DialogFragment newInstance(PermissionHandler permissionHandler,
            PermissionPrompts prompts) {
        // The objects go into arguments rather than fields, so the framework can recreate the
        // fragment with them.
        DialogFragment dialog = new PermissionDeniedDialog();

        Bundle args = new Bundle();
        args.putParcelable(PROMPTS_KEY, prompts);
        args.putParcelable(PERMISSION_HANDLER_KEY, permissionHandler);
        dialog.setArguments(args);

        return dialog;
    }
}
