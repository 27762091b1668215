/*
 * Lets a command object travel as a Parcelable extra of an Intent and be run by the component that
 * receives it. The subclass supplies the target through createIntent and the work through
 * execute(Context). getIntent packs the command under one extra key, and start sends it with
 * startService. The receiving side hands the intent to executeFromIntent, which unpacks and runs
 * it.
 */
package com.velnenor.androidapp.common.command;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.velnenor.androidapp.common.Log;

/**
 * A {@link Command} that travels to a service inside an {@link Intent}.
 *
 * The sender calls {@link #start(Context)}, or puts {@link #getIntent(Context)} in a
 * PendingIntent; the service receiving the intent calls
 * {@link #executeFromIntent(Context, Intent)}, which runs {@link #execute(Context)} with the
 * service as context. Subclasses are {@link Parcelable} with a CREATOR, so that the command
 * survives the trip through the system.
 */
public abstract class IntentCommand extends Command implements Parcelable {

    /**
     * The single extra key used on both sides: getIntent writes it and executeFromIntent reads it.
     */
    private static final String EXTRA_COMMAND =
            "com.velnenor.androidapp.common.command.extra.COMMAND";

    /**
     * Sends this command to its service.
     *
     * @param context the sending context
     */
    public void start(Context context) {
        context.startService(getIntent(context));
    }

    /**
     * Builds the intent that carries this command to its service.
     *
     * The action is the command's class name unless {@link #createIntent(Context)} set one, so
     * intents of different commands for the same service are told apart (also as PendingIntents).
     *
     * @param context the sending context
     * @return the intent
     */
    public Intent getIntent(Context context) {
        Intent intent = createIntent(context);
        if (intent.getAction() == null) {
            // Intent.filterEquals compares actions but not extras, so without a distinct action
            // two commands for the same service would match and share one PendingIntent.
            intent.setAction(getClass().getName());
        }
        intent.putExtra(EXTRA_COMMAND, this);
        return intent;
    }

    /**
     * Runs the command an intent carries; intents without a command are ignored.
     *
     * @param context the context the command runs with, normally the receiving service
     * @param intent  the intent built by {@link #getIntent(Context)}
     */
    public static void executeFromIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The framework class loader cannot find the app's command classes.
        intent.setExtrasClassLoader(IntentCommand.class.getClassLoader());
        Parcelable extra = intent.getParcelableExtra(EXTRA_COMMAND);
        // The instanceof check also rejects a missing extra, since getParcelableExtra yields null
        // then.
        if (extra instanceof IntentCommand) {
            ((IntentCommand) extra).execute(context);
        } else {
            Log.get().e("No command in " + intent);
        }
    }

    /**
     * Creates the intent addressed to the service that runs this command.
     *
     * @param context the sending context
     * @return the intent, without the command
     */
    protected abstract Intent createIntent(Context context);

    /**
     * Runs the command in the receiving service.
     *
     * @param context the receiving service
     */
    @Override
    protected abstract void execute(Context context);

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }
}
