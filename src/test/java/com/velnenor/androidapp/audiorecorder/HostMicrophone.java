package com.velnenor.androidapp.audiorecorder;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.function.IntUnaryOperator;

/** The host's microphone: gives the samples fed to it, then nothing. */
public final class HostMicrophone implements ShadowAudioRecord.AudioRecordSource {
    private short[] mSamples = new short[0];
    private int mPosition;
    private boolean mDrained;
    private volatile int mReads;

    /** Feeds count samples, the i-th of them sample(i); returns them. */
    public synchronized short[] feed(int count, IntUnaryOperator sample) {
        mSamples = new short[count];
        for (int i = 0; i < count; i++) {
            mSamples[i] = (short) sample.applyAsInt(i);
        }
        mPosition = 0;
        mDrained = false;
        return mSamples.clone();
    }

    @Override
    public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
        mReads++;
        synchronized (this) {
            int count = Math.min(size, mSamples.length - mPosition);
            if (count > 0) {
                System.arraycopy(mSamples, mPosition, buffer, offset, count);
                mPosition += count;
                return count;
            }
            mDrained = true;
        }
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    /** Whether every sample fed was read and handed on (the next read found none). */
    public synchronized boolean isDrained() {
        return mDrained;
    }

    public int getReads() {
        return mReads;
    }
}
