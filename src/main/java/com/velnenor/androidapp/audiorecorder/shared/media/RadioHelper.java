package com.velnenor.androidapp.audiorecorder.shared.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;

import com.broadcom.fm.fmreceiver.FmProxy;
import com.broadcom.fm.fmreceiver.IFmProxyCallback;
import com.broadcom.fm.fmreceiver.IFmReceiverEventHandler;
import com.velnenor.androidapp.common.Log;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * This class provides helper methods relating to Radio.
 */
public class RadioHelper implements IFmReceiverEventHandler {

    private static final String FMRADIO_SERVICE_NAME = "fm_receiver";
    private static final String FMRADIO_SERVICE_METHOD_GETSTATE = "getState";
    private static final String STERICSSON_FMRADIO_API_CLASS_NAME = "com.stericsson.hardware.fm.FmReceiver";
    private static final String STERICSSON_FMRADIO_API_AUDIOSOURCE_CONSTANT = "FM_RADIO_RX";
    private static final String STERICSSON_FMRADIO_API_METHOD_ARGUMENT_NAME = "STATE_STARTED";
    private static final String SONY_MANUFACTURER_NAME = "sony";
    private static final String[] JDM_MODELS = {"C1605", "C1604", "C1505", "C1504", "S39h", "C2305"};
    private static final String JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT = "FM_RX";
    private static final String JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT_PELICAN = "FM";
    private static final String JDM_SERVICE_METHOD_GETSTATE = "isFMActive";
    private static final String JDM_SERVICE_METHOD_GETSTATE_PELICAN = "isFmActive";
    public static final int STERICSSON_FMRADIO_API_NOT_AVAILABLE_CODE = -1;

    private final Context mContext;

    private FmProxy mFmProxy = null;
    private boolean mIsRadioOn = false;

    /**
     * Construct a new {@link RadioHelper}.
     *
     * @param context the {@link android.content.Context} used to access services.
     */
    public RadioHelper(final Context context) {
        mContext = context;

        // The Broadcom proxy is only requested on devices whose manufacturer name contains the
        // lowercase text; the English locale keeps the lowercasing stable in every device
        // language.
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains(SONY_MANUFACTURER_NAME)) {
            try {
                // The proxy arrives asynchronously, so until onProxyAvailable runs mFmProxy is
                // null and isRadioPlaying falls back to the reflection lookups.
                FmProxy.getProxy(mContext, new IFmProxyCallback() {

                    @Override
                    public void onProxyAvailable(final Object proxy) {
                        mFmProxy = (FmProxy)proxy;
                        mFmProxy.registerEventHandler(RadioHelper.this);
                        // The initial state is read once here; later changes come only through
                        // onStatusEvent.
                        mIsRadioOn = mFmProxy.getRadioIsOn();
                    }
                });
            } catch (NoSuchMethodError e) {
                // do nothing
            }
        }
    }

    /**
     * Returns if the radio is playing or not.
     *
     * @return <code>true</code> if the radio is playing, otherwise <code>false</code>
     */
    public boolean isRadioPlaying() {
        boolean isPlaying = false;
        // With the proxy present the cached flag is used and no reflection runs.
        if (mFmProxy != null) {
            Log.get().d("Using broadcom api, the radio is playing? = " + mIsRadioOn);
            isPlaying = mIsRadioOn;
        } else {
            try {
                // Any failure in this block, from a missing class, field or method or a wrong
                // return type, is caught and tried again through the model-based path.
                int state = Class.forName(STERICSSON_FMRADIO_API_CLASS_NAME)
                        .getField(STERICSSON_FMRADIO_API_METHOD_ARGUMENT_NAME)
                        .getInt(null);
                Object fmRadio = mContext.getSystemService(FMRADIO_SERVICE_NAME);
                Method method = null;
                // A missing service leaves method null and the result false, without trying the
                // model-based path.
                if (fmRadio != null) {
                    method = fmRadio.getClass().getMethod(FMRADIO_SERVICE_METHOD_GETSTATE);
                }
                if (method != null) {
                    isPlaying = ((Integer) method.invoke(fmRadio)) == state;
                }
            } catch (Throwable e) {
                Log.get().d("isRadioPlaying: No FMRadio API, try with JDM API");
                isPlaying = isJDMRadioPlaying();
            }
        }
        return isPlaying;
    }

    /**
     * Returns if the third party radio is playing or not.
     *
     * @return <code>true</code> if the third party radio is playing, otherwise <code>false</code>
     */
    private boolean isJDMRadioPlaying() {
        boolean isPlaying = false;
        // Only the listed models are probed; every other device reports not playing.
        if (isThirdJDM()) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            try {
                // Two method spellings are tried in turn; if both fail the result stays false.
                Method method = audioManager.getClass().getMethod(JDM_SERVICE_METHOD_GETSTATE);
                if (method != null) {
                    isPlaying = (Boolean) method.invoke(audioManager);
                }
            } catch (Throwable t) {
                Log.get().d("isJDMRadioPlaying: No Third Party FMRadio API");
                try {
                    Method method = audioManager.getClass().getMethod(JDM_SERVICE_METHOD_GETSTATE_PELICAN);
                    if (method != null) {
                        isPlaying = (Boolean) method.invoke(audioManager);
                    }
                } catch (Throwable tt) {
                    // do nothing
                }
            }
        }
        return isPlaying;
    }

    /**
     * Returns the radio audio source.
     *
     * @return the audio source for radio.
     */
    public int getRadioAudioSource() {
        // -1 is returned when none of the three audio source constants exists.
        int src = STERICSSON_FMRADIO_API_NOT_AVAILABLE_CODE;
        try {
            // The constant is looked up by reflection because it is not part of the public audio
            // source set on every device.
            src = MediaRecorder.AudioSource.class
                    .getField(STERICSSON_FMRADIO_API_AUDIOSOURCE_CONSTANT).getInt(null);
        } catch (Throwable e) {
            Log.get().d("getRadioAudioSource: No FMRadio API, try with JDM API");
            src = getNewAPIsRadioAudioSource();
        }
        return src;
    }

    /**
     * Returns the radio audio source, if the manufacturer is JDM.
     *
     * @return the audio source for radio.
     */
    private static int getNewAPIsRadioAudioSource() {
        int src = STERICSSON_FMRADIO_API_NOT_AVAILABLE_CODE;
        try {
            src = MediaRecorder.AudioSource.class
                    .getField(JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT).getInt(null);
        } catch (Throwable e) {
            Log.get().d("getRadioAudioSource: No FMRadio API");
            try {
                src = MediaRecorder.AudioSource.class
                        .getField(JDM_FMRADIO_API_AUDIOSOURCE_CONSTANT_PELICAN).getInt(null);
            } catch (Throwable throwable) {
                // do nothing
            }
        }
        return src;
    }

    /**
     * Returns whether the current phone is a JDM phone.
     *
     * @return boolean if the phone is a JDM phone.
     */
    public static boolean isThirdJDM() {
        // Matching is exact and case sensitive against the model list.
        String myModel = Build.MODEL;
        for (int i = 0; i < JDM_MODELS.length; i++) {
            if (JDM_MODELS[i].equals(myModel)) {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.broadcom.fm.fmreceiver.IFmReceiverEventHandler#onAudioModeEvent(int)
     */
    @Override
    public void onAudioModeEvent(final int audioMode) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see com.broadcom.fm.fmreceiver.IFmReceiverEventHandler
     * #onAudioPathEvent(int)
     */
    @Override
    public void onAudioPathEvent(final int audioPath) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see com.broadcom.fm.fmreceiver.IFmReceiverEventHandler
     * #onEstimateNoiseFloorLevelEvent(int)
     */
    @Override
    public void onEstimateNoiseFloorLevelEvent(final int level) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see
     * com.broadcom.fm.fmreceiver.IFmReceiverEventHandler#onLiveAudioQualityEvent
     * (int, int)
     */
    @Override
    public void onLiveAudioQualityEvent(final int mode, final int quality) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see
     * com.broadcom.fm.fmreceiver.IFmReceiverEventHandler#onRdsDataEvent(int, int,
     * String)
     */
    @Override
    public void onRdsDataEvent(final int pi, final int pty, final String rt) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see com.broadcom.fm.fmreceiver.IFmReceiverEventHandler#onRdsModeEvent(int,
     * int)
     */
    @Override
    public void onRdsModeEvent(final int rdsSystem, final int rdsMode) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see
     * com.broadcom.fm.fmreceiver.IFmReceiverEventHandler#onSeekCompleteEvent(int,
     * int, int, boolean)
     */
    @Override
    public void onSeekCompleteEvent(final int freq, final int cause, final int pi,
            final boolean seekDirUp) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see
     * com.broadcom.fm.fmreceiver.IFmReceiverEventHandler#onStatusEvent(int, int,
     * int, boolean, int, java.lang.String, java.lang.String, java.lang.String, boolean)
     */
    @Override
    public void onStatusEvent(final int duration, final int frequency, final int modification,
            final boolean radioIsOn, final int stationProgramNo, final String stationName,
            final String eventId, final String eventType, final boolean md) {
        // This callback keeps the cached flag that isRadioPlaying returns while the proxy is in
        // use.
        mIsRadioOn = radioIsOn;
    }

    /*
     * (non-Javadoc)
     * @see com.broadcom.fm.fmreceiver.IFmReceiverEventHandler
     * #onVolumeEvent(int, int)
     */
    @Override
    public void onVolumeEvent(final int volumeMode, final int volume) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see com.broadcom.fm.fmreceiver.IFmReceiverEventHandler#onWorldRegionEvent
     * (int)
     */
    @Override
    public void onWorldRegionEvent(final int intRegion) {
        // do nothing
    }
}
