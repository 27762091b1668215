package com.velnenor.androidapp.audiorecorder.shared.media.recover;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfo;
import com.velnenor.androidapp.audiorecorder.shared.media.WaveExtractor;
import com.velnenor.androidapp.audiorecorder.shared.media.WaveHeader;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This class helps to recover a wave file that
 * has not been finished or is corrupt
 * and cannot be read.
 */
public class WaveRecover implements Recover {

    private SeekableChannel mFile;

    private WaveHeader mWaveHeader;

    /**
     * Method to generate the correct format header.
     * @param file SeekableChannel to check.
     * @param audioInfo Info to generate the header.
     * @throws IOException Error on the SeekableChannel.
     */
    @Override
    public void prepare(SeekableChannel file, AudioInfo audioInfo) throws IOException {
        // The channel is kept so that recover() and release() can write to it and close it.
        mFile = file;
        WaveExtractor waveExtractor = new WaveExtractor(mFile);

        short channels = waveExtractor.getChannelCount();
        int samplingRate = waveExtractor.getSampleRate();
        short bitsPerSample = waveExtractor.getBitsPerSample();
        long numBytes =  waveExtractor.getNumBytes();
        // A count above Integer.MAX_VALUE does not fit in an int, so the cast wraps it, for
        // example to a negative size.
        int frameSize = (int) numBytes;
        // Audio format 1 is PCM
        mWaveHeader = new WaveHeader((short) 1, channels, samplingRate,
                bitsPerSample, frameSize);
    }

    /**
     * Method to recover the corrupt channel.
     * @throws IOException Error on the SeekableChannel.
     */
    @Override
    public void recover() throws IOException {
        // Does nothing if prepare was never called; the header is written at offset 0 so that it
        // replaces the start of the file.
        if (mFile != null) {
            mFile.position(0);
            mFile.write(ByteBuffer.wrap(mWaveHeader.toByteArray()));
        }
    }

    /**
     * Method to close the SeekableChannel.
     * @throws IOException Error on the SeekableChannel.
     */
    @Override
    public void release() throws IOException {
        // Only closes a channel that prepare has set, so calling this before prepare has no
        // effect.
        if (mFile != null) {
            mFile.close();
        }
    }

}
