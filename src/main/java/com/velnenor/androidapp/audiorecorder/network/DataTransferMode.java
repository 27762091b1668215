package com.velnenor.androidapp.audiorecorder.network;

/**
 * Defines which mode to use when transferring data over the network.
 */
public enum DataTransferMode {
    /**
     * Only WIFI_AND_MOBILE_DATA lets a mobile connection count as available.
     */
    WIFI_ONLY, WIFI_AND_MOBILE_DATA
}
