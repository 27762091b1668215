/*
 * Assembles a RecorderManager for one microphone provider by attaching initialization, status and
 * packet handlers chosen per provider. The telephony and mobile initialization handlers are added
 * before the switch, so every provider gets them and each branch only adds what differs. Within a
 * branch, the handlers are added to the manager in the order written.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder;

import com.velnenor.androidapp.audiorecorder.service.recorder.initialization.BluetoothInitializationHandler;
import com.velnenor.androidapp.audiorecorder.service.recorder.initialization.DiskSpaceHandler;
import com.velnenor.androidapp.audiorecorder.service.recorder.initialization.MobileInitializationHandler;
import com.velnenor.androidapp.audiorecorder.service.recorder.initialization.TelephonyInitializationHandler;
import com.velnenor.androidapp.audiorecorder.service.recorder.packet.MicTestPacketHandler;
import com.velnenor.androidapp.audiorecorder.service.recorder.packet.MobilePacketHandler;
import com.velnenor.androidapp.audiorecorder.service.recorder.packet.PickerPacketHandler;
import com.velnenor.androidapp.audiorecorder.service.recorder.status.MicTestStatusHandler;
import com.velnenor.androidapp.audiorecorder.service.recorder.status.NotificationHandler;
import com.velnenor.androidapp.audiorecorder.service.recorder.status.PickerStatusHandler;
import com.velnenor.androidapp.audiorecorder.service.recorder.status.UpdateRecorderHandler;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.RecorderManager;

final class RecorderManagerFactory {

    private RecorderManagerFactory() {
    }

    /**
     * The id reaches only the picker packet handler, and the other providers ignore it.
     */
    static RecorderManager getRecorderManager(MicrophoneProvider microphoneProvider, long id) {
        RecorderManager recorderManager = new RecorderManager(microphoneProvider);
        recorderManager.addInitializationHandler(new TelephonyInitializationHandler());
        recorderManager.addInitializationHandler(new MobileInitializationHandler());
        switch (microphoneProvider) {
            case MOBILE:
                recorderManager.addInitializationHandler(new DiskSpaceHandler());

                recorderManager.addStatusHandler(new UpdateRecorderHandler(MicrophoneProvider.MOBILE));
                recorderManager.addStatusHandler(new NotificationHandler());

                recorderManager.addPackageHandler(new MobilePacketHandler());
                break;
            // EUGENE matches MOBILE except that it adds a Bluetooth initialization handler after
            // the disk space check and tags its update handler with its own provider.
            case EUGENE:
                recorderManager.addInitializationHandler(new DiskSpaceHandler());
                recorderManager.addInitializationHandler(new BluetoothInitializationHandler());

                recorderManager.addStatusHandler(new UpdateRecorderHandler(MicrophoneProvider.EUGENE));
                recorderManager.addStatusHandler(new NotificationHandler());

                recorderManager.addPackageHandler(new MobilePacketHandler());
                break;
            // PICKER has no notification handler and instead adds a picker-specific status handler
            // after its packet handler; it is the only branch that uses the id.
            case PICKER:
                recorderManager.addInitializationHandler(new DiskSpaceHandler());

                recorderManager.addStatusHandler(new UpdateRecorderHandler(MicrophoneProvider.PICKER));

                recorderManager.addPackageHandler(new PickerPacketHandler(id));

                recorderManager.addStatusHandler(new PickerStatusHandler());
                break;
            // The microphone test gets no disk space check and no notification handler, and its
            // update handler is tagged as MOBILE rather than as a provider of its own.
            case MICROPHONE_TEST:
                recorderManager.addStatusHandler(new UpdateRecorderHandler(MicrophoneProvider.MOBILE));

                recorderManager.addPackageHandler(new MicTestPacketHandler());

                recorderManager.addStatusHandler(new MicTestStatusHandler());
                break;
            // Any other provider gets a manager that has only the two common initialization
            // handlers and no status or packet handlers.
            default:
                break;
        }
        return recorderManager;
    }
}
