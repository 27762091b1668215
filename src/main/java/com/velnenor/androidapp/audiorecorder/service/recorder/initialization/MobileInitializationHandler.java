/*
 * Probes whether the microphone can really be opened by briefly starting a MediaRecorder that
 * writes to /dev/null, and throws if any step fails. Once created, the probe recorder is reset and
 * released whatever happens, so nothing is held after prepare returns and the pause, resume and
 * release hooks have nothing to undo. Holds no state and writes nothing to a Parcel.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder.initialization;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.InitializationHandler;

/**
 * Initialization handler for mobile devices.
 */
public class MobileInitializationHandler implements InitializationHandler {

    public static final Parcelable.Creator<MobileInitializationHandler> CREATOR =
            new Parcelable.Creator<MobileInitializationHandler>() {
                @Override
                public MobileInitializationHandler createFromParcel(Parcel in) {
                    return new MobileInitializationHandler(in);
                }

                @Override
                public MobileInitializationHandler[] newArray(int size) {
                    return new MobileInitializationHandler[size];
                }
            };

    private static final int RECORDER_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;

    /**
     * Constructor.
     */
    public MobileInitializationHandler() {
        // do nothing
    }

    public MobileInitializationHandler(Parcel in) {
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

    @SuppressWarnings("deprecation")
    @Override
    public void prepare(Context context, Entry entry) throws AudioRecorderException {
        MediaRecorder recorder = new MediaRecorder();
        // Becomes true only after start succeeds; an exception from any earlier step leaves it
        // false.
        boolean result = false;
        try {
            // MediaRecorder requires this order of source, format, encoder, output file, prepare
            // and start, and throws IllegalStateException if it is broken.
            recorder.setAudioSource(RECORDER_AUDIO_SOURCE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            // Sending output to /dev/null lets the probe run without leaving a file behind.
            recorder.setOutputFile("/dev/null");
            recorder.prepare();
            recorder.start();
            result = true;
        } catch (Exception e) {
            // do nothing
        } finally {
            try {
                // reset can throw after a failed setup, so it has its own catch, and the inner
                // finally still calls release to free the recorder's native resources.
                recorder.reset();
            } catch (Exception e) {
                // do nothing
            } finally {
                recorder.release();
            }
        }
        if (!result) {
            throw new AudioRecorderException("Microphone is not available.");
        }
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
}
