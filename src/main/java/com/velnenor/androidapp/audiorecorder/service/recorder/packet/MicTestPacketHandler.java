/*
 * Acts as a recording handler that keeps no audio: packets, start and pause events are ignored,
 * and finishing only tells the listener that handling is done. It carries no state across
 * parcelling, so a recreated instance has no listener until prepareRecording supplies one.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder.packet;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.AudioHandlerListener;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.AudioPacketHandler;

public class MicTestPacketHandler implements AudioPacketHandler {
    /**
     * Set only by prepareRecording and not written to the parcel.
     */
    private AudioHandlerListener mListener;

    public static final Parcelable.Creator<MicTestPacketHandler> CREATOR = new Parcelable.Creator<MicTestPacketHandler>() {
        public MicTestPacketHandler createFromParcel(Parcel in) {
            return new MicTestPacketHandler(in);
        }

        public MicTestPacketHandler[] newArray(int size) {
            return new MicTestPacketHandler[size];
        }
    };

    public MicTestPacketHandler() {
    }

    /**
     * Reads nothing, matching writeToParcel, which writes nothing.
     */
    public MicTestPacketHandler(Parcel parcel) {

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    @Override
    public void prepareRecording(Context applicationContext, AudioHandlerListener listener, Entry entry) throws AudioRecorderException {
        mListener = listener;
    }

    @Override
    public void onRecordingStarted() throws AudioRecorderException {

    }

    @Override
    public void onRecordingPaused() throws AudioRecorderException {

    }

    /**
     * Packets are dropped without being stored or inspected.
     */
    @Override
    public void onPacketReceived(short[] packet) throws AudioRecorderException {

    }

    @Override
    public void finishRecording() throws AudioRecorderException {
        // If prepareRecording was never called, the listener is null and finishing reports to no
        // one.
        if (mListener != null) {
            mListener.onAudioHandlingFinish();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
