/*
 * Normalizes a recording as one kind of audio processing request. The base class prepares the
 * source audio info and an output channel, then calls processAudio, which runs a normalization
 * effect over them. The effect is kept in a field so that progress queries and cancellation can
 * reach it while it runs.
 */
package com.velnenor.androidapp.audiorecorder.provider.request.edit;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.velnenor.androidapp.audiorecorder.media.fx.AudioEffect;
import com.velnenor.androidapp.audiorecorder.media.fx.AudioEffectFactory;
import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfo;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;

/**
 * Request that normalizes an audio recording.
 */
public class Normalization extends AudioProcessingRequest {
    /**
     * Null until processAudio creates it, which is why getProgress and onCancel both check for
     * null.
     */
    private AudioEffect mEffect;

    /**
     * Constructor.
     *
     * @param provider The provider to use.
     * @param entry    The entry to edit.
     */
    public Normalization(Provider provider, Entry entry) {
        super(provider, entry, OperationType.NORMALIZE);
    }

    @Override
    public int getProgress() {
        // Reports 0 before the effect exists.
        return mEffect != null ? mEffect.getProgress() : 0;
    }

    @Override
    protected void onCancel() {
        // Setting the base flag makes the base class delete the output instead of saving it once
        // processing returns.
        super.onCancel();
        if (mEffect != null) {
            mEffect.cancel();
        }
    }

    @Override
    protected boolean processAudio(@NonNull final AudioInfo info,
            @NonNull final SeekableChannel sdc,
            @NonNull final Uri sourceUri,
            final long sourceSize) {
        boolean result;
        mEffect = AudioEffectFactory.create(getContext(), sdc, info, sourceUri,
                AudioEffectFactory.EffectType.NORMALIZATION);
        try {
            // A failing start yields false. Release is tried in the finally block either way, and
            // a failure in release does not change the result.
            mEffect.start();
            result = true;
        } catch (AudioRecorderException e) {
            result = false;
        } finally {
            if (mEffect != null) {
                try {
                    mEffect.release();
                } catch (AudioRecorderException e) {
                    // Ignore
                }
            }
        }
        return result;
    }
}
