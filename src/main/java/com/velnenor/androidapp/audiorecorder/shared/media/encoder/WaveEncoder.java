package com.velnenor.androidapp.audiorecorder.shared.media.encoder;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.media.WaveHeader;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This {@link Encoder} writes a wave-header (44 bytes) followed by the raw (PCM) audio data.
 */
class WaveEncoder extends Encoder {
    private SeekableChannel mFile;
    private int mAudioDataSize;

    /**
     * Built with a size of 0; release() sets the real data size and rewrites the header.
     */
    private final WaveHeader mWaveHeader;

    public WaveEncoder(Context context, SeekableChannel channel, short channels, int sampleRate,
            short bitsPerSample, int byteRate, EncoderListener listener) {
        super(context, channel, channels, sampleRate, bitsPerSample, byteRate, listener);

        // Note, the mAudioDataSize is still 0 here; prepare() derives the
        // true size when appending to an existing file.
        mWaveHeader = new WaveHeader((short) 1, channels,
                sampleRate, bitsPerSample, mAudioDataSize);
    }

    @Override
    protected void prepare() throws AudioRecorderException {
        try {
            mFile = getChannel();

            /*
             * Check if we are appending to an already started encoding session.
             * In that case, derive the mAudioDataSize from the file size.
             */
            int currentSize = (int) mFile.size();
            if (currentSize == 0) {
                byte[] header = mWaveHeader.toByteArray();
                mFile.position(0);
                mFile.write(ByteBuffer.wrap(header));
            } else {
                // Appending after the existing data
                mAudioDataSize = currentSize - 44;
                mFile.position(currentSize);
            }
        } catch (IOException e) {
            throw new AudioRecorderException(e);
        }
    }

    @Override
    protected void write(byte[] data) throws AudioRecorderException {
        try {
            mFile.write(ByteBuffer.wrap(data));
            // Counts only audio bytes, which is the size the header records at release.
            mAudioDataSize += data.length;
        } catch (IOException e) {
            throw new AudioRecorderException(e);
        }
    }

    @Override
    protected void release() throws AudioRecorderException {
        mWaveHeader.setNumBytes(mAudioDataSize);
        try {
            // Clear the interrupted status while rewriting the header and
            // restore it afterwards.
            boolean interrupted = Thread.interrupted();
            mFile.position(0);
            mFile.write(ByteBuffer.wrap(mWaveHeader.toByteArray()));
            
            // Not reached when the write throws, so on that path the interrupt flag stays cleared.
            if (interrupted) Thread.currentThread().interrupt();
        } catch (IOException e) {
            throw new AudioRecorderException(e);
        } finally {
            if (mFile != null) {
                try {
                    mFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
