/*
 * Connects a recorder's lifecycle to an encoder and a free-space watcher for picker recordings.
 * prepareRecording must run first: it stores the entry and listener, opens the entry's file
 * descriptor as a SeekableChannel, and builds the encoder and the RemainingSpaceHandler. Later
 * calls do nothing when the encoder or space handler is missing. Audio packets go straight to the
 * encoder. Finishing stops the encoder, and its onEncoderFinish callback saves the file and tells
 * the listener. Only the maximum file size is parceled; all other state is rebuilt by
 * prepareRecording.
 */
package com.velnenor.androidapp.audiorecorder.activity.picker.recorder;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.media.RemainingSpaceHandler;
import com.velnenor.androidapp.audiorecorder.shared.media.encoder.Encoder;
import com.velnenor.androidapp.audiorecorder.shared.media.encoder.EncoderFactory;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.DiskSpaceInfo;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.AudioHandlerListener;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.AudioPacketHandler;

import java.io.IOException;

/**
 * Audio handler for picker audio recorders.
 */
public class PickerPacketHandler implements AudioPacketHandler, Encoder.EncoderListener,
        RemainingSpaceHandler.SpaceListener {

    /**
     * Creator for parcelable object.
     */
    public static final Parcelable.Creator<PickerPacketHandler> CREATOR = new Parcelable.Creator<PickerPacketHandler>() {
        @Override
        public PickerPacketHandler createFromParcel(Parcel in) {
            return new PickerPacketHandler(in);
        }

        @Override
        public PickerPacketHandler[] newArray(int size) {
            return new PickerPacketHandler[size];
        }
    };

    private Encoder mEncoder;
    private AudioHandlerListener mListener;
    private Entry mEntry;
    private RemainingSpaceHandler mSpaceHandler;
    private long mMaxFileSize;

    /**
     * @param in containing the max file size
     */
    public PickerPacketHandler(Parcel in) {
        // Reads the single long written by writeToParcel, so both must keep the same order.
        mMaxFileSize = in.readLong();
    }

    /**
     * @param maxFileSize in bytes
     */
    public PickerPacketHandler(long maxFileSize) {
        mMaxFileSize = maxFileSize;
    }

    /**
     * @return The amount of free space in bytes.
     */
    @Override
    public long getFreeSpace() {
        // Depends on mEntry, which is set only in prepareRecording.
        return AuReApp.getProviderManager().getDiskSpaceInfo(mEntry).getFreeSpace();
    }

    @Override
    public void prepareRecording(Context context, AudioHandlerListener listener, Entry entry)
            throws AudioRecorderException {
        try {
            mEntry = entry;
            mListener = listener;
            short channels = entry.getChannels();
            AudioFormat quality = entry.getFormat();

            // Any channel count other than 1 is treated as stereo.
            int channelIn = channels == 1 ? android.media.AudioFormat.CHANNEL_IN_MONO
                    : android.media.AudioFormat.CHANNEL_IN_STEREO;
            // The minimum AudioRecord buffer for 16-bit PCM at the format's sample rate is also
            // used as the encoder's buffer size.
            int bufferSize = AudioRecord.getMinBufferSize(quality.sampleRate(),
                    channelIn,
                    android.media.AudioFormat.ENCODING_PCM_16BIT);
            DiskSpaceInfo info = AuReApp.getProviderManager().getDiskSpaceInfo(entry);
            ParcelFileDescriptor fd = AuReApp.getProviderManager().getFileDescriptor(mEntry);
            SeekableChannel channel = new SeekableChannel(fd);

            mEncoder = EncoderFactory.create(context,
                    channel,
                    channels,
                    quality,
                    bufferSize,
                    this);
            // A zero or negative limit, for example 0, falls back to the format's own maximum. The
            // resolved value stays in the field, so a later writeToParcel carries it.
            if (mMaxFileSize <= 0) {
                mMaxFileSize = quality.maxFileSize();
            }
            mSpaceHandler = new RemainingSpaceHandler(mMaxFileSize,
                    quality.bitRatePerChannel(),
                    channels,
                    info.getMinFreeSpace(),
                    this);
        } catch (IOException e) {
            // Wraps descriptor and encoder setup I/O failures so callers only handle
            // AudioRecorderException.
            throw new AudioRecorderException(e);
        }
    }

    @Override
    public void onRecordingStarted() throws AudioRecorderException {
        // Skipped when prepareRecording failed before the encoder was created.
        if (mEncoder != null) {
            mEncoder.start();
            mSpaceHandler.start();
        }
    }

    @Override
    public void onRecordingPaused() throws AudioRecorderException {
        // Pausing stops only the space tracking and leaves the encoder as it is.
        if (mSpaceHandler != null) {
            mSpaceHandler.stop();
        }
    }

    @Override
    public void onPacketReceived(short[] to) throws AudioRecorderException {
        if (mEncoder != null) {
            mEncoder.write(to);
        }
    }

    @Override
    public void finishRecording() throws AudioRecorderException {
        if (mEncoder != null) {
            // With an encoder, the listener is notified later through onEncoderFinish rather than
            // here.
            mEncoder.stop();
            mSpaceHandler.stop();
        } else {
            // Without an encoder, nothing will call onEncoderFinish, so the listener is told
            // directly that handling has finished.
            if (mListener != null) {
                mListener.onAudioHandlingFinish();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mMaxFileSize);
    }

    @Override
    public void onLowSpace() {
        if (mListener != null) {
            // On low space the handler does not stop itself; it asks the listener to stop the
            // recording, which should lead to finishRecording.
            mListener.onStopRecordingRequested();
        }
    }

    @Override
    public void onEncoderFinish() {
        if (mSpaceHandler != null) {
            mSpaceHandler.stop();
        }
        // The file is saved before the listener hears that handling has finished.
        AuReApp.getProviderManager().saveFile(mEntry);
        if (mListener != null) {
            mListener.onAudioHandlingFinish();
        }
    }
}
