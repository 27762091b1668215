/*
 * Writes a trimmed copy of an audio file from a content Uri into the given SeekableChannel. crop
 * converts the start time into a format-specific byte offset, computes how many bytes remain,
 * writes a WAV header when needed, then copies that range with FileChannel.transferTo. The source
 * is opened through the ContentResolver and must yield a FileInputStream, and the AAC offset
 * search opens its own second stream. Only AAC and WAV are handled; other formats throw
 * UnsupportedOperationException, which crop does not wrap.
 */
package com.velnenor.androidapp.audiorecorder.media;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AdtsHeader;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfo;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.media.WaveHeader;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class CropProcessing {

    private final Uri mFileUri;
    private final Context mContext;
    private final AudioInfo mAudioInfo;
    /**
     * crop closes this channel in its finally block whether or not the copy succeeds, so callers
     * should not reuse it afterward.
     */
    private final SeekableChannel mSeekableChannel;

    public CropProcessing(@NonNull Context context, @NonNull SeekableChannel channel,
            @NonNull AudioInfo audioInfo, @NonNull Uri fileUri) {
        mContext = context;
        mAudioInfo = audioInfo;
        mFileUri = fileUri;
        mSeekableChannel = channel;
    }

    /**
     * Both times are converted to byte counts through getSampleSize. The end time gives the bytes
     * dropped from the tail, so the copy is file size minus start offset minus that count.
     * Example: 100000 file bytes, start 20000, end count 30000 gives 50000 bytes copied.
     */
    public void crop(double initTime, double endTime) throws AudioRecorderException {
        FileInputStream is = null;
        FileChannel fileChannel = null;

        try {
            long startPosition = getStartOffset(initTime);
            long duration = mAudioInfo.getSampleSize(
                    endTime);
            long byteCount =
                    mAudioInfo.getFileSize() -
                            startPosition -
                            duration;
            // Zero bytes is allowed and gives a header-only WAV or an empty output; only a
            // negative remainder, such as a start offset plus tail larger than the file size, is
            // rejected.
            if (byteCount < 0) {
                throw new AudioRecorderException("The total byte count must be greater than 0");
            }

            is = getInputStream();

            // The header goes first so transferTo, which writes at the output's current position,
            // places the audio after it; the long count is narrowed to int for the header.
            writeHeader((int) byteCount, mSeekableChannel);
            fileChannel = is.getChannel();
            // startPosition is an absolute offset in the source file, so the copy does not depend
            // on the stream's own position.
            fileChannel.transferTo(startPosition, byteCount, mSeekableChannel);
        } catch (IOException ex) {
            throw new AudioRecorderException(ex);
        } finally {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException ex) {
                    // Ignored exception
                }
            }

            try {
                mSeekableChannel.close();
            } catch (IOException ex) {
                // Ignored exception
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    // Ignored exception
                }
            }
        }
    }

    @NonNull
    private FileInputStream getInputStream() throws AudioRecorderException, IOException {
        InputStream inputStream =
                mContext.getContentResolver().openInputStream(mFileUri);
        if (inputStream == null) {
            throw new AudioRecorderException("Invalid file Uri");
        }
        // transferTo needs a FileChannel, which only a FileInputStream provides here, so other
        // stream types from the resolver are rejected.
        if (!(inputStream instanceof FileInputStream)) {
            throw new AudioRecorderException("Invalid FileInputStream");
        }
        return (FileInputStream) inputStream;
    }

    private void writeHeader(int audioDataSize, SeekableChannel outputChannel) throws IOException {
        AudioFormat audioFormat = mAudioInfo.getAudioFormat();
        // Non-WAV output gets no header; for AAC the copied bytes start at the ADTS frame found by
        // getAacStartOffset.
        if (audioFormat.isWav()) {
            WaveHeader waveHeader = new WaveHeader(
                    (short) 1,
                    mAudioInfo.getChannels(),
                    audioFormat.sampleRate(),
                    audioFormat.bitsPerSample(),
                    audioDataSize);
            outputChannel.write(ByteBuffer.wrap(waveHeader.toByteArray()));
        }
    }

    private long getStartOffset(double initTime) throws AudioRecorderException {
        final long duration = mAudioInfo.getSampleSize(initTime);
        long startPosition;
        AudioFormat audioFormat = mAudioInfo.getAudioFormat();
        if (audioFormat.isAac()) {
            startPosition = getAacStartOffset(duration);
        } else if (audioFormat.isWav()) {
            startPosition = getWavStartOffset(duration);
        } else if (audioFormat.isAmr()) {
            throw new UnsupportedOperationException("Format not supported");
        } else {
            throw new UnsupportedOperationException("Format not supported");
        }
        return startPosition;
    }

    private long getAacStartOffset(long duration) throws AudioRecorderException {
        long startPosition;
        PushbackInputStream is = null;
        try {
            is = new PushbackInputStream(getInputStream());
            // Skips the time-derived byte count, then adds the distance to the next ADTS frame so
            // the crop starts on a frame boundary; the count that skip actually reports is used,
            // not the requested one.
            long frameOffset = is.skip(duration) + AdtsHeader.findNextFrameOffset(is);

            startPosition = frameOffset;
        } catch (IOException ex) {
            throw new AudioRecorderException(ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    // Ignored exception
                }
            }
        }
        return startPosition;
    }

    /**
     * Example: if getSampleSize gives 8000 bytes for the start time, copying begins at 8044, just
     * past the original header.
     */
    private long getWavStartOffset(long duration) {
        // Skips the 44-byte WAV header
        return duration + 44;
    }
}
