/*
 * Carries a recording entry and a recorder manager, and when executed asks the service to start
 * recording that entry with that manager. Both values are flattened into a Parcel and rebuilt from
 * it.
 */
package com.velnenor.androidapp.audiorecorder.shared.service.recorder;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.RecorderManager;

/**
 * Command used to start recording on the Audio Recorder service.
 */
public class StartCommand extends AudioRecorderCommand {

    private final Entry mEntry;

    private RecorderManager mManager;

    public StartCommand(Entry entry, RecorderManager manager) {
        mEntry = entry;
        mManager = manager;
    }

    @Override
    protected void executeCommand(AudioRecorderService service) {
        // Passes the two values exactly as they were set, whether they came from the constructor
        // or from a Parcel.
        service.start(mEntry, mManager);
    }

    protected StartCommand(Parcel in) {
        // Reads in the same order writeToParcel writes, entry first and then manager, so each
        // field gets its own data.
        mEntry = in.readParcelable(Entry.class.getClassLoader());
        mManager = in.readParcelable(RecorderManager.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mEntry, flags);
        dest.writeParcelable(mManager, flags);
    }

    /**
     * Android uses this creator to rebuild commands from a Parcel.
     */
    public static final Parcelable.Creator<StartCommand> CREATOR =
            new Parcelable.Creator<StartCommand>() {

        public StartCommand createFromParcel(Parcel in) {
            return new StartCommand(in);
        }

        public StartCommand[] newArray(int size) {
            return new StartCommand[size];
        }
    };
}
