package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * Abstract class representing a control on an end device.
 * <p>
 * A control handles information on the end device it is connected to and does the actual control
 * of the state of any user interface components.
 */
public abstract class ManagedControlExtension extends ControlExtension {
    /**
     * A flag indicating that the extension does not want to be included in the history stack, so
     * every time it is started it will be started with a new instance of the recently most started
     * extension.
     */
    public static final String EXTENSION_NO_HISTORY = "EXTENSION_NO_HISTORY";

    /**
     * A flag indicating that the extension overrides the default back functionality on SW2
     * (short-press back navigated to previous extension).
     */
    public static final String EXTENSION_OVERRIDES_BACK = "EXTENSION_OVERRIDES_BACK";

    /**
     * @var the handler of the control manager
     */
    protected Handler mHandler = null;

    /**
     * @var the intent used for registration
     */
    private final Intent mIntent;

    /**
     * @var the name of the extension
     */
    private String mControlName = null;

    /**
     * @var the name of the last extension
     */
    private String mPreviousControlName = null;

    /**
     * Control manager
     */
    protected ControlManagerSmartWatch2 mControlManager;

    /**
     * The constructor
     *
     * @param context Context
     * @param extensionKey the key to register
     * @param controlManager control manager
     * @param intent the registration intent
     */
    public ManagedControlExtension(Context context, String extensionKey,
            ControlManagerSmartWatch2 controlManager, Intent intent) {
        super(context, extensionKey);
        mIntent = intent;
        mControlManager = controlManager;
        // Name of the class of the intent's target component, so each extension gets its own name;
        // an intent without a component names the extension's own class.
        mControlName = intent.getComponent() != null ? intent.getComponent().getClassName()
                : getClass().getName();
        // Use the control manager's handler for the extension
        mHandler = controlManager.getHandler();
    }

    /**
     * @return the mControlName
     */
    public String getControlName() {
        return mControlName;
    }

    /**
     * @return the mPreviousControlName
     */
    public String getPreviousControlName() {
        return mPreviousControlName;
    }

    /**
     * @param previousControlName the mPreviousControlName to set
     */
    public void setPreviousControlName(String previousControlName) {
        // Stored and returned only; nothing in this class reads it.
        mPreviousControlName = previousControlName;
    }

    /**
     * @return the mIntent
     */
    public Intent getIntent() {
        return mIntent;
    }

    /**
     * Attempts to handle the provided broadcast intent by triggering an action in the running
     * instance of the extension.
     * @param intent the broadcast intent sent from an external on device service
     */
    public abstract void handleBroadcast(Intent intent);
}
