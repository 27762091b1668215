package com.velnenor.venturus.companion.control;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Messenger;

import com.velnenor.smartwear.swr30.Control;
import com.velnenor.venturus.companion.util.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * {@link ControlManager} takes ownership and maintain control of layout
 * presentation on phone side. Acts as a manager of layout creation and
 * user interaction on phone side for presentation.
 */
public abstract class ControlManager extends Control {

    private static final String LOG_TAG = "ControlManager";
    private final ExtensionBroadcastReceiver mReceiver;
    private boolean mIsAlive = true;
    protected Control mCurrentControl = null;
    private Intent mPreviousControl = null;

    private final Messenger mMessengerToHostApp;

    public ControlManager(Context context, String controlInstanceId,
            Messenger messengerToHostApp){
        super(context, controlInstanceId, messengerToHostApp);
        mMessengerToHostApp = messengerToHostApp;
        mReceiver = new ExtensionBroadcastReceiver();
    }

    public boolean isAlive(){
        return mIsAlive;
    }

    /**
     * Start a control from a position screen
     *
     * @param nextControlIntent Next control intent
     * @param override Not used
     */
    public void startControl(Intent nextControlIntent, boolean override){
        // The override flag is ignored, so this behaves the same as the single-argument overload.
        startControl(createControl(nextControlIntent));
    }


    /**
     * Start a control from a position screen
     *
     * @param nextControlIntent Next control intent
     */
    public void startControl(Intent nextControlIntent){
        startControl(createControl(nextControlIntent));
    }

    /**
     * Allocate control class
     *
     * @param nextControlIntent Next control intent
     * @return Result control
     */
    private Control createControl(Intent nextControlIntent) {
        Control ret = null;
        // A null component makes getClassName throw a NullPointerException, which none of the
        // catch clauses handle.
        ComponentName cm = nextControlIntent.getComponent();
        Constructor<?> c;
        try {
            String cname = cm.getClassName();
            LogUtils.d(LOG_TAG, "Class name:" + cname);
            // The target class needs a public constructor taking exactly (Context, String,
            // Messenger, ControlManager, Intent); otherwise NoSuchMethodException is logged and
            // null is returned.
            c = Class.forName(cname).getConstructor(
                    Context.class, String.class, Messenger.class, ControlManager.class, Intent.class);
            if (c != null) {
                // The instance of the target extension
                Object object = c.newInstance(
                        getContext(), getControlInstanceId(), mMessengerToHostApp, this,
                        nextControlIntent);
                // If returned from this method is ok it will
                // be used as the target extension
                if (object instanceof Control) {
                    ret = (Control)object;
                } else {
                    LogUtils.w(LOG_TAG, "Created object not a ManagedControlException");
                }
            }
        } catch (SecurityException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (NoSuchMethodException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (IllegalArgumentException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (InstantiationException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (IllegalAccessException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (InvocationTargetException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        } catch (ClassNotFoundException e) {
            LogUtils.e(LOG_TAG, "ControlManager: Failed in creating control", e);
        }

        // Null means creation failed; startControl then does nothing and the current control stays
        // active.
        return ret;
    }
    /**
     * Start a control
     *
     * @param nextControl Control to start
     */
    protected void startControl(Control nextControl){
        // A null control is ignored, so a failed creation never closes the running control.
        if(nextControl != null){
            closeCurrentControl();
            // The old control is stopped and removed before the new one is stored, so only one
            // control is ever started at a time.
            mCurrentControl = nextControl;
            if(mCurrentControl != null){
                mCurrentControl.onAdded();
                mCurrentControl.onStart();
            }
        }
    }

    /**
     * Shutdown current control
     */
    protected void closeCurrentControl(){
        if(mCurrentControl != null){
            // Only ControlManaged controls record their intent; after any other control,
            // mPreviousControl keeps its older value.
            if(mCurrentControl instanceof ControlManaged){
                mPreviousControl = ((ControlManaged)mCurrentControl).getIntent();
            }

            if(mCurrentControl != null){
                // onStop is called before onRemoved, mirroring the onAdded then onStart order in
                // startControl.
                mCurrentControl.onStop();
                mCurrentControl.onRemoved();
            }
        }
    }

    /**
     * Return the previous control
     *
     * @return Intent of previous control or null
     */
    public Intent getPreviousControl(){
        return mPreviousControl;
    }

    // delegate events from SW30
    /*
     * (non-Javadoc)
     * @see com.velnenor.smartwear.swr30.Control#onBatteryStatus(boolean, int)
     */
    @Override
    public void onBatteryStatus(boolean charging, int level) {
        // Each host event is forwarded only to the current control, and is dropped when there is
        // none.
        if(mCurrentControl != null){
            mCurrentControl.onBatteryStatus(charging, level);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.smartwear.swr30.Control#onAdded()
     */
    @Override
    public void onAdded() {
        if(mCurrentControl != null){
            mCurrentControl.onAdded();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.smartwear.swr30.Control#onError(int, java.lang.String)
     */
    @Override
    public void onError(int errorCode, String errorString) {
        if(mCurrentControl != null){
            mCurrentControl.onError(errorCode, errorString);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.smartwear.swr30.Control#onKey(int, long)
     */
    @Override
    public void onKey(int position, long timestamp) {
        if(mCurrentControl != null){
            mCurrentControl.onKey(position, timestamp);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.smartwear.swr30.Control#onSetAlarmResult(int)
     */
    @Override
    public void onSetAlarmResult(int resultCode) {
        if(mCurrentControl != null){
            mCurrentControl.onSetAlarmResult(resultCode);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.smartwear.swr30.Control#onTap(long)
     */
    @Override
    public void onTap(long timestamp) {
        if(mCurrentControl != null){
            mCurrentControl.onTap(timestamp);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.smartwear.swr30.Control#onStart()
     */
    @Override
    public void onStart() {
        // Receivers are registered on every start; a null filter from registerIntentFilter means
        // nothing is registered.
        if(mReceiver != null){
            mReceiver.registerReceivers(registerIntentFilter());
        }
        if(mCurrentControl != null){
            mCurrentControl.onStart();
        }
        // The initial control is created only the first time; later starts resume the existing
        // control.
        if(mCurrentControl == null){
            startControl(getIntialControl(), true);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.smartwear.swr30.Control#onStop()
     */
    @Override
    public void onStop() {
        if(mReceiver != null){
            mReceiver.unregisterReceivers();
        }
        if(mCurrentControl != null){
            mCurrentControl.onStop();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.velnenor.smartwear.swr30.Control#onRemoved()
     */
    @Override
    public void onRemoved() {
        if(mCurrentControl != null){
            mCurrentControl.onRemoved();
        }
        // After removal isAlive reports false; the current control is still referenced.
        mIsAlive = false;
    }

    /**
     * Create the intent of the starter control
     *
     * @return Intent of the initial control
     */
    public abstract Intent getIntialControl();

    /**
     * Get layout max size in the longest side
     *
     * @return Size in pixels
     */
    public abstract int getDisplayLongest();

    /**
     * Get layout max size in the shortest side
     *
     * @return Size in pixels
     */
    public abstract int getDisplayShortest();


    /**
     * Perform actions on received broadcast message.
     *
     * @param intent The intent of the received broadcast message.
     */
    protected void handleBroadcast(Intent intent) {
        // empty
    }

    /**
     * Subclasses return a filter to receive broadcasts; the default null disables the receiver.
     */
    protected IntentFilter registerIntentFilter() {
        return null;
    }



    /**
     * Internal broadcast receiver.
     */
    private class ExtensionBroadcastReceiver extends BroadcastReceiver {
        private IntentFilter mIntentFilter;

        /**
         * Constructor.
         */
        public ExtensionBroadcastReceiver() {
        }

        /**
         * @param intentFilter The intent filter registration
         */
        public void registerReceivers(IntentFilter intentFilter) {
            if(intentFilter != null){
                // The filter is kept so unregisterReceivers can tell whether registration
                // happened.
                mIntentFilter = intentFilter;
                getContext().registerReceiver(this, mIntentFilter);
            }
        }

        /**
         * Unregister the receiver.
         */
        public void unregisterReceivers() {
            // Unregistering also runs when the filter was set on an earlier start, so calling stop
            // twice without a new start would unregister a receiver that is no longer registered.
            if(mIntentFilter != null){
                getContext().unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The manager handles the broadcast first, then the current control, but only if it is
            // a ControlManaged.
            handleBroadcast(intent);
            if (null != mCurrentControl &&  mCurrentControl instanceof ControlManaged) {
                ((ControlManaged)mCurrentControl).handleBroadcast(intent);
            }
        }
    }
}
