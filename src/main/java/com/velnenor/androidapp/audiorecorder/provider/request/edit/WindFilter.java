/*
 * Applies a wind filter to a recording as an audio processing request. The base class hands
 * processAudio the source info, source URI and output channel, and the method runs the filter
 * effect through start and release. The effect lives in a field so that progress polling and
 * cancellation can forward to it during processing.
 */
package com.velnenor.androidapp.audiorecorder.provider.request.edit;

import android.net.Uri;
import android.support.annotation.IntRange;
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
 * Request that applies a wind filter to an audio recording.
 */
public class WindFilter extends AudioProcessingRequest {
    /**
     * Set by processAudio; stays null until then, so the readers below guard against null.
     */
    private AudioEffect mEffect;

    /**
     * Constructor.
     *
     * @param provider The provider to use.
     * @param entry    The entry to edit.
     */
    public WindFilter(Provider provider, Entry entry) {
        super(provider, entry, OperationType.WIND_FILTER);
    }

    /**
     * Progress is declared as a percentage from 0 to 100, and is 0 until the effect has been
     * created.
     */
    @Override
    @IntRange(from = 0L, to = 100L)
    public int getProgress() {
        return mEffect != null ? mEffect.getProgress() : 0;
    }

    @Override
    protected void onCancel() {
        // The base flag decides whether the output is deleted rather than saved after processing.
        // Cancelling the effect as well lets it react while it is still running.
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
                AudioEffectFactory.EffectType.WIND_FILTER);
        try {
            // The result is true only if start returns normally. The effect is released in every
            // case, and any error from release is ignored.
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
