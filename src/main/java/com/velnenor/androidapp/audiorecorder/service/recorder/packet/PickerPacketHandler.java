/*
 * Encodes recorded 16-bit PCM packets into the entry's file under a caller-chosen size limit,
 * while a RemainingSpaceHandler watches disk space. prepareRecording must run first to open the
 * file descriptor and build the encoder and space handler. Starting begins both, pausing halts
 * only the space checks, and packets go straight to the encoder. finishRecording stops the
 * encoder, whose onEncoderFinish callback saves the file and notifies the listener, while low
 * space becomes a stop request to the listener.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder.packet;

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

public class PickerPacketHandler implements
        AudioPacketHandler, Encoder.EncoderListener, RemainingSpaceHandler.SpaceListener {
    private Encoder mEncoder;
    private Entry mEntry;
    /**
     * Caller-supplied file size limit, where zero or negative means the format's maximum is used;
     * it is the only field that is parcelled.
     */
    private long mMaxFileSize;
    private RemainingSpaceHandler mSpaceHandler;
    private AudioHandlerListener mListener;

    public static final Parcelable.Creator<PickerPacketHandler> CREATOR = new Parcelable.Creator<PickerPacketHandler>() {
        public PickerPacketHandler createFromParcel(Parcel in) {
            return new PickerPacketHandler(in);
        }

        public PickerPacketHandler[] newArray(int size) {
            return new PickerPacketHandler[size];
        }
    };

    public PickerPacketHandler(long size) {
        mMaxFileSize = size;
    }

    /**
     * Restores just the size limit; the entry, listener, encoder and space handler stay null until
     * prepareRecording runs.
     */
    private PickerPacketHandler(Parcel parcel) {
        mMaxFileSize = parcel.readLong();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mMaxFileSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void prepareRecording(Context context, AudioHandlerListener listener, Entry entry) throws AudioRecorderException {
        try {
            mEntry = entry;
            mListener = listener;

            short channelCount = entry.getChannels();
            AudioFormat format = entry.getFormat();
            // A channel count of 1 selects mono and any other count selects stereo, so 2 and also
            // 0 give CHANNEL_IN_STEREO.
            int channelConfig = channelCount == 1 ? android.media.AudioFormat.CHANNEL_IN_MONO : android.media.AudioFormat.CHANNEL_IN_STEREO;
            // The platform's minimum record buffer for this rate and layout becomes the encoder's
            // buffer size.
            int minBufferSize = AudioRecord.getMinBufferSize(format.sampleRate(), channelConfig, android.media.AudioFormat.ENCODING_PCM_16BIT);
            DiskSpaceInfo spaceInfo = AuReApp.getProviderManager().getDiskSpaceInfo(entry);
            ParcelFileDescriptor pfd = AuReApp.getProviderManager().getFileDescriptor(mEntry);
            mEncoder = EncoderFactory.create(context, new SeekableChannel(pfd), channelCount, format, minBufferSize, this);

            // No explicit limit given: fall back to the format's maximum file size
            if (mMaxFileSize <= 0) {
                // For example, new PickerPacketHandler(0) takes format.maxFileSize() here; the
                // replacement is stored, so later parcels carry it instead of 0.
                mMaxFileSize = format.maxFileSize();
            }

            mSpaceHandler = new RemainingSpaceHandler(mMaxFileSize, format.bitRatePerChannel(), channelCount, spaceInfo.getMinFreeSpace(), this);

        } catch (IOException ioe) {
            // Setup I/O failures are rethrown wrapped, and fields assigned before the failure keep
            // their values.
            throw new AudioRecorderException(ioe);
        }
    }

    @Override
    public void onRecordingStarted() throws AudioRecorderException {
        if (mEncoder != null) {
            mEncoder.start();
            // Space checks start only when an encoder exists.
            mSpaceHandler.start();
        }
    }

    @Override
    public void onRecordingPaused() throws AudioRecorderException {
        if (mSpaceHandler != null) {
            mSpaceHandler.stop();
        }
    }

    @Override
    public void onPacketReceived(short[] packet) throws AudioRecorderException {
        if (mEncoder != null) {
            mEncoder.write(packet);
        }
    }

    @Override
    public void finishRecording() throws AudioRecorderException {
        if (mEncoder != null) {
            mEncoder.stop();
            mSpaceHandler.stop();
        } else if (mListener != null) {
            // Without an encoder, no onEncoderFinish will follow, so the listener is told
            // directly.
            mListener.onAudioHandlingFinish();
        }
    }

    @Override
    public long getFreeSpace() {
        // Queried from the provider manager on each call, not cached.
        return AuReApp.getProviderManager().getDiskSpaceInfo(mEntry).getFreeSpace();
    }

    @Override
    public void onLowSpace() {
        if (mListener != null) {
            // Recording is not stopped here; stopping is left to the listener.
            mListener.onStopRecordingRequested();
        }
    }

    @Override
    public void onEncoderFinish() {
        if (mSpaceHandler != null) {
            mSpaceHandler.stop();
        }
        // The file is saved before the listener learns that handling has finished.
        AuReApp.getProviderManager().saveFile(mEntry);

        if (mListener != null) {
            mListener.onAudioHandlingFinish();
        }
    }
}
