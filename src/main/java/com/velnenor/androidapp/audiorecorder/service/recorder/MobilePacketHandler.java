/*
 * Records microphone audio into the entry's file. Preparation opens the provider's file
 * descriptor, wraps it in a SeekableChannel and builds an Encoder over it, plus a
 * RemainingSpaceHandler that watches storage. Packets go straight to the encoder. Finishing stops
 * the encoder, and the encoder's finish callback then stops space watching, saves the file through
 * the provider manager and tells the listener. Low space only asks the listener to stop. Without
 * an encoder, finishing reports completion directly.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder;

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
 * Engages recording audio from the mobile microphone.
 */
public class MobilePacketHandler implements AudioPacketHandler, RemainingSpaceHandler.SpaceListener,
        Encoder.EncoderListener {

    private AudioHandlerListener mListener;
    private Encoder mEncoder;
    private RemainingSpaceHandler mSpaceHandler;
    /**
     * The only field written to a Parcel; the encoder, space handler and listener are rebuilt only
     * by prepareRecording.
     */
    private Entry mEntry;

    /**
     * Asks the provider manager for mEntry's disk space on each call, so the value is current
     * rather than cached.
     */
    @Override
    public long getFreeSpace() {
        final DiskSpaceInfo spaceInfo =
                AuReApp.getProviderManager().getDiskSpaceInfo(mEntry);
        return spaceInfo.getFreeSpace();
    }

    @Override
    public void prepareRecording(Context context, AudioHandlerListener listener, Entry entry)
            throws AudioRecorderException {
        try {
            mEntry = entry;
            mListener = listener;
            final short channels = entry.getChannels();
            final AudioFormat format = entry.getFormat();
            final int channelConfig;
            // Only exactly one channel gives mono; any other count, 0 included, is recorded as
            // stereo.
            if (channels == 1) {
                channelConfig = android.media.AudioFormat.CHANNEL_IN_MONO;
            } else {
                channelConfig = android.media.AudioFormat.CHANNEL_IN_STEREO;
            }
            // The smallest buffer AudioRecord accepts for this sample rate, channel layout and
            // 16-bit PCM, passed on to the encoder factory.
            final int bufferSizeInByte = AudioRecord.getMinBufferSize(format.sampleRate(),
                    channelConfig, android.media.AudioFormat.ENCODING_PCM_16BIT);
            final DiskSpaceInfo spaceInfo =
                    AuReApp.getProviderManager().getDiskSpaceInfo(entry);
            final ParcelFileDescriptor parcelFd =
                    AuReApp.getProviderManager().getFileDescriptor(mEntry);
            SeekableChannel seekableChannel = new SeekableChannel(parcelFd);
            mEncoder = EncoderFactory.create(context, seekableChannel, channels,
                    format, bufferSizeInByte, this);
            // Space watching gets the format's maximum file size, per-channel bit rate, channel
            // count and the minimum free space, and reports back to this handler through
            // onLowSpace.
            mSpaceHandler = new RemainingSpaceHandler(format.maxFileSize(),
                    format.bitRatePerChannel(), channels, spaceInfo.getMinFreeSpace(), this);
        } catch (IOException e) {
            // Any IOException from opening the descriptor, channel or encoder is rethrown wrapped,
            // so callers only deal with AudioRecorderException.
            throw new AudioRecorderException(e);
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
        // Pausing stops only space watching; the encoder is left open.
        if (mSpaceHandler != null) {
            mSpaceHandler.stop();
        }
    }

    @Override
    public void onPacketReceived(short[] pkg) throws AudioRecorderException {
        if (mEncoder != null) {
            mEncoder.write(pkg);
        }
    }

    @Override
    public void finishRecording() throws AudioRecorderException {
        // With an encoder, the listener is not told here; completion is reported from
        // onEncoderFinish once the encoder has stopped.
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
            // Only asks the listener to stop; this handler does not stop the encoder itself.
            mListener.onStopRecordingRequested();
        }
    }

    @Override
    public void onEncoderFinish() {
        if (mSpaceHandler != null) {
            mSpaceHandler.stop();
        }
        // Saving comes after the encoder has finished and before the listener is told that
        // handling is done.
        AuReApp.getProviderManager().saveFile(mEntry);
        if (mListener != null) {
            mListener.onAudioHandlingFinish();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mEntry, flags);
    }

    public static final Parcelable.Creator<MobilePacketHandler> CREATOR
    = new Parcelable.Creator<MobilePacketHandler>() {
        public MobilePacketHandler createFromParcel(Parcel in) {
            return new MobilePacketHandler(in);
        }

        public MobilePacketHandler[] newArray(int size) {
            return new MobilePacketHandler[size];
        }
    };

    public MobilePacketHandler() {
    }

    public MobilePacketHandler(Parcel in) {
        // Only the entry is restored, so prepareRecording must run again before recording.
        mEntry = in.readParcelable(Entry.class.getClassLoader());
    }
}
