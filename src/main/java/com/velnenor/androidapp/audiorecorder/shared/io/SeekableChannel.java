/*
 * Lets one object both read and write a file descriptor at a position it tracks itself. It keeps a
 * single FileChannel and swaps it between a FileInputStream channel and a FileOutputStream channel
 * on the same descriptor whenever the direction changes. Because each swap makes a fresh channel,
 * every read and write first seeks to the stored position and then copies the channel's new
 * position back.
 */
package com.velnenor.androidapp.audiorecorder.shared.io;

import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

public class SeekableChannel implements WritableByteChannel {

    private ParcelFileDescriptor mParcelFd;
    private FileChannel mFileChannel;
    /**
     * Logical offset shared by reads and writes; it is the only position that survives a channel
     * swap.
     */
    private long mPosition;
    /**
     * True while mFileChannel came from a FileInputStream, so that it can only read.
     */
    private boolean mIsInputChannel;

    public SeekableChannel(@NonNull ParcelFileDescriptor parcelFd) throws IOException {
        this.mParcelFd = parcelFd;
        mFileChannel = new FileInputStream(this.mParcelFd.getFileDescriptor()).getChannel();
        mIsInputChannel = true;
    }

    public int read(ByteBuffer byteBuffer) throws IOException {
        if (!mIsInputChannel) {
            // The read-side channel is closed before an output channel is opened, so at most one
            // channel is open at a time.
            mFileChannel.close();
            mFileChannel = new FileInputStream(mParcelFd.getFileDescriptor()).getChannel();
            mIsInputChannel = true;
        }
        mFileChannel.position(mPosition);
        int read = mFileChannel.read(byteBuffer);
        mPosition = mFileChannel.position();

        return read;
    }

    @Override
    public int write(ByteBuffer byteBuffer) throws IOException {
        if (mIsInputChannel) {
            mFileChannel.close();
            mFileChannel = new FileOutputStream(mParcelFd.getFileDescriptor()).getChannel();
            mIsInputChannel = false;
        }
        // The new or reused channel is moved to the stored offset, so a write continues where the
        // last read or write stopped.
        mFileChannel.position(mPosition);
        int write = mFileChannel.write(byteBuffer);
        mPosition = mFileChannel.position();

        return write;
    }

    public long position() {
        return mPosition;
    }

    public SeekableChannel position(long position) {
        // This only records the offset; the next read or write applies it.
        mPosition = position;
        return this;
    }

    public long size() throws IOException {
        // Reports the size through whichever channel is open at the moment.
        return mFileChannel.size();
    }

    @Override
    public boolean isOpen() {
        return mFileChannel.isOpen();
    }

    @Override
    public void close() throws IOException {
        // The descriptor is closed first and the channel second.
        mParcelFd.close();
        mFileChannel.close();
    }

}
