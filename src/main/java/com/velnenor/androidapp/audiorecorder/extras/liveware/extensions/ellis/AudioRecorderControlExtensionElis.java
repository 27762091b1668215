/*
 * Maps accessory tap actions onto recorder commands. onTap reads the current recorder status from
 * the app model. It then either starts a new recording through the permission helper or calls
 * resume, pause or stop on the recorder API. onResume only logs.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.ellis;

import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.RecordingDevice;
import com.velnenor.androidapp.audiorecorder.command.StartRecord;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.common.Log;

public class AudioRecorderControlExtensionElis extends ControlExtension {


    /**
     * Create audio recorder control extension for accessory raw mode.
     *
     * @param hostAppPackageName Package name of host application.
     */
    public AudioRecorderControlExtensionElis(String hostAppPackageName, Context context) {
        // The two parameters are passed to the base class in the opposite order from this
        // constructor's signature.
        super(context, hostAppPackageName);
    }

    @Override
    public void onResume() {
        Log.get().d("Starting control");
    }


    @Override
    public void onTap(int action, long timeStamp) {
        // 0: start or resume, 1: pause, 2: stop
        switch (action) {
            // Actions other than 0, 1 and 2 match no case and are ignored.
            case 0: {
                // A new recording starts only from STOPPED; any other status, including one
                // already recording, leads to resume instead.
                if (AuReApp.getModel().getRecorderModel().getRecorderInfo().getStatus() ==
                        RecorderStatus.STOPPED) {
                    // The start runs through checkPermissionAndExecute rather than directly,
                    // tagged with RecordingDevice.ELLIS and the MOBILE microphone provider.
                    AuReApp.getPermissionHelper().checkPermissionAndExecute(mContext,
                            new StartRecord(MicrophoneProvider.MOBILE, RecordingDevice.ELLIS));
                } else {
                    AuReApp.getAudioRecorderAPI().resume();
                }
                break;
            }

            case 1: {
                AuReApp.getAudioRecorderAPI().pause();
                break;
            }

            case 2: {
                AuReApp.getAudioRecorderAPI().stop();
                break;
            }
        }
    }
}
