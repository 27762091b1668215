package com.velnenor.androidapp.audiorecorder.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.RecordingDevice;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.RecordingQuality;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionCommand;

/**
 * A {@code PermissionCommand} to start recording in the background.
 */
public class StartRecord extends PermissionCommand {

    /**
     * Zero means "take the channel mode from settings" in doInBackground.
     */
    private static final short CHANNEL_NOT_SPECIFIED = 0;
    private static final short MODE_AMR = 1;

    public static final Parcelable.Creator<StartRecord> CREATOR = new Parcelable.Creator<StartRecord>() {
        @Override
        public StartRecord createFromParcel(Parcel in) {
            return new StartRecord(in);
        }

        @Override
        public StartRecord[] newArray(int size) {
            return new StartRecord[size];
        }
    };

    private final MicrophoneProvider mMicrophoneProvider;
    private final RecordingDevice mRecordingDevice;
    private final short mChannels;
    private final AudioFormat mQuality;
    private final long mMaxFileSize;

    /**
     * Construct the {@code StartRecord} command.
     * @param microphoneProvider The {@link MicrophoneProvider} to get recording data from.
     * @param recordingDevice The {@link RecordingDevice} used for analytics purpose.
     * @param quality The {@link AudioFormat} used for the recording.
     * @param maxFileSize The file size limit in bytes.
     */
    public StartRecord(MicrophoneProvider microphoneProvider, RecordingDevice recordingDevice, AudioFormat quality, long maxFileSize) {
        super(true);
        mMicrophoneProvider = microphoneProvider;
        mRecordingDevice = recordingDevice;
        mQuality = quality;
        mMaxFileSize = maxFileSize;
        // MR122 forces mode 1; any other quality leaves the mode to settings.
        mChannels = (mQuality == AudioFormat.MR122) ? MODE_AMR : (short) CHANNEL_NOT_SPECIFIED;
    }

    /**
     * Construct the {@code StartRecord} command.
     * @param microphoneProvider The {@link MicrophoneProvider} to get recording data from.
     * @param recordingDevice The {@link RecordingDevice} used for analytics purpose.
     */
    public StartRecord(MicrophoneProvider microphoneProvider, RecordingDevice recordingDevice) {
        super(true);
        mMicrophoneProvider = microphoneProvider;
        mRecordingDevice = recordingDevice;
        mChannels = (short) CHANNEL_NOT_SPECIFIED;
        // A null quality means the quality from settings is used when the command runs.
        mQuality = null;
        // Zero or negative means the limit comes from the chosen AudioFormat.
        mMaxFileSize = 0L;
    }

    /**
     * Construct the {@code StartRecord} command.
     * @param microphoneProvider The {@link MicrophoneProvider} to get recording data from.
     * @param recordingDevice The {@link RecordingDevice} used for analytics purpose.
     * @param channels Number of channels used for the recording.
     */
    public StartRecord(MicrophoneProvider microphoneProvider, RecordingDevice recordingDevice, short channels) {
        super(true);
        mMicrophoneProvider = microphoneProvider;
        mRecordingDevice = recordingDevice;
        mChannels = channels;
        mQuality = null;
        mMaxFileSize = 0L;
    }

    /**
     * Construct the {@code StartRecord} command.
     * @param microphoneProvider The {@link MicrophoneProvider} to get recording data from.
     * @param recordingDevice The {@link RecordingDevice} used for analytics purpose.
     * @param quality The {@link AudioFormat} used for the recording.
     * @param channels Number of channels used for the recording.
     * @param maxFileSize The file size limit in bytes.
     */
    public StartRecord(MicrophoneProvider microphoneProvider, RecordingDevice recordingDevice, AudioFormat quality, short channels, long maxFileSize) {
        super(true);
        mMicrophoneProvider = microphoneProvider;
        mRecordingDevice = recordingDevice;
        mChannels = channels;
        mQuality = quality;
        mMaxFileSize = maxFileSize;
    }

    /**
     * Construct {@code StartRecord} from a {@link Parcel}.
     * @param in - Parcel to read parameters from.
     */
    public StartRecord(Parcel in) {
        // Field read order must match writeToParcel exactly: channels, max size, provider, device,
        // quality.
        super(in);
        mChannels = (short) in.readInt();
        mMaxFileSize = in.readLong();
        int mPrID = in.readInt();
        int mRdID = in.readInt();
        int qID = in.readInt();
        // Enums are stored by ordinal, so reordering or inserting constants breaks parcels that
        // were already written.
        mMicrophoneProvider = MicrophoneProvider.values()[mPrID];
        mRecordingDevice = RecordingDevice.values()[mRdID];
        // -1 is the marker that writeToParcel uses for a null quality.
        if (qID >= 0) {
            mQuality = AudioFormat.values()[qID];
        } else {
            mQuality = null;
        }
    }

    @Override
    public void doInBackground() {
        SettingsModel settings = AuReApp.getModel().getSettingsModel();
        // Settings are read at run time rather than at construction, so a parcelled command
        // follows the current preferences.
        AudioFormat desiredQuality = (mQuality != null) ? mQuality : settings.getAudioQuality();
        long max = mMaxFileSize <= 0 ? desiredQuality.maxFileSize() : mMaxFileSize;
        short desiredChannels = (mChannels == CHANNEL_NOT_SPECIFIED) ? settings.getAudioMode() : mChannels;
        sendAnalyticsInfo(desiredQuality, mMicrophoneProvider);
        // Multiple selection is turned off and playback is stopped before the recorder starts.
        AuReApp.getModel().getSelectionModel().setMultipleSelection(false);
        AuReApp.getMediaPlayerAPI().stop();
        AuReApp.getAudioRecorderAPI().start(desiredQuality, desiredChannels, mMicrophoneProvider, max);
    }

    private void sendAnalyticsInfo(AudioFormat format, MicrophoneProvider provider){
        // A microphone test is reported as a settings-screen test, not as a recording start.
        if(provider == MicrophoneProvider.MICROPHONE_TEST) {
            AuReApp.getAnalyticsManager().sendMicrophoneTestStart(ApplicationScreen.SETTINGS);
        } else {
            RecordingQuality desiredQuality = RecordingQuality.fromAudioFormat(format);
            AuReApp.getAnalyticsManager().sendRecordingStart(desiredQuality, mRecordingDevice);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The short is widened to an int; the Parcel constructor narrows it back.
        out.writeInt(mChannels);
        out.writeLong(mMaxFileSize);
        out.writeInt(mMicrophoneProvider.ordinal());
        out.writeInt(mRecordingDevice.ordinal());
        out.writeInt(mQuality == null ? -1 : mQuality.ordinal());
    }
}
