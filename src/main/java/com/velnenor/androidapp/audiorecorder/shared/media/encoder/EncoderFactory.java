package com.velnenor.androidapp.audiorecorder.shared.media.encoder;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

/**
 * Factory class which creates different sample encoders based on format.
 */
public final class EncoderFactory {

    private EncoderFactory() {
    }

    /**
     * Builds the {@code Encoder} matching the given format.
     * 
     * @param context Application {@code Context}
     * @param fileChannel target file where the encoded samples will be written
     * @param channel number of audio channels
     * @param mf {@code AudioFormat}
     * @param audioInterruptLength length of audio samples recorded as buffer
     *            used as source for encoding
     * @param encoderListener used to get a notification when the encoder has
     *            encoded all data.
     * @return the encoder for the given format
     */
    public static Encoder create(Context context, SeekableChannel fileChannel,
            short channel, AudioFormat mf, int audioInterruptLength,
            Encoder.EncoderListener encoderListener) throws AudioRecorderException {

        Encoder roc;

        // Checked first because switching on a null enum would throw NullPointerException.
        if (mf == null) {
            throw new IllegalArgumentException(
                    "AudioFormat cannot be null.");
        }

        switch (mf) {
            case WAV:
                // The format's bit rate is passed as-is, and WaveEncoder takes it as its byte-rate
                // parameter.
                roc = new WaveEncoder(context, fileChannel, channel,
                        mf.sampleRate(), mf.bitsPerSample(),
                        mf.bitRatePerChannel(), encoderListener);
                break;
            case AAC128:
            case AAC32:
            case AAC64:
                // For AAC and AMR, the audio buffer length sets both the codec's maximum input
                // size and the output scratch buffer.
                roc = new AacEncoder(context, fileChannel, channel,
                        mf.sampleRate(), mf.bitsPerSample(),
                        mf.bitRatePerChannel(), audioInterruptLength,
                        encoderListener);
                break;
            case MR122:
                roc = new AmrEncoder(context, fileChannel, channel,
                        mf.sampleRate(), mf.bitsPerSample(),
                        mf.bitRatePerChannel(), audioInterruptLength,
                        encoderListener);
                break;
            default:
                // Any format not listed, including newly added ones, is rejected here.
                throw new IllegalArgumentException(
                        "No encoder for the specified AudioFormat.");
        }

        return roc;
    }
}
