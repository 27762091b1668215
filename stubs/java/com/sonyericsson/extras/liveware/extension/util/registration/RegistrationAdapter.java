/*
 * Stand-in for the watch accessory extension SDK, which can't be had here. It holds only
 * what this app and the other stand-in classes use, written from their calls.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps what each host application reported in its registration request, in the extension's
 * shared preferences, so it outlives the extension service.
 */
public final class RegistrationAdapter {

    private static final String LOG_TAG = "RegistrationAdapter";
    private static final String PREFS_NAME = "com.sonyericsson.extras.liveware.hosts";
    private static final String KEY_CONTROL_API_VERSION = "controlApiVersion";
    private static final String KEY_DEVICES = "devices";
    private static final String KEY_DISPLAYS = "displays";
    private static final String KEY_TAPS = "taps";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    private RegistrationAdapter() {
    }

    /**
     * Returns what a host application reported.
     *
     * @param context            The context.
     * @param hostAppPackageName Package name of the host application.
     * @return the host's information; with no devices and API version 0 when the host never
     *         reported.
     */
    public static HostApplicationInfo getHostApplication(Context context,
            String hostAppPackageName) {
        String stored = getPreferences(context).getString(hostAppPackageName, null);
        if (stored != null) {
            try {
                JSONObject host = new JSONObject(stored);
                return new HostApplicationInfo(hostAppPackageName,
                        host.getInt(KEY_CONTROL_API_VERSION),
                        parseDevices(host.getJSONArray(KEY_DEVICES)));
            } catch (JSONException e) {
                Log.w(LOG_TAG, "Unreadable host information for " + hostAppPackageName, e);
            }
        }
        return new HostApplicationInfo(hostAppPackageName, 0,
                Collections.<DeviceInfo>emptyList());
    }

    /**
     * Stores what a host application reported, replacing what it reported before.
     *
     * @param context            The context.
     * @param hostAppPackageName Package name of the host application.
     * @param controlApiVersion  Control API version the host offers.
     * @param devicesJson        The host's devices, as described for
     *                           {@code Registration.Intents.EXTRA_HOST_DEVICES}.
     * @return the stored information, or null (and nothing stored) when the devices are not
     *         valid JSON of that form.
     */
    public static HostApplicationInfo storeHostApplication(Context context,
            String hostAppPackageName, int controlApiVersion, String devicesJson) {
        try {
            JSONArray devices = new JSONArray(devicesJson == null ? "[]" : devicesJson);
            HostApplicationInfo info = new HostApplicationInfo(hostAppPackageName,
                    controlApiVersion, parseDevices(devices));
            JSONObject host = new JSONObject();
            host.put(KEY_CONTROL_API_VERSION, controlApiVersion);
            host.put(KEY_DEVICES, devices);
            getPreferences(context).edit().putString(hostAppPackageName, host.toString()).apply();
            return info;
        } catch (JSONException e) {
            Log.w(LOG_TAG, "Invalid devices from " + hostAppPackageName, e);
            return null;
        }
    }

    private static List<DeviceInfo> parseDevices(JSONArray devices) throws JSONException {
        List<DeviceInfo> result = new ArrayList<DeviceInfo>();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            List<DisplayInfo> displays = new ArrayList<DisplayInfo>();
            JSONArray displayArray = device.optJSONArray(KEY_DISPLAYS);
            if (displayArray != null) {
                for (int j = 0; j < displayArray.length(); j++) {
                    JSONObject display = displayArray.getJSONObject(j);
                    displays.add(new DisplayInfo(display.getInt(KEY_WIDTH),
                            display.getInt(KEY_HEIGHT)));
                }
            }
            List<TapInfo> taps = new ArrayList<TapInfo>();
            JSONArray tapArray = device.optJSONArray(KEY_TAPS);
            if (tapArray != null) {
                for (int j = 0; j < tapArray.length(); j++) {
                    taps.add(new TapInfo(tapArray.getInt(j)));
                }
            }
            result.add(new DeviceInfo(displays, taps));
        }
        return result;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
