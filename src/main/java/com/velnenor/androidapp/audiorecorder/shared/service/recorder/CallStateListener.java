package com.velnenor.androidapp.audiorecorder.shared.service.recorder;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Will notify listeners of telephony events.
 */
public class CallStateListener extends PhoneStateListener {
    private final TelephonyManager mTelephony;

    private final TelephonyListener mListener;

    /**
     * Interface to get call state updates.
     */
    public interface TelephonyListener {
        /**
         * Called when the phone is off hook.
         */
        void onOffHook();

        /**
         * Called when the phone is idle.
         */
        void onIdle();

        /**
         * Called when the phone rings.
         */
        void onRinging();
    }

    /**
     * Create a new {@link CallStateListener} to listen for phone state.
     *
     * @param context A context for loading the telephony service.
     * @param listener The listener to invoke on telephony events.
     */
    public CallStateListener(Context context, TelephonyListener listener) {
        // A null telephony service would fail later in onCallStateChanged, not here.
        mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mListener = listener;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        // Listening stops on the first state change, so each registration yields at most one
        // callback; re-register to keep receiving events.
        mTelephony.listen(this, PhoneStateListener.LISTEN_NONE);

        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                mListener.onOffHook();
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                mListener.onIdle();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                mListener.onRinging();
                break;
            // Unknown states still end listening but notify no one.
            default:
                break;
        }
    }
}
