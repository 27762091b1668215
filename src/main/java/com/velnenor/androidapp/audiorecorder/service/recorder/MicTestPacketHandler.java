/*
 * Acts as the packet handler during a microphone test. It keeps the listener given at preparation
 * and drops every audio packet it receives. When recording finishes, it tells the listener at once
 * that audio handling is done, since there is nothing to encode or save.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.AudioHandlerListener;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.AudioPacketHandler;

/**
 * Records audio samples without storing to fulfill the microphone test.
 */
public class MicTestPacketHandler implements AudioPacketHandler {

    private AudioHandlerListener mListener;

    @Override
    public void prepareRecording(Context context, AudioHandlerListener listener, Entry entry)
            throws AudioRecorderException {
        // Kept only so finishRecording can report completion; without a prepare call it stays null
        // and finishRecording signals nothing.
        mListener = listener;
    }

    @Override
    public void onRecordingStarted() throws AudioRecorderException {
    }

    @Override
    public void onRecordingPaused() throws AudioRecorderException {
    }

    /**
     * Packets are discarded; nothing is buffered or written.
     */
    @Override
    public void onPacketReceived(short[] pkg) throws AudioRecorderException {
    }

    @Override
    public void finishRecording() throws AudioRecorderException {
        if (mListener != null) {
            mListener.onAudioHandlingFinish();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<MicTestPacketHandler> CREATOR
    = new Parcelable.Creator<MicTestPacketHandler>() {
        public MicTestPacketHandler createFromParcel(Parcel in) {
            return new MicTestPacketHandler(in);
        }

        public MicTestPacketHandler[] newArray(int size) {
            return new MicTestPacketHandler[size];
        }
    };

    /**
     * The listener is not parcelled, so a rebuilt handler needs prepareRecording again before it
     * can report.
     */
    public MicTestPacketHandler() {
    }

    public MicTestPacketHandler(Parcel in) {
    }

}
