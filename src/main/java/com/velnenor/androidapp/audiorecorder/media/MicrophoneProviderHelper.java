package com.velnenor.androidapp.audiorecorder.media;

import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.model.memory.RecorderInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;

/**
 * Model delegate checking for ongoing recording.
 */
public class MicrophoneProviderHelper {

    /**
     * Verifies an ongoing recording session and compare it with the provided microphone.
     *
     * @param microphoneProvider The source microphone to verify.
     * @return <code>true</code> if a recording is ongoing with a different microphone.
     */
    public boolean verifyOnGoingRecording(final MicrophoneProvider microphoneProvider) {
        final RecorderInfo recorderInfo = AuReApp.getModel().getRecorderModel().getRecorderInfo();
        final MicrophoneProvider microphoneProviderRecorderModel = recorderInfo
                .getMicrophoneProvider();
        final RecorderStatus status = recorderInfo.getStatus();
        // A recording counts as ongoing when it is either recording or paused.
        boolean verified = status == RecorderStatus.RECORDING || status == RecorderStatus.PAUSED;
        // A missing microphone in the recorder model never counts as a conflict; paths are
        // compared with TextUtils.equals, which accepts null on either side.
        verified = verified && microphoneProviderRecorderModel != null && !TextUtils
                .equals(microphoneProviderRecorderModel.dataServicePath(),
                        microphoneProvider.dataServicePath());
        return verified;
    }

}
