/*
 * Maps an audio format to the recovery implementation that rewrites its file header; only WAV has
 * one.
 */
package com.velnenor.androidapp.audiorecorder.shared.media.recover;

import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

/**
 * Factory to create different types of recover classes.
 */
public final class RecoverFactory {

    private RecoverFactory() {

    }

    public static Recover create(AudioFormat format) {
        if (format != null) {
            switch (format) {
                case WAV:
                    return new WaveRecover();
                default:
                    break;
            }
        }
        // A null format or any format other than WAV yields null, so callers must check the result
        // before calling prepare.
        return null;
    }

}
