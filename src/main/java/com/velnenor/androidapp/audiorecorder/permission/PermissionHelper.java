/*
 * Runs commands only once the app's required runtime permissions are granted. One
 * PermissionHandler, which holds the permissions registered through addPermission, and one
 * PermissionPrompts with the dialog texts are built once and passed together to PermissionActivity
 * and to both dialogs. Callers register permissions first, then call checkPermissionAndExecute,
 * and forward the system's permission results to updatePermissionResult. The Context overload
 * hands the whole flow to PermissionActivity. The FragmentActivity overload classifies the state
 * itself, then either runs the commands or optionally shows a dialog.
 */
package com.velnenor.androidapp.audiorecorder.permission;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionActivity;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionCommand;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionDeniedDialog;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionHandler;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionInfo;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionPrompts;
import com.velnenor.androidapp.audiorecorder.shared.permission.RequestPermissionDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Collects every permission added through addPermission and receives the request results, so
     * its state is only current after updatePermissionResult has been called.
     */
    private final PermissionHandler mPermissionHandler;

    private final PermissionPrompts mPermissionPrompts;

    public PermissionHelper() {
        mPermissionHandler = new PermissionHandler();
        // The prompts hold only string resource ids, so they are built once here and reused for
        // every check.
        mPermissionPrompts = createPermissionPrompts();
    }

    public PermissionHandler getPermissionHandler() {
        return mPermissionHandler;
    }

    public PermissionPrompts getPermissionPrompts() {
        return mPermissionPrompts;
    }

    public void checkPermissionAndExecute(final Context context, final PermissionCommand... permissionCommands) {

        // Runtime permissions exist only from API 23, where PermissionActivity takes over both
        // checking and running the commands.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionActivity.startActivity(context,
                    mPermissionHandler,
                    mPermissionPrompts,
                    permissionCommands);
        }
        else { // Permission is not required before API 23.
            // Commands start synchronously, in the order they were passed.
            for (PermissionCommand permissionCommand : permissionCommands) {
                permissionCommand.start();
            }
        }
    }

    /**
     * With showDialog false this is a silent check: any state other than GRANTED runs nothing and
     * shows nothing.
     */
    public void checkPermissionAndExecute(final FragmentActivity fragmentActivity, boolean showDialog, final PermissionCommand... permissionCommands) {

        // Below API 23 this is always GRANTED, so the commands run at once.
        PermissionState state = checkPermissions(fragmentActivity);
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();

        switch (state) {
            case GRANTED:
                // The varargs array is null only if a caller passes an explicit null, which then
                // runs nothing.
                if (permissionCommands != null) {
                    for (PermissionCommand permissionCommand : permissionCommands) {
                        permissionCommand.start();
                    }
                }
                break;

            case NOT_GRANTED:
                if (showDialog) {
                    PermissionDeniedDialog.show(mPermissionHandler, mPermissionPrompts, fragmentManager);
                }
                break;

            case PENDING:
                if (showDialog) {
                    RequestPermissionDialog.show(mPermissionHandler, mPermissionPrompts, fragmentManager);
                }
                break;
        }
    }

    private PermissionState checkPermissions(FragmentActivity fragmentActivity) {
        // Starts as GRANTED, so a device below API 23 or a handler with nothing outstanding lets
        // the commands run.
        PermissionState state = PermissionState.GRANTED;

        if (Build.VERSION.SDK_INT >= 23) {
            // Copies the permissions the handler reports as still needing a grant.
            List<String> permissionsToBeGranted = new ArrayList<String>(
                    mPermissionHandler.checkPermissions(fragmentActivity));

            List<PermissionInfo> permissionsDenied = mPermissionHandler.getDeniedPermissionInfo();
            // Denial is tested before pending permissions. With one denied and two pending the
            // result is NOT_GRANTED, so the denied dialog is shown rather than the request dialog.
            if (permissionsDenied.size() > 0) {
                state = PermissionState.NOT_GRANTED;
            } else if (permissionsToBeGranted.size() > 0) {
                state = PermissionState.PENDING;
            }
        }

        return state;
    }

    /**
     * Forward the arguments of the activity's permission result callback here unchanged; the two
     * arrays are parallel, one result per permission name.
     */
    public void updatePermissionResult(int requestCode, @NonNull String[] permissions,
                                       @NonNull int[] results) {
        mPermissionHandler.onRequestPermissionsResult(requestCode, permissions, results);
    }

    /**
     * Register each permission before calling checkPermissionAndExecute, or it is not part of the
     * check.
     */
    public void addPermission(String permissionName, @StringRes int permissionDescriptionId) {
        PermissionInfo permissionInfo = new PermissionInfo();
        permissionInfo.setName(permissionName);
        permissionInfo.setDescription(permissionDescriptionId);
        mPermissionHandler.addRequiredPermission(permissionInfo);
    }

    private PermissionPrompts createPermissionPrompts() {
        PermissionPrompts prompts = new PermissionPrompts();
        prompts.setApplicationName(R.string.AURE_APP_NAME);
        prompts.setPermissionDeniedTitle(R.string.AURE_DIALOG_TITLE_ERROR_PERMISSION);
        prompts.setContinueButton(R.string.AURE_DIALOG_BUTTON_CONTINUE_ERROR_PERMISSION);
        prompts.setPermissionDeniedMessage(R.string.AURE_DIALOG_BODY1_ERROR_PERMISSION);
        prompts.setPermissionDeniedGoToSettings(R.string.AURE_DIALOG_BODY2_ERROR_PERMISSION);
        prompts.setRequestPermissionTitle(R.string.AURE_DIALOG_TITLE_ASK_PERMISSION);
        prompts.setRequestPermissionMessage(R.string.AURE_DIALOG_BODY_ASK_PERMISSION);
        return prompts;
    }

    /**
     * PENDING means no permission is denied but at least one still needs a grant.
     */
    private enum PermissionState {
        GRANTED,
        NOT_GRANTED,
        PENDING
    }
}
