/*
 * Shows a non-cancellable dialog that explains why permissions are needed, lists those the
 * PermissionHandler does not yet record as allowed, and on OK hands over to
 * PermissionHandler.askPermission to ask the system. Callers go through show, which packs the
 * handler and the prompts into the fragment arguments; onCreateDialog restores them, from saved
 * state after recreation, and onSaveInstanceState writes them back.
 */
package com.velnenor.androidapp.audiorecorder.shared.permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.shared.R;
import com.velnenor.androidapp.audiorecorder.shared.view.DialogTitleFactory;

public class RequestPermissionDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String PROMPTS_KEY = "prompts";
    private static final String PERMISSION_HANDLER_KEY = "permission_handler";
    private static final String TAG = "RequestPermissionDialog";

    private PermissionPrompts mPrompts;
    private PermissionHandler mPermissionHandler;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run first, since the title below reads mPrompts.
        setParameters(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        DialogTitleFactory titleFactory = new DialogTitleFactory(mPrompts.getRequestPermissionTitle
                (getContext()));
        View title = titleFactory.createTitleView(getActivity().getLayoutInflater());

        builder.setCustomTitle(title)
               .setView(R.layout.dialog_request_permission)
               .setPositiveButton(android.R.string.ok, this)
               .setOnKeyListener(new DialogInterface.OnKeyListener() {
                   @Override
                   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                       // Consuming the back key's up event stops back from cancelling the dialog;
                       // other keys and the down event are left alone.
                       return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent
                               .ACTION_UP;
                   }
               });
        return builder.create();
    }

    /**
     * Saved state wins over arguments after recreation, because it holds the handler as written by
     * onSaveInstanceState rather than as first passed to show.
     */
    private void setParameters(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            Bundle args = getArguments();
            mPrompts = args.getParcelable(PROMPTS_KEY);
            mPermissionHandler = args.getParcelable(PERMISSION_HANDLER_KEY);
        } else {
            mPrompts = savedInstanceState.getParcelable(PROMPTS_KEY);
            mPermissionHandler = savedInstanceState.getParcelable(PERMISSION_HANDLER_KEY);
        }
    }

    @Override
    public void onStart() {
        // The dialog is shown in super.onStart, which inflates its layout, so the views are looked
        // up only after it.
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();
        ListView listView = (ListView) dialog.findViewById(R.id.permission_list);

        TextView permissionBody = (TextView) dialog.findViewById(R.id.permission_body);
        permissionBody.setText(mPrompts.getRequestPermissionMessage(getContext()));
        listView.setAdapter(new PermissionAdapter(getActivity(), mPermissionHandler
                .getNotGrantedPermissions()));

        // Together with the back key listener this leaves the OK button as the way the user closes
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) {
            // askPermission checks each permission again and requests only those still to be
            // asked, with request code 200.
            mPermissionHandler.askPermission(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PROMPTS_KEY, mPrompts);
        outState.putParcelable(PERMISSION_HANDLER_KEY, mPermissionHandler);
    }

    public static void show(PermissionHandler permissionHandler, PermissionPrompts prompts,
            FragmentManager fragmentManager) {

        // A null or destroyed manager is skipped silently, and a dialog already added under TAG is
        // not added twice.
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            Fragment permissionDialog = fragmentManager
                    .findFragmentByTag(TAG);
            if (permissionDialog == null) {
                // commitAllowingStateLoss does not throw when called after the activity saved its
                // state, though the dialog can then be lost on restore.
                fragmentManager
                        .beginTransaction()
                        .add(RequestPermissionDialog.newInstance(permissionHandler, prompts), TAG)
                        .commitAllowingStateLoss();
            }
        }
    }

    private static DialogFragment newInstance(PermissionHandler permissionHandler, PermissionPrompts
            prompts) {
        DialogFragment dialog = new RequestPermissionDialog();

        Bundle args = new Bundle();
        args.putParcelable(PROMPTS_KEY, prompts);
        args.putParcelable(PERMISSION_HANDLER_KEY, permissionHandler);
        dialog.setArguments(args);

        return dialog;
    }
}
