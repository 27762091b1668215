package com.velnenor.androidapp.audiorecorder.shared.media.recover;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfo;

import java.io.IOException;

/**
 * Interface to recover a file whose writing stopped before
 * finishing to write the file metadata.
 */
public interface Recover {

    /**
     * Reads what the header needs from the file; recover() depends on this having been called
     * first.
     */
    void prepare(SeekableChannel file, AudioInfo audioInfo) throws IOException;

    /**
     * Writes the header prepared earlier over the start of the file.
     */
    void recover() throws IOException;

    /**
     * Closes the file passed to prepare.
     */
    void release() throws IOException;

}
