/*
 * startActivity packs the handler, the prompts and the commands into the Intent extras. onCreate
 * reads them back, from the Intent on a first start or from the saved state after a re-creation,
 * and onSaveInstanceState writes the same three keys again. checkPermissions is the single
 * decision point: it runs on the first creation and after every permission result, and it either
 * shows a dialog or starts the commands and finishes. The handler carries the state between these
 * calls: it reports what is missing and what was refused, and it receives the answers before each
 * new check.
 */
package com.velnenor.androidapp.audiorecorder.shared.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * A screen without content of its own that runs the runtime permission flow for a set of
 * commands, so the flow can be started from any {@link Context}, a service included.
 * <p>
 * If every required permission is granted the commands start at once. Otherwise the user is
 * asked through {@link RequestPermissionDialog}, or told through {@link PermissionDeniedDialog}
 * when a permission was refused; the commands start only when the user grants everything. The
 * activity finishes when the flow ends.
 */
public class PermissionActivity extends FragmentActivity {

    /**
     * These keys serve both the Intent extras and the saved state, so onCreate reads either source
     * the same way.
     */
    private static final String PERMISSION_HANDLER_KEY = "permission_handler";
    private static final String PROMPTS_KEY = "prompts";
    private static final String COMMANDS_KEY = "commands";

    private PermissionHandler mPermissionHandler;
    /**
     * Passed on unchanged to the dialogs; this class never reads the texts itself.
     */
    private PermissionPrompts mPrompts;
    /**
     * Null when the extras held no commands array; startCommands then does nothing.
     */
    private Parcelable[] mCommands;

    /**
     * Starts the permission flow for the given commands.
     *
     * @param context            The context to start the activity from; outside an activity it
     *                           is started as a new task.
     * @param permissionHandler  The handler holding the required permissions.
     * @param prompts            The texts to show the user.
     * @param permissionCommands The commands to start once the permissions are granted.
     */
    public static void startActivity(Context context, PermissionHandler permissionHandler,
            PermissionPrompts prompts, PermissionCommand... permissionCommands) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PERMISSION_HANDLER_KEY, permissionHandler);
        intent.putExtra(PROMPTS_KEY, prompts);
        intent.putExtra(COMMANDS_KEY, permissionCommands);
        // Starting an activity from a service or application context needs FLAG_ACTIVITY_NEW_TASK;
        // an Activity context keeps the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The commands are the app's own classes, so its class loader must read them.
        Bundle source;
        if (savedInstanceState == null) {
            // Set on the Intent before getExtras, so the bundle handed back is read with the app's
            // loader.
            getIntent().setExtrasClassLoader(getClassLoader());
            source = getIntent().getExtras();
        } else {
            source = savedInstanceState;
        }
        // Set again on whichever bundle was chosen, since the saved state needs the same loader.
        source.setClassLoader(getClassLoader());
        mPermissionHandler = source.getParcelable(PERMISSION_HANDLER_KEY);
        mPrompts = source.getParcelable(PROMPTS_KEY);
        // getParcelableArray returns a Parcelable[] even though PermissionCommand objects were
        // stored, hence the casts in startCommands.
        mCommands = source.getParcelableArray(COMMANDS_KEY);

        // On a re-creation the dialog that was shown is restored by the fragment manager.
        if (savedInstanceState == null) {
            // The guard makes the check run once per flow rather than on every re-creation.
            checkPermissions();
        }
    }

    /**
     * Runs the commands if nothing is missing, else shows the dialog that fits. A refused
     * permission wins over one still to be asked, as in the application's own check.
     */
    private void checkPermissions() {
        List<String> permissionsToBeAsked = mPermissionHandler.checkPermissions(this);
        List<PermissionInfo> permissionsDenied = mPermissionHandler.getDeniedPermissionInfo();
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (!permissionsDenied.isEmpty()) {
            PermissionDeniedDialog.show(mPermissionHandler, mPrompts, fragmentManager);
        } else if (!permissionsToBeAsked.isEmpty()) {
            RequestPermissionDialog.show(mPermissionHandler, mPrompts, fragmentManager);
        } else {
            // Reached only when both lists are empty; finish() follows so this screen without
            // content does not stay on top.
            startCommands();
            finish();
        }
    }

    /**
     * Starts the commands in the order given.
     */
    private void startCommands() {
        if (mCommands != null) {
            // Started in array order. A background command is queued on the shared single thread,
            // and any other command runs here on the main thread before the next one starts.
            for (Parcelable command : mCommands) {
                ((PermissionCommand) command).start();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is passed through unchanged; any matching of it to a request is left to the
        // handler.
        mPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer is now stored, so the check either starts the commands or shows why not.
        checkPermissions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys as the Intent extras, so a re-created activity is read exactly
        // like a new one.
        outState.putParcelable(PERMISSION_HANDLER_KEY, mPermissionHandler);
        outState.putParcelable(PROMPTS_KEY, mPrompts);
        outState.putParcelableArray(COMMANDS_KEY, mCommands);
    }
}
