package com.velnenor.androidapp.audiorecorder.command;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionCommand;

/**
 * A {@code PermissionCommand} to refresh the provider manager in the background.
 */
public class SyncFiles extends PermissionCommand {

    public static final Parcelable.Creator<SyncFiles> CREATOR = new Parcelable.Creator<SyncFiles>() {
        @Override
        public SyncFiles createFromParcel(Parcel in) {
            return new SyncFiles(in);
        }

        @Override
        public SyncFiles[] newArray(int size) {
            return new SyncFiles[size];
        }
    };

    /**
     * Construct the {@code SyncFiles} command.
     */
    public SyncFiles() {
        // true is passed to PermissionCommand, the same value every command here passes.
        super(true);
    }

    /**
     * Construct {@code SyncFiles} from a {@link Parcel}.
     * @param in - Parcel to read parameters from.
     */
    public SyncFiles(Parcel in) {
        super(in);
    }

    @Override
    public void doInBackground() {
        // Runs on the background path that PermissionCommand provides.
        AuReApp.getProviderManager().refresh();
    }
}
