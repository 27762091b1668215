package com.velnenor.androidapp.audiorecorder.media.fx;

import android.content.Context;
import android.net.Uri;

import com.velnenor.androidapp.audiorecorder.media.analysis.MaxValueRetriever;
import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfo;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;

/**
 * Audio effect that normalizes a recorded file with a max difference                     <br>
 * of {@value #MAXIMUM_DIFERENCE}dB between the lowest and the highest value
 * and a maximum of {@value #MAXIMUM_DB}dB on the amplitude of the signals that are
 * normalized.
 * <p>
 * This uses {@link MaxValueRetriever} to get the maximum value of the original
 * file.
 */
public class NormalizeEffect extends AudioEffect{
    /**
     * Maximum {@value #MAXIMUM_DB}dB on the amplitude of the signals that
     * are normalized.
     */
    private static final float MAXIMUM_DB = -3.0f;
    /**
     * The maximum difference between the lowest and the highest value.
     */
    private static final float MAXIMUM_DIFERENCE = 40.0f;

	private float mMaxValue;

	private MaxValueRetriever mMaxValueRetriever;

    public NormalizeEffect(Context context, SeekableChannel destFile, AudioInfo info, Uri uri) {
        super(context, destFile, info, uri);
		mMaxValueRetriever = new MaxValueRetriever(context, info, uri);
    }

	@Override
	protected void preExecute() throws AudioRecorderException {
		// A separate decoding pass over the whole file, run synchronously before encoding begins.
		mMaxValueRetriever.start();
		mMaxValue = mMaxValueRetriever.getMaxValue();
		// Released and cleared so cancel() no longer forwards to a finished retriever.
		mMaxValueRetriever.release();
		mMaxValueRetriever = null;
	}

    @Override
    protected void processEffect(short[] shortArray) {
        int length = shortArray.length;
        for (int i = 0; i < length; i++) {
            // A sample of 0 gives -Infinity dB.
            double actualDb = 20 * Math.log10(Math.abs(shortArray[i]) / (double) Short.MAX_VALUE);

            boolean isPos = shortArray[i] >= 0 ? true : false;

            // Scales so the file's peak maps to full scale, e.g. 16384 with a peak of 8192 gives
            // 32767. A peak of 0 makes this NaN or Infinity.
            double estAbs = Math.abs(shortArray[i] / mMaxValue * Short.MAX_VALUE);
            double estDb = 20 * Math.log10(estAbs / (double)Short.MAX_VALUE);

            // Limits the result to -3 dB, about 0.708 of full scale, i.e. 23197.
            double newDb = estDb > MAXIMUM_DB ? MAXIMUM_DB : estDb;

            // Limits the boost to 40 dB, a factor of 100, over the original level.
            if (newDb - actualDb > MAXIMUM_DIFERENCE) {
                newDb = actualDb + MAXIMUM_DIFERENCE;
            }

            if (isPos) {
                shortArray[i] = (short) (Math.pow(10, newDb / 20) * Short.MAX_VALUE);
            } else {
                // Negative samples are rebuilt from Short.MIN_VALUE to keep their sign.
                shortArray[i] = (short) (Math.pow(10, newDb / 20) * Short.MIN_VALUE);
            }
        }
    }

	@Override
	public void cancel() {
		super.cancel();
		// While preExecute() runs, the retriever's loop must also be stopped, or start() would not
		// return.
		if (mMaxValueRetriever != null) {
			mMaxValueRetriever.cancel();
		}
	}
}
