/*
 * Feeds recorded 16-bit PCM packets into an encoder that writes to the entry's file, while a
 * RemainingSpaceHandler watches disk space. prepareRecording must run first: it stores the entry
 * and listener, opens the file descriptor from the provider manager, and builds the encoder and
 * space handler using the format's maximum file size. Starting begins encoding and space checks,
 * pausing halts only the space checks, and finishing stops the encoder, whose onEncoderFinish
 * callback saves the file and reports completion; low space becomes a stop request to the
 * listener.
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

public class MobilePacketHandler implements
        AudioPacketHandler, RemainingSpaceHandler.SpaceListener, Encoder.EncoderListener {
    private Encoder mEncoder;
    private AudioHandlerListener mListener;
    private RemainingSpaceHandler mSpaceHandler;
    /**
     * Only the entry survives parcelling; the encoder, listener and space handler are rebuilt by
     * prepareRecording.
     */
    private Entry mEntry;

    public static final Parcelable.Creator<MobilePacketHandler> CREATOR =
            new Parcelable.Creator<MobilePacketHandler>() {
                public MobilePacketHandler createFromParcel(Parcel in) {
                    return new MobilePacketHandler(in);
                }

                public MobilePacketHandler[] newArray(int size) {
                    return new MobilePacketHandler[size];
                }
            };

    public MobilePacketHandler() {
    }

    public MobilePacketHandler(Parcel parcel) {
        mEntry = parcel.readParcelable(Entry.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(mEntry, i);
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
            // A channel count of 1 selects mono and any other value selects stereo, so 2 and also
            // 0 both give CHANNEL_IN_STEREO.
            int channelConfig = channelCount == 1 ? android.media.AudioFormat.CHANNEL_IN_MONO : android.media.AudioFormat.CHANNEL_IN_STEREO;
            // The platform's minimum record buffer for this rate and layout is passed to the
            // encoder as its buffer size.
            int minBufferSize = AudioRecord.getMinBufferSize(format.sampleRate(), channelConfig, android.media.AudioFormat.ENCODING_PCM_16BIT);
            DiskSpaceInfo spaceInfo = AuReApp.getProviderManager().getDiskSpaceInfo(entry);
            ParcelFileDescriptor pfd = AuReApp.getProviderManager().getFileDescriptor(mEntry);
            mEncoder = EncoderFactory.create(context, new SeekableChannel(pfd), channelCount, format, minBufferSize, this);
            mSpaceHandler = new RemainingSpaceHandler(format.maxFileSize(), format.bitRatePerChannel(), channelCount, spaceInfo.getMinFreeSpace(), this);
        } catch (IOException ioe) {
            // I/O failures during setup are rethrown wrapped, and fields assigned before the
            // failure keep their values.
            throw new AudioRecorderException(ioe);
        }
    }

    @Override
    public void onRecordingStarted() throws AudioRecorderException {
        if (mEncoder != null) {
            mEncoder.start();
        }

        if (mSpaceHandler != null) {
            mSpaceHandler.start();
        }
    }

    @Override
    public void onRecordingPaused() throws AudioRecorderException {
        // Pausing stops only space monitoring; the encoder stays open, and a later
        // onRecordingStarted call starts both again.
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
            mListener.onAudioHandlingFinish();
        }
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

        // The file is saved before the listener is told that handling has finished.
        AuReApp.getProviderManager().saveFile(mEntry);

        if (mListener != null) {
            mListener.onAudioHandlingFinish();
        }
    }

    @Override
    public long getFreeSpace() {
        // Queried from the provider manager on each call rather than cached from prepareRecording.
        return AuReApp.getProviderManager().getDiskSpaceInfo(mEntry).getFreeSpace();
    }
}
