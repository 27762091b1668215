package com.velnenor.androidapp.audiorecorder.media.fx;

import android.content.Context;
import android.net.Uri;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfo;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;

/**
 * Audio effect that removes unwanted interferences from an audio file.
 * <p>
 * This effect applies a third-order high pass IIR filter for wind noise
 * reduction.
 */
public class NoiseReductionEffect extends AudioEffect {
    /**
     * Number of poles
     */
    private static final int N_POLES = 3;
    /**
     * Number of zeros
     */
    private static final int N_ZEROS = 3;

    /**
     * Digital filtering coefficients - transfer function poles
     */
    private static final double[] B = new double[]
            {0.9446013698, -2.8876354454, 2.9430115838};

    /**
     * Digital filtering coefficients - Gain
     */
    private static final double GAIN = 1.028906035;

    private final int mChannels;

    private final double[][] mIn;
    private final double[][] mOut;

    public NoiseReductionEffect(Context context, SeekableChannel destFile, AudioInfo info, Uri uri) {
        super(context, destFile, info, uri);
        mChannels = info.getChannels();
        mIn = new double[N_ZEROS + 1][mChannels];
        mOut = new double[N_POLES + 1][mChannels];
    }

    @Override
    protected void processEffect(short[] shortArray) {
        // Filter history is kept across calls, so it carries over chunk boundaries; with
        // mChannels below 1 the arrays are empty and indexing fails.
        double[][] in = mIn;
        double[][] out = mOut;
        int k = 0, j = 0;
        for (int i = 0; i < shortArray.length; i++) {
            // For stereo, interleaved samples alternate between two histories: even indexes go to
            // column 0, odd ones to 1. Any other count uses column 0 only.
            if(mChannels == 2) j = i % 2;

            in[0][j] = in[1][j];
            in[1][j] = in[2][j];
            in[2][j] = in[3][j];
            // Input is divided by GAIN so the filter output keeps its original level.
            in[3][j] = shortArray[i] / GAIN;

            out[0][j] = out[1][j];
            out[1][j] = out[2][j];
            out[2][j] = out[3][j];
            // Numerator with zeros at z = 1: x[n] - 3x[n-1] + 3x[n-2] - x[n-3].
            out[3][j] = (in[3][j] - in[0][j]) +
                    N_ZEROS * (in[1][j] - in[2][j]);
            // Feedback from the previous three outputs using the pole coefficients.
            out[3][j] = out[3][j] + (B[0] * out[0][j]) +
                    (B[1] * out[1][j]) +
                    (B[2] * out[2][j]);
            double sound = Math.round(out[3][j]);
            // Clamped to the 16-bit range so the short cast cannot wrap around.
            if (sound > 32767) {
                sound = 32767;
            } else if (sound < -32768) {
                sound = -32768;
            }
            // k always equals i, so each sample is written back in place.
            shortArray[k++] = (short) sound;
        }
    }

    @Override
    protected void preExecute() throws AudioRecorderException {
    }
}
