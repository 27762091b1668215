package com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager;

import android.content.Context;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

/*
 * Interface used by the audio manager for handing the recorded audio packets on, for example to
 * an encoder that writes them into the entry's file.
 */
public interface AudioPacketHandler extends Parcelable {

    // Prepares the handling of a new recording; the listener is told when the handler has
    // finished its work or wants the recording to stop.
    public void prepareRecording(Context context, AudioHandlerListener listener, Entry entry)
            throws AudioRecorderException;

    // The microphone has started (or restarted after a pause) delivering packets.
    public void onRecordingStarted() throws AudioRecorderException;

    // The microphone has been paused; no packets arrive until onRecordingStarted.
    public void onRecordingPaused() throws AudioRecorderException;

    // A packet of 16-bit PCM samples, interleaved when stereo. The array is not reused by the
    // manager, so the handler may keep it.
    public void onPacketReceived(short[] packet) throws AudioRecorderException;

    // The recording has ended; the handler finishes its work and then calls
    // AudioHandlerListener.onAudioHandlingFinish.
    public void finishRecording() throws AudioRecorderException;
}
