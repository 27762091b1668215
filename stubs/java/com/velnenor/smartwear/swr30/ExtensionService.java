/*
 * Stand-in for the SmartWear SWR30 extension SDK, which can't be had here. It holds only what
 * this app uses, written from its calls; the SDK's Dbg and R are in src/main/java.
 */
package com.velnenor.smartwear.swr30;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bound service through which the SWR30 host application drives the extension's controls. The
 * host binds to it and sends messages to the returned {@link Messenger}, their values in the
 * message data:
 * <ul>
 * <li>{@link #MSG_CONTROL_START}: {@link Control#KEY_CONTROL_INSTANCE_ID},
 * {@link #KEY_CONTROL_NAME} (class name of a {@link Control} of this app) and, in
 * {@code replyTo}, the messenger the control sends to. A new instance is created and added;
 * then it is started unless it already is.</li>
 * <li>{@link #MSG_CONTROL_STOP}: the instance id; stops a started control.</li>
 * <li>{@link #MSG_CONTROL_REMOVE}: the instance id; stops the control if started, then removes
 * it.</li>
 * <li>{@link #MSG_TAP}: instance id, {@link #KEY_TIMESTAMP}.</li>
 * <li>{@link #MSG_KEY}: instance id, {@link #KEY_POSITION}, {@link #KEY_TIMESTAMP}.</li>
 * <li>{@link #MSG_ERROR}: instance id, {@link #KEY_ERROR_CODE}, {@link #KEY_ERROR_STRING}.</li>
 * <li>{@link #MSG_SET_ALARM_RESULT}: instance id, {@link #KEY_RESULT_CODE}.</li>
 * <li>{@link #MSG_BATTERY_STATUS}: {@link #KEY_CHARGING}, {@link #KEY_LEVEL}; to every
 * control.</li>
 * <li>{@link #MSG_CONNECTION_STATUS}: {@link #KEY_STATUS}, {@link #KEY_ADDRESS}; calls
 * {@link #onConnectionStatus(int, String)}.</li>
 * </ul>
 * Every control is removed when the host unbinds or the service ends.
 * <p>
 * The host finds the extension's service by {@link #ACTION_EXTENSION_SERVICE} in its intent
 * filter, and the control it starts by the service's {@link #META_DATA_CONTROL_NAME} meta-data.
 */
public class ExtensionService extends Service {

    /** Action in the intent filter of an extension service, by which the host finds it. */
    public static final String ACTION_EXTENSION_SERVICE =
            "com.velnenor.smartwear.swr30.action.EXTENSION_SERVICE";

    /**
     * Name of the service's meta-data holding the class name of the control the host starts
     * (sent as {@link #KEY_CONTROL_NAME}).
     */
    public static final String META_DATA_CONTROL_NAME = "com.velnenor.smartwear.swr30.CONTROL_NAME";

    /** Start (creating if needed) a control instance. */
    public static final int MSG_CONTROL_START = 1;

    /** Stop a control instance. */
    public static final int MSG_CONTROL_STOP = 2;

    /** Remove a control instance. */
    public static final int MSG_CONTROL_REMOVE = 3;

    /** A tap on the band. */
    public static final int MSG_TAP = 4;

    /** A key of the band. */
    public static final int MSG_KEY = 5;

    /** The band's battery status. */
    public static final int MSG_BATTERY_STATUS = 6;

    /** An error for a control. */
    public static final int MSG_ERROR = 7;

    /** The result of setting an alarm. */
    public static final int MSG_SET_ALARM_RESULT = 8;

    /** The band's connection status changed. */
    public static final int MSG_CONNECTION_STATUS = 9;

    /** String: class name of the control to start. */
    public static final String KEY_CONTROL_NAME = "control_name";

    /** long: time of the event, in milliseconds. */
    public static final String KEY_TIMESTAMP = "timestamp";

    /** int: position of the key. */
    public static final String KEY_POSITION = "position";

    /** boolean: the band charges. */
    public static final String KEY_CHARGING = "charging";

    /** int: battery level, in percent. */
    public static final String KEY_LEVEL = "level";

    /** int: error code. */
    public static final String KEY_ERROR_CODE = "error_code";

    /** String: error description. */
    public static final String KEY_ERROR_STRING = "error_string";

    /** int: result code. */
    public static final String KEY_RESULT_CODE = "result_code";

    /** int: one of the CONNECTION_STATUS_ values. */
    public static final String KEY_STATUS = "status";

    /** String: Bluetooth address of the band. */
    public static final String KEY_ADDRESS = "address";

    /** Connection status: no band connected. */
    public static final int CONNECTION_STATUS_DISCONNECTED = 0;

    /** Connection status: a band is connected. */
    public static final int CONNECTION_STATUS_CONNECTED = 2;

    private static final String LOG_TAG = "ExtensionService";

    private final Map<String, Control> mControls = new HashMap<String, Control>();

    /**
     * Instance ids of the controls started and not stopped since.
     */
    private final Set<String> mStarted = new HashSet<String>();

    private Messenger mMessenger;

    private int mConnectionStatus = CONNECTION_STATUS_DISCONNECTED;

    @Override
    public void onCreate() {
        super.onCreate();
        mMessenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleHostMessage(msg);
                return true;
            }
        }));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        removeAllControls();
        return false;
    }

    @Override
    public void onDestroy() {
        removeAllControls();
        super.onDestroy();
    }

    /**
     * The band's connection status changed.
     *
     * @param prevStatus The status before the change.
     * @param curAddress Bluetooth address of the band now.
     */
    public void onConnectionStatus(int prevStatus, String curAddress) {
        Dbg.d("Connection status " + prevStatus + " -> " + mConnectionStatus + ", " + curAddress);
    }

    private void handleHostMessage(Message msg) {
        Bundle data = msg.getData();
        if (msg.what == MSG_CONNECTION_STATUS) {
            int prevStatus = mConnectionStatus;
            mConnectionStatus = data.getInt(KEY_STATUS, CONNECTION_STATUS_DISCONNECTED);
            onConnectionStatus(prevStatus, data.getString(KEY_ADDRESS));
            return;
        }
        if (msg.what == MSG_BATTERY_STATUS) {
            for (Control control : new ArrayList<Control>(mControls.values())) {
                control.onBatteryStatus(data.getBoolean(KEY_CHARGING),
                        data.getInt(KEY_LEVEL));
            }
            return;
        }

        String instanceId = data.getString(Control.KEY_CONTROL_INSTANCE_ID);
        if (instanceId == null) {
            Log.w(LOG_TAG, "Message " + msg.what + " without control instance id");
            return;
        }
        if (msg.what == MSG_CONTROL_START) {
            startControl(instanceId, data.getString(KEY_CONTROL_NAME), msg.replyTo);
            return;
        }
        Control control = mControls.get(instanceId);
        if (control == null) {
            Log.w(LOG_TAG, "Message " + msg.what + " for unknown control " + instanceId);
            return;
        }
        switch (msg.what) {
            case MSG_CONTROL_STOP:
                if (mStarted.remove(instanceId)) {
                    control.onStop();
                }
                break;
            case MSG_CONTROL_REMOVE:
                removeControl(instanceId);
                break;
            case MSG_TAP:
                control.onTap(data.getLong(KEY_TIMESTAMP));
                break;
            case MSG_KEY:
                control.onKey(data.getInt(KEY_POSITION), data.getLong(KEY_TIMESTAMP));
                break;
            case MSG_ERROR:
                control.onError(data.getInt(KEY_ERROR_CODE), data.getString(KEY_ERROR_STRING));
                break;
            case MSG_SET_ALARM_RESULT:
                control.onSetAlarmResult(data.getInt(KEY_RESULT_CODE));
                break;
            default:
                Log.w(LOG_TAG, "Unknown message " + msg.what);
                break;
        }
    }

    private void startControl(String instanceId, String controlName, Messenger messengerToHostApp) {
        Control control = mControls.get(instanceId);
        if (control == null) {
            control = createControl(instanceId, controlName, messengerToHostApp);
            if (control == null) {
                return;
            }
            mControls.put(instanceId, control);
            control.onAdded();
        }
        // Starting a started control does nothing, so each start is matched by one stop.
        if (mStarted.add(instanceId)) {
            control.onStart();
        }
    }

    private Control createControl(String instanceId, String controlName,
            Messenger messengerToHostApp) {
        if (controlName == null) {
            Log.w(LOG_TAG, "No control name for " + instanceId);
            return null;
        }
        try {
            Class<?> controlClass = Class.forName(controlName, true, getClassLoader());
            if (!Control.class.isAssignableFrom(controlClass)) {
                Log.w(LOG_TAG, controlName + " is not a Control");
                return null;
            }
            Constructor<?> constructor = controlClass.getConstructor(Context.class,
                    String.class, Messenger.class);
            return (Control) constructor.newInstance(this, instanceId, messengerToHostApp);
        } catch (ReflectiveOperationException e) {
            Log.w(LOG_TAG, "Cannot create control " + controlName, e);
            return null;
        }
    }

    /**
     * Removes a control, stopping it first when it is started.
     */
    private void removeControl(String instanceId) {
        Control control = mControls.remove(instanceId);
        if (control != null) {
            if (mStarted.remove(instanceId)) {
                control.onStop();
            }
            control.onRemoved();
        }
    }

    private void removeAllControls() {
        for (String instanceId : new ArrayList<String>(mControls.keySet())) {
            removeControl(instanceId);
        }
    }
}
