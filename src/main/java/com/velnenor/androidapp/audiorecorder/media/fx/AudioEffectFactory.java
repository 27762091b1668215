package com.velnenor.androidapp.audiorecorder.media.fx;

import android.content.Context;
import android.net.Uri;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfo;

/**
 * This class is a factory of {@link AudioEffect}, you provide the
 * {@link EffectType} and the inputs Uri, Channel and AudioInfo.    
 * You get as return the solicited AudioEffect. 
 */
public final class AudioEffectFactory {

    private AudioEffectFactory() {
        //no-op
    }

    /**
     * Create an audio effect for the specified {@link EffectType}.
     * @param context       The context to use.
     * @param destFile      The destination file.
     * @param info          AudioInfo containing the configuration parameters for the encoded file.
     * @param uri           The Uri to decode.
     * @param effectType    The EffectType that will be applied.
     * @return              The created AudioEffect.
     */
    public static AudioEffect create(Context context, SeekableChannel destFile, AudioInfo info, Uri uri, EffectType effectType) {

        // Checked up front because switching on a null enum would throw NullPointerException.
        if(effectType == null) {
            throw new IllegalArgumentException("EffectType cannot be null.");
        }

        AudioEffect audioEffect;
        switch (effectType) {
            case WIND_FILTER:
                audioEffect = new NoiseReductionEffect(context, destFile, info, uri);
                break;
            case NORMALIZATION:
                audioEffect = new NormalizeEffect(context, destFile, info, uri);
                break;
            // Reached only if a new EffectType is added without a matching case here.
            default:
                throw new IllegalArgumentException("No effect for the specified EffectType.");
        }

        return audioEffect;
    }

    /**
     * Enumeration of effects.
     */
    public enum EffectType {
        WIND_FILTER,
        NORMALIZATION
    }
}
