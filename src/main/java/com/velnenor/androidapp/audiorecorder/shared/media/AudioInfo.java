/*
 * Holds an immutable description of a recording: format, name, duration in milliseconds, channel
 * count, size in bytes and timestamp, with every field marked @Expose for Gson. Derived sizes and
 * durations are computed on demand, mostly through AudioFormat, and toEntry copies the fields into
 * a model Entry tagged with a provider type.
 */
package com.velnenor.androidapp.audiorecorder.shared.media;

import com.google.gson.annotations.Expose;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

public class AudioInfo {
    private static final long MILLISECOND = 1000;

    @Expose
    private final AudioFormat mAudioFormat;
    @Expose
    private final String mFileName;
    @Expose
    private final long mDuration;
    @Expose
    private final short mChannels;
    @Expose
    private final long mFileSize;
    @Expose
    private final long mTimestamp;

    public AudioInfo(AudioFormat audioFormat, String fileName, long duration, short channels,
                     long fileSize, long timestamp) {
        mAudioFormat = audioFormat;
        mFileName = fileName;
        mDuration = duration;
        mChannels = channels;
        mFileSize = fileSize;
        mTimestamp = timestamp;
    }

    public AudioFormat getAudioFormat() {
        return mAudioFormat;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getDuration() {
        return mDuration;
    }

    public short getChannels() {
        return mChannels;
    }

    public int getDurationInSeconds() {
        // Integer division truncates, so 2999 ms gives 2 seconds.
        return (int) (mDuration / MILLISECOND);
    }

    /**
     * Throws NullPointerException when the format is null; for example, a 1044-byte non-AAC file
     * gives 1000 bytes of audio.
     */
    public long getAudioDataSize() {
        // non-AAC files carry a 44 byte header
        return mFileSize - (mAudioFormat.isAac() ? 0 : 44);
    }

    public long getSampleSize(double seconds) {
        return mAudioFormat.getSampleSize(seconds, mChannels);
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public long getPcmSampleSize() {
        // This uses truncated whole seconds and the WAV format, giving the byte size of the same
        // duration and channel count as PCM.
        return AudioFormat.WAV.getSampleSize(getDurationInSeconds(), mChannels);
    }

    public long getFileSize() {
        return mFileSize;
    }

    public boolean isValid() {
        // A factory result with zero duration or zero channels fails here.
        return mFileSize > 0 && mAudioFormat != null && mChannels > 0 && mDuration > 0;
    }

    public Entry toEntry(ProviderType providerType) {
        // The file size is not copied into the entry.
        Entry entry = new Entry();
        entry.setName(mFileName);
        entry.setChannels(mChannels);
        entry.setDuration(mDuration);
        entry.setFormat(mAudioFormat);
        entry.setProviderType(providerType);
        entry.setTimestamp(mTimestamp);
        return entry;
    }
}
