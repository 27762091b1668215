/*
 * Each constant bundles a codec family with the PCM sample rate, bit depth, per-channel bit rate
 * and size cap it is recorded with; the accessors expose these values, while container and MIME
 * type come from the shared Codec. getSampleSize and getEstimatedTime convert between play time
 * and bytes using the per-channel bit rate times the channel count. fromContainer and fromMimeType
 * map file extensions and extractor output back to a constant, picking one representative where
 * several formats share a codec.
 */
package com.velnenor.androidapp.audiorecorder.shared.model.resource;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Audio formats the recorder can write. Each format names its codec, its file container
 * (extension), its MIME type and the PCM parameters the encoder is fed with.
 * <p>
 * Constants are stored by name (database, preferences, Gson) and parcelled by ordinal, so they
 * must be neither renamed nor reordered; AudioFormatResource keeps one constant per name.
 */
public enum AudioFormat {

    /**
     * Uncompressed 16-bit PCM at 44.1 kHz behind a 44-byte WAV header.
     */
    WAV(Codec.WAV, 44100, (short) 16, 44100 * 16, Integer.MAX_VALUE),

    /**
     * AAC-LC at 128 kbit/s per channel, written as a raw ADTS stream.
     */
    AAC128(Codec.AAC, 44100, (short) 16, 128000, AudioFormat.FAT32_MAX_FILE_SIZE),

    /**
     * AAC-LC at 64 kbit/s per channel, written as a raw ADTS stream.
     */
    AAC64(Codec.AAC, 44100, (short) 16, 64000, AudioFormat.FAT32_MAX_FILE_SIZE),

    /**
     * AAC-LC at 32 kbit/s per channel, written as a raw ADTS stream.
     */
    AAC32(Codec.AAC, 44100, (short) 16, 32000, AudioFormat.FAT32_MAX_FILE_SIZE),

    /**
     * AMR narrow band in its 12.2 kbit/s mode (8 kHz mono), written as a single-header AMR file.
     */
    MR122(Codec.AMR, 8000, (short) 16, 12200, AudioFormat.FAT32_MAX_FILE_SIZE);

    /**
     * Largest file a FAT32 volume (most SD cards) can hold: 4 GiB minus one byte.
     */
    private static final long FAT32_MAX_FILE_SIZE = 0xFFFFFFFFL;

    /**
     * Size of the canonical WAV header that precedes the samples.
     */
    private static final int WAV_HEADER_SIZE = 44;

    /**
     * Divides bit counts into bytes in the size and time conversions below.
     */
    private static final int BYTE_SIZE_IN_BITS = 8;

    /**
     * Decimal, matching bit rates written as 128000 and the like, so 128000 becomes 128.
     */
    private static final int BITS_PER_KILOBIT = 1000;

    /**
     * The codec families; formats of one family share container and MIME types.
     */
    private enum Codec {
        WAV("wav", "audio/x-wav", "audio/wav", "audio/wave", "audio/vnd.wave", "audio/raw"),
        AAC("aac", "audio/mp4a-latm", "audio/aac", "audio/aac-adts", "audio/x-aac", "audio/mp4"),
        AMR("amr", "audio/3gpp", "audio/amr", "audio/amr-nb");

        private final String mContainer;
        private final String[] mMimeTypes;

        Codec(String container, String... mimeTypes) {
            mContainer = container;
            mMimeTypes = mimeTypes;
        }

        /**
         * Compares without regard to letter case; a null argument matches nothing, because
         * equalsIgnoreCase returns false for null.
         */
        boolean hasMimeType(String mimeType) {
            for (String type : mMimeTypes) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Codec mCodec;
    private final int mSampleRate;
    private final short mBitsPerSample;
    /**
     * For WAV this is the PCM rate, 44100 * 16 = 705600 bits per second for each channel.
     */
    private final int mBitRatePerChannel;
    private final long mMaxFileSize;

    AudioFormat(Codec codec, int sampleRate, short bitsPerSample, int bitRatePerChannel,
                long maxFileSize) {
        mCodec = codec;
        mSampleRate = sampleRate;
        mBitsPerSample = bitsPerSample;
        mBitRatePerChannel = bitRatePerChannel;
        mMaxFileSize = maxFileSize;
    }

    /**
     * Gets the sample rate of the PCM input.
     *
     * @return the sample rate in Hz.
     */
    public int sampleRate() {
        return mSampleRate;
    }

    /**
     * Gets the bit depth of the PCM input.
     *
     * @return the bits per sample.
     */
    public short bitsPerSample() {
        return mBitsPerSample;
    }

    /**
     * Gets the bit rate of one channel of the encoded data; for WAV it is the PCM rate, sample
     * rate times bits per sample.
     *
     * @return the bit rate per channel in bits per second.
     */
    public int bitRatePerChannel() {
        return mBitRatePerChannel;
    }

    /**
     * Gets the largest file this format can be recorded into. WAV stops below 2 GiB because its
     * header and encoder count the data size in an int; the other formats stop at the FAT32 file
     * limit.
     *
     * @return the maximum file size in bytes.
     */
    public long maxFileSize() {
        return mMaxFileSize;
    }

    /**
     * Gets the file container, that is the extension without the dot, such as "wav".
     *
     * @return the lower-case container name.
     */
    public String container() {
        return mCodec.mContainer;
    }

    /**
     * Gets the MIME type of files in this format.
     *
     * @return the MIME type, for example "audio/mp4a-latm" for the AAC formats.
     */
    public String mimeType() {
        // Always the first entry of the codec's list; the other entries are used only for matching
        // in fromMimeType.
        return mCodec.mMimeTypes[0];
    }

    public boolean isWav() {
        return mCodec == Codec.WAV;
    }

    public boolean isAac() {
        return mCodec == Codec.AAC;
    }

    public boolean isAmr() {
        return mCodec == Codec.AMR;
    }

    /**
     * Gets the number of encoded bytes that the given play time takes. For WAV the count is
     * rounded down to whole sample frames, so it can be used as a cut position.
     *
     * @param seconds  the play time in seconds.
     * @param channels the number of channels.
     * @return the size in bytes, without any header.
     */
    public long getSampleSize(double seconds, short channels) {
        // Truncated toward zero by the cast. For AAC128 on 2 channels, 2.5 s gives 2.5 * 128000 *
        // 2 / 8 = 80000 bytes.
        long size = (long) (seconds * mBitRatePerChannel * channels / BYTE_SIZE_IN_BITS);
        if (isWav()) {
            // Bytes per frame: WAV stereo gives 2 * (16 / 8) = 4. With 0 channels it is 0, and the
            // guard below avoids a modulo by zero.
            int frameSize = channels * (mBitsPerSample / BYTE_SIZE_IN_BITS);
            if (frameSize > 0) {
                // Example, WAV stereo at 1.00001 s: 176401.764 is cast to 176401, and 176401 % 4 =
                // 1 leaves 176400, a whole number of frames.
                size -= size % frameSize;
            }
        }
        return size;
    }

    /**
     * Estimates how long a recording can last before it reaches the given file size.
     *
     * @param channels the number of channels.
     * @param fileSize the file size in bytes.
     * @return the estimated time in whole seconds; 0 when no time fits.
     */
    public long getEstimatedTime(short channels, long fileSize) {
        // WAV loses the 44-byte header to data; the other formats count the whole file as data.
        long dataSize = isWav() ? fileSize - WAV_HEADER_SIZE : fileSize;
        // Widened to long before multiplying, so large channel counts cannot overflow an int.
        long bitRate = (long) mBitRatePerChannel * channels;
        // A file no larger than the header, or zero channels, gives 0 instead of a negative time
        // or a division by zero.
        if (dataSize <= 0 || bitRate <= 0) {
            return 0;
        }
        // Integer division drops any fraction. AAC64 mono with 1000000 bytes gives 8000000 / 64000
        // = 125 s; a WAV stereo file of 1411244 bytes gives 1411200 * 8 / 1411200 = 8 s.
        return dataSize * BYTE_SIZE_IN_BITS / bitRate;
    }

    /**
     * Gets the codec name, for example "AAC" for the three AAC formats.
     */
    @Override
    public String toString() {
        // The three AAC constants print the same text here, while name() still tells them apart.
        return mCodec.name();
    }

    /**
     * Finds the format of a file container.
     *
     * @param container the extension without the dot, in any letter case.
     * @return the format, or null when the container is not one of ours. The AAC formats share
     * one container, for which AAC64 is returned.
     */
    public static AudioFormat fromContainer(String container) {
        // TextUtils.isEmpty is true for both null and an empty string, so either gives null.
        if (TextUtils.isEmpty(container)) {
            return null;
        }
        // Locale.US keeps the lower-casing independent of the device language.
        String lowerCase = container.toLowerCase(Locale.US);
        if (WAV.container().equals(lowerCase)) {
            return WAV;
        } else if (AAC64.container().equals(lowerCase)) {
            return AAC64;
        } else if (MR122.container().equals(lowerCase)) {
            return MR122;
        }
        return null;
    }

    /**
     * Finds the format of a file from its MIME type and its measured bit rate. The AAC formats
     * share MIME types, so the one with the nearest bit rate is chosen.
     *
     * @param mimeType            the MIME type, as reported by the media extractor.
     * @param bitRatePerChannelKb the measured bit rate per channel in kilobits per second.
     * @return the format, or null when the MIME type is not one of ours.
     */
    public static AudioFormat fromMimeType(String mimeType, long bitRatePerChannelKb) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        // The three codec lists share no entry, so at most one of these checks matches; the bit
        // rate argument is used only in the AAC branch.
        if (Codec.WAV.hasMimeType(mimeType)) {
            return WAV;
        } else if (Codec.AMR.hasMimeType(mimeType)) {
            return MR122;
        } else if (Codec.AAC.hasMimeType(mimeType)) {
            AudioFormat nearest = null;
            // Starting at Long.MAX_VALUE lets the first AAC constant always win the first
            // comparison.
            long nearestDistance = Long.MAX_VALUE;
            // Declared from the highest rate down, so a tie goes to the higher quality.
            for (AudioFormat format : values()) {
                if (format.isAac()) {
                    long distance = Math.abs(
                            format.mBitRatePerChannel / BITS_PER_KILOBIT - bitRatePerChannelKb);
                    if (distance < nearestDistance) {
                        nearest = format;
                        nearestDistance = distance;
                    }
                }
            }
            // Never null here, since three AAC constants are declared.
            return nearest;
        }
        return null;
    }
}
