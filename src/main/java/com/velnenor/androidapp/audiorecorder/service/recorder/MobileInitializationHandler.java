/*
 * Probes whether the microphone can be opened by briefly starting a MediaRecorder on it. The
 * output goes to /dev/null, so nothing is kept. Any exception during setup or start marks the
 * probe as failed. The recorder is then stopped and released in every case, and a failure surfaces
 * as AudioRecorderException from prepare.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.InitializationHandler;

import java.io.IOException;

/**
 * Verify the use of the microphone during recording.
 */
public class MobileInitializationHandler implements InitializationHandler {

    private static final int RECORDER_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public void prepare(Context context, Entry entry) throws AudioRecorderException {
        boolean initOk = true;
        MediaRecorder recorder = new MediaRecorder();

        try {
             // Setter order follows what MediaRecorder requires: source, output format, encoder,
             // output file, then prepare and start.
             recorder.setAudioSource(RECORDER_AUDIO_SOURCE);
             recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
             recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
             // /dev/null discards the encoded output, so the probe leaves no file behind.
             recorder.setOutputFile("/dev/null");
             recorder.prepare();
             recorder.start();
        } catch (IllegalStateException e) {
            initOk = false;
        } catch (IOException e) {
            initOk = false;
        } catch (Exception e) {
            // The catch-all also takes runtime exceptions other than IllegalStateException, so
            // every setup failure ends in the same result.
            initOk = false;
        }

        try {
            recorder.stop();
        } catch (Exception ignore) {
            // If something went wrong already we expect an exception thrown.
        } finally {
            // Releasing in finally frees the recorder whether or not stop succeeded, so a failed
            // probe does not keep the microphone held.
            recorder.release();
        }

        if (!initOk) {
            throw new AudioRecorderException("Microphone is not available.");
        }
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

    public static final Parcelable.Creator<MobileInitializationHandler> CREATOR
    = new Parcelable.Creator<MobileInitializationHandler>() {
        public MobileInitializationHandler createFromParcel(Parcel in) {
            return new MobileInitializationHandler(in);
        }

        public MobileInitializationHandler[] newArray(int size) {
            return new MobileInitializationHandler[size];
        }
    };

    /**
     * Holds no state, so parcelling writes nothing.
     */
    public MobileInitializationHandler() {
    }

    public MobileInitializationHandler(Parcel in) {
    }
}
