/*
 * Refuses to start recording while the phone is in any call state other than idle. prepare runs a
 * TelephonyTimeoutCommand with this handler as its listener: onResult stores the reported state,
 * and onTimeout stores true, so a device that never answers is treated as idle. prepare checks
 * mResult as soon as execute returns. On a false or missing result, it inserts an ONGOING_CALL
 * error operation for the entry and throws TelephonyException.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder.initialization;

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
 * Initialization handler for telephony.
 */
public class TelephonyInitializationHandler implements InitializationHandler, TimeoutCommand.OnResultListener<Boolean> {

    public static final Parcelable.Creator<TelephonyInitializationHandler> CREATOR =
            new Parcelable.Creator<TelephonyInitializationHandler>() {
                @Override
                public TelephonyInitializationHandler createFromParcel(Parcel in) {
                    return new TelephonyInitializationHandler(in);
                }

                @Override
                public TelephonyInitializationHandler[] newArray(int size) {
                    return new TelephonyInitializationHandler[size];
                }
            };

    /**
     * Kept so sendTelephonyError can build its operation from the entry being prepared.
     */
    private Entry mEntry;
    /**
     * Boxed so that no answer at all stays null, which prepare treats the same as false.
     */
    private Boolean mResult;

    /**
     * Constructor.
     */
    public TelephonyInitializationHandler() {
        // do nothing
    }

    TelephonyInitializationHandler(Parcel in) {
        // do nothing
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // do nothing
    }

    @Override
    public void prepare(Context context, Entry entry) throws AudioRecorderException {
        mEntry = entry;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        TelephonyTimeoutCommand telephonyTimeoutCommand = new TelephonyTimeoutCommand(context, telephony, 1500, this);
        telephonyTimeoutCommand.execute();

        // Example: a ringing phone gives onResult(false), so the error operation is inserted and
        // the exception thrown; a timeout gives true, so prepare returns normally.
        if (mResult == null || !mResult) {
            sendTelephonyError();
            throw new TelephonyException("Device is in an invalid telephony status!");
        }
    }

    private void sendTelephonyError() {
        // The operation is typed SAVE_FILE with ERROR status, so the user sees the failed save
        // with the ongoing-call message.
        Operation operation = Operation.fromEntry(OperationType.SAVE_FILE, mEntry);
        operation.setOperationStatus(OperationStatus.ERROR);
        operation.setMessage(OperationMessage.ONGOING_CALL);
        AuReApp.getModel().getOperationModel().insert(operation);
    }

    @Override
    public void release() throws AudioRecorderException {
        // do nothing
    }

    @Override
    public void onPauseRecording() throws AudioRecorderException {
        // do nothing
    }

    @Override
    public void onResumeRecording() throws AudioRecorderException {
        // do nothing
    }

    @Override
    public void onResult(Boolean result) {
        mResult = result;
    }

    @Override
    public void onTimeout() {
        // A timeout counts as success so that recording is not blocked when no call state is
        // reported.
        mResult = true;
    }

}
