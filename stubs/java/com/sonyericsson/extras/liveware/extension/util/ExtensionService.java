/*
 * Stand-in for the watch accessory extension SDK, which can't be had here. It holds only
 * what this app and the other stand-in classes use, written from their calls.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.aef.registration.Registration;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.HostApplicationInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Service that receives the host applications' intents (started with them, e.g. by a broadcast
 * receiver that forwards them) and turns them into calls:
 * <ul>
 * <li>{@link Registration.Intents#EXTENSION_REGISTER_REQUEST_INTENT}: stores what the host
 * reported and, when the {@link RegistrationInformation} supports one of its devices and its API
 * version, answers with {@link Registration.Intents#EXTENSION_REGISTER_INTENT};</li>
 * <li>the {@link Control.Intents} control intents: start, resume, pause, stop, touch, tap and key
 * calls on the host's {@link ControlExtension}, created by
 * {@link #createControlExtension(String)} on start and stopped and destroyed on stop; one control
 * per host application.</li>
 * </ul>
 * Intents carrying another extension key than this service's are ignored. Unless
 * {@link #keepRunningWhenConnected()}, the service stops itself once no control is running.
 */
public abstract class ExtensionService extends Service {

    private static final String LOG_TAG = "ExtensionService";

    private final String mExtensionKey;

    private final Map<String, ControlExtension> mControls =
            new HashMap<String, ControlExtension>();

    /**
     * @param extensionKey The key this extension registers with.
     */
    public ExtensionService(String extensionKey) {
        mExtensionKey = extensionKey;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        if (!keepRunningWhenConnected() && mControls.isEmpty()) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Controls still running are ended with the service.
        for (ControlExtension control : new ArrayList<ControlExtension>(mControls.values())) {
            control.onStop();
            control.onDestroy();
        }
        mControls.clear();
        super.onDestroy();
    }

    /**
     * @return what the extension registers with the host applications.
     */
    protected abstract RegistrationInformation getRegistrationInformation();

    /**
     * @return true to keep the service running while no control runs; false by default.
     */
    protected boolean keepRunningWhenConnected() {
        return false;
    }

    /**
     * Creates the control for a host application's accessory.
     *
     * @param hostAppPackageName Package name of the host application.
     * @return the control, or null when the extension has none for that host.
     */
    public ControlExtension createControlExtension(String hostAppPackageName) {
        return null;
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        String hostAppPackageName = intent.getStringExtra(Control.Intents.EXTRA_AHA_PACKAGE_NAME);
        String key = intent.getStringExtra(Control.Intents.EXTRA_EXTENSION_KEY);
        if (action == null || hostAppPackageName == null
                || (key != null && !key.equals(mExtensionKey))) {
            Log.d(LOG_TAG, "Ignored intent: " + intent);
            return;
        }

        if (Registration.Intents.EXTENSION_REGISTER_REQUEST_INTENT.equals(action)) {
            register(hostAppPackageName, intent);
        } else if (Control.Intents.CONTROL_START_INTENT.equals(action)) {
            // A control runs from its start to its stop, so a second start is ignored.
            if (mControls.containsKey(hostAppPackageName)) {
                Log.d(LOG_TAG, "Control already started for " + hostAppPackageName);
                return;
            }
            ControlExtension control = createControlExtension(hostAppPackageName);
            if (control == null) {
                Log.w(LOG_TAG, "No control for " + hostAppPackageName);
                return;
            }
            mControls.put(hostAppPackageName, control);
            control.onStart();
        } else {
            ControlExtension control = mControls.get(hostAppPackageName);
            if (control == null) {
                Log.d(LOG_TAG, "No running control for " + action + " from " + hostAppPackageName);
                return;
            }
            dispatch(control, hostAppPackageName, action, intent);
        }
    }

    private void dispatch(ControlExtension control, String hostAppPackageName, String action,
            Intent intent) {
        long timeStamp = intent.getLongExtra(Control.Intents.EXTRA_TIMESTAMP, 0L);
        if (Control.Intents.CONTROL_RESUME_INTENT.equals(action)) {
            control.onResume();
        } else if (Control.Intents.CONTROL_PAUSE_INTENT.equals(action)) {
            control.onPause();
        } else if (Control.Intents.CONTROL_STOP_INTENT.equals(action)) {
            mControls.remove(hostAppPackageName);
            control.onStop();
            control.onDestroy();
        } else if (Control.Intents.CONTROL_TOUCH_EVENT_INTENT.equals(action)) {
            control.onTouch(new ControlTouchEvent(
                    intent.getIntExtra(Control.Intents.EXTRA_TOUCH_ACTION, 0), timeStamp,
                    intent.getIntExtra(Control.Intents.EXTRA_X_POS, 0),
                    intent.getIntExtra(Control.Intents.EXTRA_Y_POS, 0)));
        } else if (Control.Intents.CONTROL_TAP_EVENT_INTENT.equals(action)) {
            control.onTap(intent.getIntExtra(Control.Intents.EXTRA_TAP_ACTION, 0), timeStamp);
        } else if (Control.Intents.CONTROL_KEY_EVENT_INTENT.equals(action)) {
            control.onKey(intent.getIntExtra(Control.Intents.EXTRA_KEY_ACTION, 0),
                    intent.getIntExtra(Control.Intents.EXTRA_KEY_CODE, 0), timeStamp);
        } else {
            Log.d(LOG_TAG, "Unknown action: " + action);
        }
    }

    /**
     * Stores the host's report and registers with the host when it is supported.
     */
    private void register(String hostAppPackageName, Intent request) {
        HostApplicationInfo host = RegistrationAdapter.storeHostApplication(this,
                hostAppPackageName,
                request.getIntExtra(Registration.Intents.EXTRA_HOST_CONTROL_API_VERSION, 0),
                request.getStringExtra(Registration.Intents.EXTRA_HOST_DEVICES));
        if (host == null) {
            return;
        }

        RegistrationInformation info = getRegistrationInformation();
        if (host.getControlApiVersion() < info.getRequiredControlApiVersion()) {
            Log.i(LOG_TAG, hostAppPackageName + " offers control API "
                    + host.getControlApiVersion() + ", needed "
                    + info.getRequiredControlApiVersion());
            return;
        }
        boolean supported = false;
        for (DeviceInfo device : host.getDevices()) {
            if (info.isControlDeviceSupported(device)) {
                supported = true;
                break;
            }
        }
        if (!supported) {
            Log.i(LOG_TAG, "No supported device on " + hostAppPackageName);
            return;
        }

        Intent registration = new Intent(Registration.Intents.EXTENSION_REGISTER_INTENT);
        putValues(registration, info.getExtensionRegistrationConfiguration());
        registration.putExtra(Control.Intents.EXTRA_AEA_PACKAGE_NAME, getPackageName());
        registration.putExtra(Control.Intents.EXTRA_EXTENSION_KEY, mExtensionKey);
        registration.putExtra(Registration.Intents.EXTRA_REQUIRED_CONTROL_API_VERSION,
                info.getRequiredControlApiVersion());
        registration.putExtra(Registration.Intents.EXTRA_TARGET_CONTROL_API_VERSION,
                Math.min(info.getTargetControlApiVersion(), host.getControlApiVersion()));
        registration.putExtra(Registration.Intents.EXTRA_REQUIRED_SENSOR_API_VERSION,
                info.getRequiredSensorApiVersion());
        registration.putExtra(Registration.Intents.EXTRA_REQUIRED_WIDGET_API_VERSION,
                info.getRequiredWidgetApiVersion());
        registration.putExtra(Registration.Intents.EXTRA_CONTROL_INTERCEPTS_BACK_BUTTON,
                info.controlInterceptsBackButton());
        registration.putExtra(Registration.Intents.EXTRA_LOW_POWER_SUPPORT,
                info.supportsLowPowerMode());
        registration.setPackage(hostAppPackageName);
        sendBroadcast(registration);
    }

    /**
     * Copies the registration values into the intent, each under its own key.
     */
    private static void putValues(Intent intent, ContentValues values) {
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                intent.putExtra(entry.getKey(), (String) value);
            } else if (value instanceof Integer) {
                intent.putExtra(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(entry.getKey(), (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(entry.getKey(), (Boolean) value);
            } else if (value instanceof byte[]) {
                intent.putExtra(entry.getKey(), (byte[]) value);
            } else if (value != null) {
                intent.putExtra(entry.getKey(), value.toString());
            }
        }
    }
}
