/*
 * Turns finished operations from MessageLoader into user feedback. Successes post an
 * OnSuccessOperationEvent on EventBus when mNotifySuccess is set. Errors show a toast for the
 * low-space message and otherwise post an OnErrorOperationEvent carrying the provider type. Each
 * update records the newest operation timestamp it sees and queues a
 * RemoveFinishedOperationsCommand with it, and destroyLoader queues one more with a cutoff just
 * before the current time.
 */
package com.velnenor.androidapp.audiorecorder.activity.message;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.resources.OperationMessageResource;
import com.velnenor.androidapp.audiorecorder.command.RemoveFinishedOperationsCommand;
import com.velnenor.androidapp.audiorecorder.event.OnErrorOperationEvent;
import com.velnenor.androidapp.audiorecorder.event.OnSuccessOperationEvent;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.common.activity.adapter.SupportDataAdapter;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;
import com.velnenor.androidapp.common.command.CommandQueue;

import de.greenrobot.event.EventBus;

import java.text.MessageFormat;
import java.util.List;

/**
 * Class MessageAdapter.
 */

public class MessageAdapter extends SupportDataAdapter<List<Operation>> {

    /**
     * Used as the loader's update throttle in milliseconds and as the basis of the destroyLoader
     * cutoff: 500 * 2 / 5 = 200 ms.
     */
    private static final long DELAY = 500L;

    private final boolean mNotifySuccess;

    private final CommandQueue mQueue;

    /**
     * Set at each update and cleared in destroyLoader and onDestroy; the handlers read it to
     * resolve strings.
     */
    private AppCompatActivity mContext;

    /**
     * Only grows: it starts at 0 and becomes the largest operation timestamp seen across all
     * updates.
     */
    private long mTimestamp;

    public MessageAdapter(Activity activity, LoaderManager loaderManager, boolean notifySuccess) {
        super(activity, loaderManager);
        mNotifySuccess = notifySuccess;
        mTimestamp = 0;
        mQueue = new CommandQueue(activity, false, null);
    }

    @Override
    protected void update(Context context, List<Operation> data) {
        mContext = (AppCompatActivity) context;

        // A missing or finishing activity skips the batch before any timestamp is read, so no
        // remove command is queued for it.
        if (mContext == null
                || mContext.isFinishing()) {
            return;
        }

        boolean showSaveOperation = false;
        for (Operation operation : data) {

            if (operation.getTimestamp() > mTimestamp) {
                mTimestamp = operation.getTimestamp();
            }

            if (operation.getOperationStatus() == OperationStatus.SUCCESS) {
                // The flag stays true until the first successful SAVE_FILE, after which no success
                // in this batch posts an event. Example: [SAVE_FILE, SAVE_FILE] posts for the
                // first only.
                handleSuccessOperation(operation, !showSaveOperation);

                // show only one toast i.e save file operation
                // if multiple save operation then show just one
                if (operation.getOperationType() == OperationType.SAVE_FILE) {
                    showSaveOperation = true;
                }

            } else if (operation.getOperationStatus() == OperationStatus.ERROR) {
                handleErrorOperation(operation);
            }
        }

        // Queued with the newest timestamp so far; an empty batch reuses the previous value, which
        // is 0 before any operation is seen.
        mQueue.add(new RemoveFinishedOperationsCommand(mTimestamp));
    }

    private void handleSuccessOperation(Operation operation, boolean showToast) {
        if (!mNotifySuccess) {
            return;
        }

        // The entry name is wrapped in double quotes and substituted by MessageFormat for
        // placeholder {0} in the resolved message.
        String name = (String) operation.getParameters().get("entry_name");
        OperationMessageResource messageResource =
                OperationMessageResource.fromOperationResult(operation.getMessage());

        // An unrecognised result or an empty resource string produces no feedback.
        if (messageResource != null) {
            String message = mContext.getString(messageResource.getMessageResourceId());
            if (!TextUtils.isEmpty(message)) {
                if (showToast) {
                    String msg = MessageFormat.format(message, "\"" + name + "\"");
                    EventBus.getDefault().post(new OnSuccessOperationEvent(msg));
                }
            }
        }
    }

    private void handleErrorOperation(Operation operation) {
        String name = (String) operation.getParameters().get("entry_name");
        OperationMessageResource messageResource =
                OperationMessageResource.fromOperationResult(operation.getMessage());

        if (messageResource != null) {
            String message = mContext.getString(messageResource.getMessageResourceId());
            if (!TextUtils.isEmpty(message)) {
                // Low-space errors are recognised by comparing the resolved text with the
                // AURE_TOAST_LOW_SPACE string and are shown directly as a toast, without the entry
                // name and without posting an event.
                if (TextUtils.equals(message,
                        mContext.getString(R.string.AURE_TOAST_LOW_SPACE))) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                } else {
                    String msg = MessageFormat.format(message, "\"" + name + "\"");

                    EventBus.getDefault().post(
                            new OnErrorOperationEvent(msg, operation.getProviderType()));
                }
            }
        }
    }

    @Override
    public void destroyLoader() {
        super.destroyLoader();

        // The cutoff is the current time minus 200 ms.
        mQueue.add(new RemoveFinishedOperationsCommand(
                System.currentTimeMillis() - (DELAY * 2 / 5)));

        mContext = null;
    }

    @Override
    protected SupportDataLoader<List<Operation>> onCreateLoader(Context context) {
        MessageLoader loader = new MessageLoader(context);
        // Throttling limits how often reloads from content changes reach update, at most one per
        // DELAY.
        loader.setUpdateThrottle(DELAY);
        return loader;
    }

    public void onDestroy() {
        // Drops only the context reference; the command queue is left as it is.
        mContext = null;
    }
}
