/*
 * Refuses to start recording when the phone's call state is not valid. prepare runs a
 * TelephonyTimeoutCommand with a 1500 ms limit and this handler as its listener. onResult stores
 * the command's verdict, and onTimeout stores true. After execute returns, a missing or false
 * verdict records an ERROR operation with the ONGOING_CALL message and throws TelephonyException.
 * Pause, resume and release have no work.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.TelephonyException;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.TimeoutCommand;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.InitializationHandler;

/**
 * Verify incoming calls during recording.
 */
public class TelephonyInitializationHandler implements InitializationHandler,
        TimeoutCommand.OnResultListener<Boolean> {

    /**
     * Saved in prepare so that sendTelephonyError can build its operation from it.
     */
    private Entry mEntry;

    private TelephonyManager mTelephony;

    /**
     * A Boolean rather than a boolean, so null can mark that neither callback has run.
     */
    private Boolean mResult;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public void prepare(Context context, Entry entry) throws AudioRecorderException {
        mEntry = entry;
        mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        new TelephonyTimeoutCommand(context, mTelephony, 1500L, this).execute();
        // Null means neither onResult nor onTimeout ran before execute returned. That counts as a
        // failure, the same as a false result.
        if (mResult == null || !mResult) {
            sendTelephonyError();
            throw new TelephonyException("Device is in an invalid telephony status!");
        }
    }

    private void sendTelephonyError() {
        // Inserted into the operation model before the exception is thrown, so the ongoing-call
        // message outlives the failed start.
        Operation operation = Operation.fromEntry(OperationType.SAVE_FILE, mEntry);
        operation.setOperationStatus(OperationStatus.ERROR);
        operation.setMessage(OperationMessage.ONGOING_CALL);
        AuReApp.getModel().getOperationModel().insert(operation);
    }

    @Override
    public void release() throws AudioRecorderException {
    }

    @Override
    public void onPauseRecording() throws AudioRecorderException {
    }

    @Override
    public void onResumeRecording() throws AudioRecorderException {
    }

    @Override
    public void onResult(Boolean result) {
        mResult = result;
    }

    @Override
    public void onTimeout() {
        // A timeout is treated as a valid telephony status.
        mResult = true;
    }

    public static final Parcelable.Creator<TelephonyInitializationHandler> CREATOR
    = new Parcelable.Creator<TelephonyInitializationHandler>() {
        public TelephonyInitializationHandler createFromParcel(Parcel in) {
            return new TelephonyInitializationHandler(in);
        }

        public TelephonyInitializationHandler[] newArray(int size) {
            return new TelephonyInitializationHandler[size];
        }
    };

    /**
     * Nothing is parcelled; mEntry, mTelephony and mResult are set only by prepare and the
     * callbacks.
     */
    public TelephonyInitializationHandler() {
    }

    public TelephonyInitializationHandler(Parcel in) {
    }

}
