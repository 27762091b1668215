package com.velnenor.androidapp.audiorecorder.provider.request.edit;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.velnenor.androidapp.audiorecorder.media.CropProcessing;
import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfo;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;

/**
 * Request that crops an audio recording.
 */
public class CropAudio extends AudioProcessingRequest {
    /**
     * Seconds removed from the start and end of the recording, also stored as operation parameters
     * "start" and "end".
     */
    private final double mDeltaStart;
    private final double mDeltaEnd;

    /**
     * Constructor.
     *
     * @param provider The provider to use.
     * @param entry    The entry to edit.
     * @param deltaB   Number of seconds to crop from beginning
     * @param deltaE   Number of seconds to crop from end
     */
    public CropAudio(Provider provider, Entry entry, double deltaB,
            double deltaE) {
        super(provider, entry, OperationType.CROP_FILE);
        mDeltaStart = deltaB;
        mDeltaEnd = deltaE;
        getOperation().addParameter("start", deltaB);
        getOperation().addParameter("end", deltaE);
    }

    @Override
    protected boolean processAudio(@NonNull final AudioInfo info,
            @NonNull final SeekableChannel sdc,
            @NonNull final Uri sourceUri,
            final long sourceSize) {
        // The application context is used so the crop does not hold on to a shorter-lived context.
        Context context = getContext().getApplicationContext();
        try {
            CropProcessing crop = new CropProcessing(context, sdc, info,
                    sourceUri);
            crop.crop(mDeltaStart, mDeltaEnd);
            // Success is reported only when crop returns without an AudioRecorderException.
            return true;
        } catch (AudioRecorderException e) {
            return false;
        }
    }
}
