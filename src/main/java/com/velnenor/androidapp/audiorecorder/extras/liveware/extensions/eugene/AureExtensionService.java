/*
 * After the base class handles a connection status change, the new accessory address is stored in
 * both the Bluetooth manager and the settings model.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.smartwear.swr30.ExtensionService;

public class AureExtensionService extends ExtensionService {

    @Override
    public void onConnectionStatus(int prevStatus, String curAddress) {
        super.onConnectionStatus(prevStatus, curAddress);

        AuReApp.getBluetoothManager().setBluetoothAddress(curAddress);
        AuReApp.getModel().getSettingsModel().setBluetoothAddress(curAddress);
    }
}
