/*
 * Builds and locates the 7-byte ADTS headers that frame AAC audio. An instance holds the profile,
 * the sampling-frequency index and the channel configuration taken from the two nested enums, and
 * fill packs these together with a frame length into a caller's buffer. findNextFrameOffset scans
 * a pushback stream for a sync pattern within a bounded window. The enums turn sample rates and
 * channel counts into header values through SparseArray lookups that are built once in static
 * initialisers.
 */
package com.velnenor.androidapp.audiorecorder.shared.media;

import android.util.SparseArray;

import java.io.IOException;
import java.io.PushbackInputStream;

public class AdtsHeader {
    public static final int HEADER_SIZE = 7;
    /**
     * Upper bound on how many bytes the sync search reads before giving up.
     */
    private static final int MAXIMUM_FRAME_SIZE = 751;

    private final int mProfileLevel;
    private final int mSamplingFrequencyIndex;
    private final int mChannelConfig;

    public AdtsHeader(int profileLevel, SamplingFrequency samplingFrequency,
                      ChannelConfiguration channelConfiguration) {
        mProfileLevel = profileLevel;
        mSamplingFrequencyIndex = samplingFrequency.index();
        mChannelConfig = channelConfiguration.config();
    }

    /**
     * Returns how many bytes were read before the 0xFF that starts a sync. It returns 0 when no
     * sync turns up within MAXIMUM_FRAME_SIZE bytes, and also when the very first byte starts one.
     * At end of stream read gives -1, so the loop runs the counter down and returns 0.
     */
    public static int findNextFrameOffset(final PushbackInputStream input) throws IOException {
        int offset = 0;
        int headerByte;
        boolean nextFrame = false;
        int remainingFrameSize = MAXIMUM_FRAME_SIZE;
        do {
            headerByte = input.read();
            remainingFrameSize--;
            // 0xFF holds the first eight bits of the 12-bit ADTS sync word.
            if (headerByte == 255) {
                int nextHeaderByte = input.read();
                // The top nibble of the following byte must be all ones to complete the sync.
                if (((nextHeaderByte >> 4) & 0xf) == 15) {
                    // The 0xFF starts the frame, so it is given back to the count and the offset
                    // ends just before it.
                    remainingFrameSize++;
                    nextFrame = true;
                }
                // The following byte is always pushed back, so it is checked again as a possible
                // 0xFF start; the 0xFF itself stays consumed.
                input.unread(nextHeaderByte);
            }
        } while (!nextFrame && remainingFrameSize > 0);
        if (nextFrame) {
            // Example: if the sync 0xFF is the third byte read, 3 bytes are used up, one is given
            // back, and the offset is 751 - 749 = 2, the position of the 0xFF.
            offset = MAXIMUM_FRAME_SIZE - remainingFrameSize;
        }
        return offset;
    }

    /**
     * header needs at least 7 bytes, and frameLengthWithHeader counts those 7 bytes and must fit
     * in 13 bits. Example: profile 2, 44100 Hz (index 4), config 2 gives header[2] = 64 + 16 + 0 =
     * 0x50. A length of 1031 gives header[3] low bits 0, header[4] = 1031 >> 3 = 128 and header[5]
     * = (7 << 5) + 0x1F = 0xFF.
     */
    public void fill(byte[] header, int frameLengthWithHeader) {
        // fill in ADTS data
        header[0] = (byte) 0xFF;
        // 0xF9 ends the sync word, sets the MPEG-2 ID bit and layer 0, and marks the CRC as
        // absent.
        header[1] = (byte) 0xF9;
        header[2] = (byte) (((mProfileLevel - 1) << 6) + (mSamplingFrequencyIndex << 2) + (mChannelConfig >> 2));
        header[3] = (byte) (((mChannelConfig & 3) << 6) + (frameLengthWithHeader >> 11));
        header[4] = (byte) ((frameLengthWithHeader & 0x7FF) >> 3);
        // The 0x1F and 0xFC bytes fill buffer fullness with all ones and set zero extra raw data
        // blocks.
        header[5] = (byte) (((frameLengthWithHeader & 7) << 5) + 0x1F);
        header[6] = (byte) 0xFC;
    }

    /**
     * Maps a channel count to the ADTS channel configuration; fromChannels returns null for any
     * count other than 1 or 2.
     */
    public enum ChannelConfiguration {
        _1(1, 1),
        _2(2, 2);
        private static final SparseArray<ChannelConfiguration> sMap = new SparseArray<ChannelConfiguration>(values().length);

        static {
            for(ChannelConfiguration cc : values()) {
                sMap.put(cc.channels(), cc);
            }
        }

        private final int mConfig;
        private final int mChannels;

        ChannelConfiguration(int config, int channels) {
            mConfig = config;
            mChannels = channels;
        }

        public int config() {
            return mConfig;
        }

        public int channels() {
            return mChannels;
        }

        public static ChannelConfiguration fromChannels(int channels) {
            return sMap.get(channels);
        }
    }

    /**
     * Pairs a sample rate with its ADTS frequency index; fromSampleRate returns null for rates
     * other than 44100 and 8000, and the AdtsHeader constructor then throws NullPointerException
     * on index().
     */
    public enum SamplingFrequency {
        _44100HZ(4, 44100), _8000HZ(11, 8000);

        private static final SparseArray<SamplingFrequency> sMap = new SparseArray<SamplingFrequency>(values().length);

        static {
            for (SamplingFrequency sf : values()) {
                sMap.put(sf.sampleRate(), sf);
            }
        }

        private final int mIndex;
        private final int mSampleRate;

        SamplingFrequency(int index, int sampleRate) {
            mIndex = index;
            mSampleRate = sampleRate;
        }

        public int index() {
            return mIndex;
        }

        public int sampleRate() {
            return mSampleRate;
        }

        public static SamplingFrequency fromSampleRate(int sampleRate) {
            return sMap.get(sampleRate);
        }
    }
}
