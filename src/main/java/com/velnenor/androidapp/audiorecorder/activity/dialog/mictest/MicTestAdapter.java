/*
 * Runs the microphone test screen from loaded recorder state. The base adapter drives a
 * MicTestLoader, whose MicrophoneTestInfo results arrive in update; update either closes the
 * dialog, closes it and shows an error dialog, or starts the volume meter, depending on the
 * extension operation and recorder status. An inner updater reads the per-channel volume every 200
 * ms and sets the two stereo meter images. start and stop must follow the fragment's start and
 * stop, and onDestroyView drops the view, fragment and handler references so that later ticks and
 * posted tasks find nulls and do nothing.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.mictest;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.widget.ImageView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.activity.resources.VolumeMeter;
import com.velnenor.androidapp.audiorecorder.shared.handler.Updater;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.common.activity.adapter.SupportDataAdapter;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

/**
 * This class takes care of handling the state of the corresponding {@link MicTestDialogFragment}.
 */
public class MicTestAdapter extends SupportDataAdapter<
        MicTestLoader.MicrophoneTestInfo> {

    /**
     * Last status acted on; update reacts only when a loaded status differs from it, so repeated
     * deliveries of the same status do nothing.
     */
    private RecorderStatus mStatus;

    private MicTestDialogFragment mMicDialogFragment;

    private ImageView mImageLeft;

    private ImageView mImageRight;

    private VolumeMeterUpdater mVolumeMeterUpdater;

    private Handler mHandler;

    /**
     * Creates a new instance of {@link MicTestAdapter}.
     *
     * @param loaderManager the loader manager.
     * @param imageLeft the left Image view.
     * @param imageRight the right Image view.
     * @param fragment the dialog the adapter was attached to.
     */
    public MicTestAdapter(LoaderManager loaderManager,
                          ImageView imageLeft,
                          ImageView imageRight,
                          MicTestDialogFragment fragment) {
        super(fragment.getActivity(), loaderManager);

        mImageLeft = imageLeft;
        mImageRight = imageRight;
        // Starting at STOPPED means a first load that still reports STOPPED (before recording
        // begins) matches and does not close the dialog; a later RECORDING then STOPPED does.
        mStatus = RecorderStatus.STOPPED;

        mMicDialogFragment = fragment;
        mVolumeMeterUpdater = new VolumeMeterUpdater();
        mHandler = new Handler();
    }

    /**
     * Called when the parent {@link MicTestDialogFragment} starts.
     */
    public void start() {
        initLoader();
        mVolumeMeterUpdater.start();
    }

    /**
     * Called when the parent {@link MicTestDialogFragment} stop.
     */
    public void stop() {
        destroyLoader();
        mVolumeMeterUpdater.stop();
    }

    /**
     * Called when the parent {@link MicTestDialogFragment} view is destroyed.
     */
    public void onDestroyView() {
        // Stopped before the image fields are cleared, because stop resets the meters to METER_0
        // only while both images are still set.
        mVolumeMeterUpdater.stop();

        mImageLeft = null;
        mImageRight = null;
        mVolumeMeterUpdater = null;
        // With the fragment cleared, any delayed dismiss task still pending fails its null check
        // and does nothing.
        mMicDialogFragment = null;
        mHandler = null;
    }

    @Override
    protected void update(Context context, MicTestLoader.MicrophoneTestInfo data) {
        final FragmentActivity fragmentActivity = (FragmentActivity) context;
        RecorderStatus newRecorderStatus = data.recorderStatus;

        // A running extension operation takes priority over the status: it always ends the test
        // with the extension error, and mStatus is left unchanged.
        if (data.extensionOperation != null) {
            // Closing is delayed 100 ms and done only if the fragment is still resumed then, so a
            // paused or destroyed dialog is not dismissed and no error dialog is added.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMicDialogFragment != null && mMicDialogFragment.isResumed()) {
                        mMicDialogFragment.dismiss();

                        MicTestExtensionErrorDialog.show(fragmentActivity.getSupportFragmentManager());
                    }
                }
            }, 100);
        } else {
            if (mStatus != newRecorderStatus) {
                mStatus = newRecorderStatus;

                switch (mStatus) {
                    case RECORDING:
                        // Recording has begun, so the meter is started to follow the live volume.
                        mVolumeMeterUpdater.start();
                        break;
                    case PAUSED:
                    // Paused or stopped both end the test quietly, with no error dialog.
                    case STOPPED:
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mMicDialogFragment != null && mMicDialogFragment.isResumed()) {
                                    mMicDialogFragment.dismiss();
                                }
                            }
                        }, 100);
                        break;
                    case ERROR:
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // On error the test dialog is closed first and MicTestErrorDialog
                                // shown in its place, both through the activity captured when
                                // update ran.
                                if (mMicDialogFragment != null && mMicDialogFragment.isResumed()) {
                                    mMicDialogFragment.dismiss();
                                    MicTestErrorDialog.show(fragmentActivity.getSupportFragmentManager());
                                }
                            }
                        }, 100);
                        break;
                }
            }
        }
    }

    @Override
    protected SupportDataLoader<MicTestLoader.MicrophoneTestInfo> onCreateLoader(Context context) {
        return new MicTestLoader(context);
    }

    /**
     * The class that handles the volume meter updates.
     */
    private class VolumeMeterUpdater implements Updater.OnTickListener {

        /**
         * Milliseconds between ticks of the updater.
         */
        private static final long DELAY = 200;

        private Updater mUpdater;

        public VolumeMeterUpdater() {
            // Ticks every 200ms
            mUpdater = new Updater(this, DELAY);
        }

        @Override
        public void onTick() {
            // Do nothing
        }

        @Override
        public void onUiTick() {
            // Index 0 feeds the left meter and index 1 the right; each value is converted from
            // decibels into a VolumeMeter level.
            double[] volume = AuReApp.getAudioRecorderAPI().getVolume();

            if (mImageLeft != null && mImageRight != null && volume != null && volume.length > 0) {
                VolumeMeter leftMeter = VolumeMeter.fromDb(volume[0]);
                VolumeMeter rightMeter = VolumeMeter.fromDb(volume[1]);

                // Double check, can become null after dialog is dismissed
                if (mImageLeft != null && mImageRight != null) {
                    mImageLeft.setImageResource(leftMeter.getStereoImageId());
                    mImageRight.setImageResource(rightMeter.getStereoImageId());
                }
            }
        }

        /**
         * Starts the {@link Updater}.
         */
        public void start() {
            mUpdater.start();
        }

        /**
         * Stops the {@link Updater} and resets all the meters.
         */
        public void stop() {
            // Resetting both images to METER_0 keeps the last level from staying on screen once
            // updates stop.
            mUpdater.stop();

            if (mImageLeft != null && mImageRight != null) {
                mImageLeft.setImageResource(VolumeMeter.METER_0.getStereoImageId());
                mImageRight.setImageResource(VolumeMeter.METER_0.getStereoImageId());
            }
        }
    }
}
