package com.velnenor.androidapp.audiorecorder.activity.dialog.mictest;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.model.OperationModel;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

/**
 * The Loader for the operation
 * and corresponding recorder status of the MicTest.
 */
public class MicTestLoader extends SupportDataLoader<MicTestLoader.MicrophoneTestInfo> {

    /**
     * The data used to see if an operation from the Extension
     * is running or if the recorder status has changed.
     */
    public class MicrophoneTestInfo {
        /**
         * The Status of the Recorder.
         */
        public final RecorderStatus recorderStatus;

        /**
         * The Operation that's currently running, if any.
         * In this case it shouldn't be anything else than
         * the EXTENSION_RUNNING operation.
         */
        public final Operation extensionOperation;

        /**
         * Creates a new instance of MicrophoneTestInfo.
         * @param recorderStatus the current status of the Recorder.
         * @param extensionOperation the current Extension operation, if any, running in AuRe.
         */
        public MicrophoneTestInfo(RecorderStatus recorderStatus, Operation extensionOperation) {
            this.recorderStatus = recorderStatus;
            this.extensionOperation = extensionOperation;
        }
    }

    /**
     * Creates a new loader.
     *
     * @param context the current context.
     */
    public MicTestLoader(Context context) {
        super(context);
    }

    @Override
    protected MicrophoneTestInfo loadData() {
        // Loads run on a worker thread; naming it after the loader helps in thread dumps.
        Thread.currentThread().setName(this.getClass().getName());

        AuReModel model = AuReApp.getModel();
        OperationModel operationModel = model.getOperationModel();

        RecorderStatus status = model.getRecorderModel().getRecorderInfo().getStatus();
        Operation operation;

        // Only the first EXTENSION_RUNNING row is used; a null cursor or no rows yields no
        // operation.
        Cursor cursor = operationModel.getOperations(OperationType.EXTENSION_RUNNING);
        if (cursor != null) {
            try {
                operation = cursor.moveToFirst() ? operationModel.fromCursor(cursor) : null;
            } finally {
                // This null check inside try can never fail, since cursor was checked before.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            operation = null;
        }

        return new MicrophoneTestInfo(status, operation);
    }

    @Override
    protected void registerContentObserver(MicrophoneTestInfo data, ContentObserver observer) {
        ContentResolver cr = getContext().getApplicationContext().getContentResolver();
        AuReModel model = AuReApp.getModel();

        // Both the recorder and operation URIs are observed, without descendants, so either change
        // reloads the data.
        cr.registerContentObserver(model.getRecorderModel().getUri(), false, observer);
        cr.registerContentObserver(model.getOperationModel().getUri(), false, observer);
    }

    @Override
    public void release(MicrophoneTestInfo data) {
        // Do nothing
    }
}
