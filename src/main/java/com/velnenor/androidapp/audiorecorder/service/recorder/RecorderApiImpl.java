/*
 * Supplies the two hooks that RecorderApi leaves open. One builds a recorder manager for a given
 * microphone provider through RecorderManagerFactory, and the other builds a new recording entry
 * through RecordingEntryFactory using the stored context.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.RecorderApi;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.RecorderManager;

public class RecorderApiImpl extends RecorderApi {
    /**
     * Kept because the entry factory needs a context to reach the audio service, string resources
     * and app settings for each new recording.
     */
    private final Context mContext;

    public RecorderApiImpl(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected RecorderManager getRecorderManager(MicrophoneProvider microphoneProvider, long id) {
        return RecorderManagerFactory.getRecorderManager(microphoneProvider, id);
    }

    @Override
    protected Entry getNewRecordingEntry(AudioFormat format, short channels) {
        return RecordingEntryFactory.newInstance(mContext, format, channels);
    }
}
