/*
 * Watches a recording's space budget on a fixed tick. Each tick adds five seconds to the elapsed
 * time, asks the listener for free bytes, and calls onLowSpace when free space is at or under the
 * minimum or when the estimated recorded size reaches the maximum file size. start and stop only
 * forward to the Updater made in the constructor.
 */
package com.velnenor.androidapp.audiorecorder.shared.media;

import com.velnenor.androidapp.audiorecorder.shared.handler.Updater;

public class RemainingSpaceHandler implements Updater.OnTickListener {

    private static final long DELAY = 5000;
    private static final int BYTE_SIZE_IN_BITS = 8;

    private final long mMaxFileSize;
    private final int mBitratePerChannel;
    private final short mChannels;
    private final long mMinFreeSpace;
    private final SpaceListener mListener;

    private Updater mUpdater;

    /**
     * Seconds counted so far, grown by DELAY / 1000 = 5 per tick rather than read from a clock.
     */
    private long mElapsedTime;


    public RemainingSpaceHandler(final long maxFileSize,
                                 final int bitrates,
                                 final short channels,
                                 final long minFreeSpace,
                                 final SpaceListener listener) {

        mMaxFileSize = maxFileSize;
        mMinFreeSpace = minFreeSpace;
        mBitratePerChannel = bitrates;
        mChannels = channels;

        // A null listener throws here, before the Updater is created.
        if (listener == null) {
            throw new IllegalArgumentException("The listener must be not null");
        }
        mListener = listener;

        mElapsedTime = 0;
        mUpdater = new Updater(this, DELAY);
    }

    public void start() {
        if (mUpdater != null) {
            mUpdater.start();
        }
    }

    public void stop() {
        if (mUpdater != null) {
            mUpdater.stop();
        }
    }

    @Override
    public void onTick() {
        Thread.currentThread().setName(getClass().getName());
        mElapsedTime += (DELAY / 1000L);
        final long freeSpace = mListener.getFreeSpace();
        // Free space is checked first; a max file size of -1 or lower skips the size check.
        if (freeSpace <= mMinFreeSpace) {
            mListener.onLowSpace();
        } else if (mMaxFileSize > -1) {
            long maxFileSize = toSizeInBits(mMaxFileSize);
            // Example: a max of 1,000,000 bytes is 8,000,000 bits; 64000 per channel with 2
            // channels adds 128000 a second, so at 65 seconds (13 ticks) 8,320,000 reaches the
            // limit.
            long expectedSize = mElapsedTime * mBitratePerChannel * mChannels;
            if (expectedSize >= maxFileSize) {
                mListener.onLowSpace();
            }
        }
    }

    @Override
    public void onUiTick() {
        // Not needed
    }

    private long toSizeInBits(final long size) {
        return size * BYTE_SIZE_IN_BITS;
    }

    public interface SpaceListener {

        /**
         * Called when the recording should stop or cancel.
         */
        void onLowSpace();

        /**
         * Get the free space in bytes.
         *
         * @return the free space in bytes.
         */
        long getFreeSpace();
    }
}
