/*
 * Holds what every decoder needs — the context, the file URI and the chunk size limit — and
 * defines the start, read and stop contract that callers drive in a loop. Subclasses get the three
 * values through final getters and implement the three abstract methods. A read returning 0 means
 * call again, and -1 means the file is done.
 */
package com.velnenor.androidapp.audiorecorder.shared.media.decoder;

import android.content.Context;
import android.net.Uri;

import com.velnenor.androidapp.audiorecorder.shared.io.ShortArrayOutputStream;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;

/**
 * Abstract class for decoders that turn an audio file into 16-bit PCM, chunk by chunk.
 * Extend this class to read a new format; {@link DecoderFactory} picks the subclass.
 * <p>
 * Use: {@link #start()}, then {@link #read(ShortArrayOutputStream)} until it returns -1, then
 * {@link #stop()}.
 */
public abstract class Decoder {
    private final Context mContext;
    private final Uri mUri;
    /**
     * Not checked here. The subclasses in this package round it down to whole frames and keep at
     * least one frame.
     */
    private final int mBufferSize;

    /**
     * @param context the context used to open the file.
     * @param uri the file to decode.
     * @param bufferSize the largest chunk, in bytes of PCM, that one read gives.
     */
    Decoder(Context context, Uri uri, int bufferSize) {
        // The constructor has package access, so only classes in this package can extend Decoder.
        mContext = context;
        mUri = uri;
        mBufferSize = bufferSize;
    }

    /**
     * @return the context used to open the file.
     */
    protected final Context getContext() {
        return mContext;
    }

    /**
     * @return the file to decode.
     */
    protected final Uri getUri() {
        return mUri;
    }

    /**
     * @return the largest chunk, in bytes of PCM, that one read gives.
     */
    protected final int getBufferSize() {
        return mBufferSize;
    }

    /**
     * Opens the file and prepares the decoding.
     *
     * @throws AudioRecorderException if the file cannot be opened or its format is not supported.
     */
    public abstract void start() throws AudioRecorderException;

    /**
     * Decodes the next chunk. The stream is reset first, so afterwards it holds only this chunk:
     * interleaved 16-bit samples in whole frames, at most the buffer size in bytes.
     *
     * @param os the stream that receives the chunk.
     * @return the number of samples (shorts) written, 0 if none were ready yet, or -1 at the end
     * of the file.
     * @throws AudioRecorderException if the file cannot be read or decoded.
     */
    public abstract int read(ShortArrayOutputStream os) throws AudioRecorderException;

    /**
     * Ends the decoding and closes the file. Safe to call more than once.
     *
     * @throws AudioRecorderException if the file cannot be closed.
     */
    public abstract void stop() throws AudioRecorderException;
}
