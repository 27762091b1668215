/*
 * Decodes the audio at the given Uri chunk by chunk and keeps the sample with the largest absolute
 * amplitude. start() runs synchronously: it calls preExecute(), then reads decoded samples until
 * the decoder returns -1 or cancel() sets mFinish, passing each non-empty chunk to analyzeData().
 * release() may only run once mFinish is set, and stops the decoder and closes the stream.
 */
package com.velnenor.androidapp.audiorecorder.media.analysis;

import android.content.Context;
import android.net.Uri;

import com.velnenor.androidapp.audiorecorder.shared.io.ShortArrayOutputStream;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfo;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.media.decoder.Decoder;
import com.velnenor.androidapp.audiorecorder.shared.media.decoder.DecoderFactory;

import java.io.IOException;

/**
 * Used to retrieve the maximum amplitude value that a recorded file has via
 * {@link #getMaxValue()}. Further analysis and pre-executions could be done
 * by overriding {@link #analyzeData(short[])} and {@link #preExecute()}. The file could have any of the supported
 * formats.
 */
public class MaxValueRetriever {

    protected static final int ENCODER_BUFFER_SIZE = 16384;

    private final AudioInfo mInfo;
    private final Uri mFileUri;

    private final Context mContext;

    private Decoder mDecoder;

    private ShortArrayOutputStream mOs;

    /**
     * Set by cancel() or at the end of start(); release() refuses to run while it is false.
     */
    private boolean mFinish;

    /**
     * Holds the signed sample, not its absolute value, so a file peaking at -300 returns -300.
     */
    private short mMaxValue;

    public MaxValueRetriever(Context context, AudioInfo info, Uri uri) {
        mContext = context.getApplicationContext();
        mInfo = info;
        mFileUri = uri;
        mMaxValue = 0;
    }

    // Synchronous call
    public void start() throws AudioRecorderException {
        preExecute();

        mDecoder = DecoderFactory.create(mContext, mInfo.getAudioFormat(), mFileUri, ENCODER_BUFFER_SIZE);

        int read = 0;
        try {
            mOs = new ShortArrayOutputStream();

            mDecoder.start();

            // A read of 0 keeps the loop going; only -1 or a cancel ends it.
            while (read != -1 && !mFinish) {
                read = mDecoder.read(mOs);
                if (read > 0) {
                    analyzeData(mOs.toShortArray());
                }
            }
            // Marks a normal end so that release() is allowed afterwards.
            mFinish = true;
        } catch (IllegalStateException e) {
            throw new AudioRecorderException(e);
        }
    }

    public void cancel() {
        mFinish = true;
    }

    public void release() throws AudioRecorderException {
        // Without this check the decoder could be stopped while start() is still reading from it.
        if (!mFinish) {
            throw new AudioRecorderException("You must cancel or wait the process finish before release");
        }

        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder = null;
        }

        if (mOs != null) {
            try {
                mOs.close();
                mOs = null;
            } catch (IOException e) {
                throw new AudioRecorderException(e);
            }
        }
    }

    public short getMaxValue() {
        return mMaxValue;
    }

    protected void analyzeData(short[] data) {
        int length = data.length;
        for (int i = 0; i < length; i++) {
            // Math.abs widens to int, so -32768 counts as 32768. Only a strictly larger magnitude
            // replaces the peak: with a peak of 200, -200 leaves it at 200 and -201 replaces it.
            if (Math.abs(mMaxValue) < Math.abs(data[i])) {
                mMaxValue = data[i];
            }
        }
    }

    protected void preExecute() throws AudioRecorderException {

    }
}
