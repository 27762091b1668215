package com.velnenor.androidapp.audiorecorder.activity;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.notice.MicrophoneProviderDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.storagereceiver.StorageReceiverAdapter;
import com.velnenor.androidapp.audiorecorder.activity.dialog.storagereceiver.StorageReceiverDialog;
import com.velnenor.androidapp.audiorecorder.activity.message.ErrorDialogFragment;
import com.velnenor.androidapp.audiorecorder.activity.message.MessageAdapter;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.RecordingDevice;
import com.velnenor.androidapp.audiorecorder.command.StartRecord;
import com.velnenor.androidapp.audiorecorder.event.OnErrorOperationEvent;
import com.velnenor.androidapp.audiorecorder.event.OnRequestRecording;
import com.velnenor.androidapp.audiorecorder.event.OnShareIntentEvent;
import com.velnenor.androidapp.audiorecorder.event.OnSuccessOperationEvent;
import com.velnenor.androidapp.audiorecorder.media.MicrophoneProviderHelper;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionCommand;

import de.greenrobot.event.EventBus;

/**
 * Base activity that applies the orientation/size lock.
 */
public class AureActivity extends AppCompatActivity {

    public static final String EXTRA_WINDOW_ORIENTATION = "extra_window_orientation";

    protected static final int WINDOW_ORIENTATION_LANDSCAPE = 0xcafe;
    protected static final int WINDOW_ORIENTATION_PORTRAIT = 0xc0ffee;

    private static final int EMPTY_LAYOUT_ID = -1;

    private MessageAdapter mMessageAdapter;
    private StorageReceiverAdapter mStorageReceiverAdapter;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createView();

        mHandler = new Handler();
        LoaderManager loaderManager = getSupportLoaderManager();
        mMessageAdapter = new MessageAdapter(this, loaderManager, shouldShowSuccessNotifications());
        mStorageReceiverAdapter = new StorageReceiverAdapter(this, loaderManager);

        // Only a fresh start (no saved state) may recreate here, which keeps a restored activity
        // from recreating on every restore.
        lockOrientation(getResources().getConfiguration(), savedInstanceState == null);
    }

    private void createView() {
        int layoutId = getContentViewId();
        // A subclass that keeps the default -1 gets no content view, and then setUpActionbar finds
        // no toolbar.
        if (layoutId != EMPTY_LAYOUT_ID) {
            setContentView(layoutId);
        }
        setUpActionbar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapters are nulled after destroy, so a callback that reaches them after onDestroy
        // would throw.
        mMessageAdapter.onDestroy();
        mMessageAdapter = null;
        mStorageReceiverAdapter = null;
    }

    /**
     * Sets the layout's toolbar, if it has one, as the support action bar.
     */
    protected void setUpActionbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Calculates if an app is in multi window mode. This is used in order to decide if the app is
     * forced to be landscape. It is only done if the sdk is at least 24.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean isInMultiWindowMode() {
        // Below API 24 there is no multi-window, so this always reports false.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 24) {
            int appOrientation = getApplication().getResources().getConfiguration().orientation;
            int activityOrientation = getResources().getConfiguration().orientation;
            // The framework flag alone is not enough; only when the activity's orientation differs
            // from the application's does this count as multi-window, so the landscape lock is
            // used just then.
            result = super.isInMultiWindowMode() && appOrientation != activityOrientation;
        }
        return result;
    }

    /**
     * Lock the orientation depending on the size of the screen and forces recreation of the activity
     * if change occurs due to tablet/phone orientation differences.
     *
     * @param configuration The configuration.
     * @param whetherShouldRecreate If the activity should be recreated or not if change has occured.
     */
    private void lockOrientation(Configuration configuration, boolean whetherShouldRecreate) {
        boolean recreate = false;
        boolean isTablet = isInTabletMode();
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Multi-window always gets landscape with no recreate, even on a phone, so the
        // phone-portrait rule below never applies there.
        if (isInMultiWindowMode()) {
            // The passed configuration is changed in place, so super.onConfigurationChanged and
            // the first onCreate layout pass see the adjusted orientation, not the reported one.
            configuration.orientation = Configuration.ORIENTATION_UNDEFINED;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            recreate = false;
        } else if(isTablet && !isLandscape) {
            configuration.orientation = Configuration.ORIENTATION_UNDEFINED;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            recreate = true;
        } else if (!isTablet && isLandscape){
            configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            recreate = true;
        }
        // The caller decides whether a needed recreate happens; onCreate passes false after a
        // restore, so a restored instance only requests the orientation and is not recreated
        // again.
        if(recreate && whetherShouldRecreate) {
            recreate();
        }
    }

    private boolean isInTabletMode() {
        return getResources().getBoolean(R.bool.main_activity_is_tablet);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The loaders are started in onStart and destroyed in onStop, so messages and storage
        // receiver data are only loaded while the activity is visible.
        mMessageAdapter.initLoader();
        mStorageReceiverAdapter.initLoader();

        MicrophoneProvider microphoneProvider = getMicrophoneProvider();
        // The dialog is shown only when the helper reports a recording already in progress on this
        // activity's microphone provider.
        if (new MicrophoneProviderHelper().verifyOnGoingRecording(microphoneProvider)) {
            MicrophoneProviderDialog.display(getSupportFragmentManager(), microphoneProvider);
        }

        EventBus eventBus = EventBus.getDefault();
        // Registering only when not yet registered keeps repeated onStart calls from registering
        // twice on the bus.
        if (!eventBus.isRegistered(this) && shouldUseEventBus()) {
            eventBus.register(this);
        }
    }

    /*
     * The microphone provider checked for an ongoing recording when the activity starts.
     */
    protected MicrophoneProvider getMicrophoneProvider() {
        return MicrophoneProvider.MOBILE;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMessageAdapter.destroyLoader();
        mStorageReceiverAdapter.destroyLoader();

        EventBus eventBus = EventBus.getDefault();
        // shouldUseEventBus is checked again on unregister, so an override whose answer changes
        // between start and stop can leave the activity registered.
        if (eventBus.isRegistered(this) && shouldUseEventBus()) {
            eventBus.unregister(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The lock runs before super so that super receives the already adjusted configuration.
        lockOrientation(newConfig, true);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * This method is invoked by the EventBus.
     * It calls StorageReceiverDialog.
     *
     * @param account the event that will trigger the dialog
     */
    public void onEvent(Account account) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (account.getState() == Account.AccountState.UNAUTHENTICATED) {
            // The dialog is posted to the main thread handler, which also lets it run after the
            // current event dispatch; a finishing activity shows nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        StorageReceiverDialog.show(fragmentManager);
                    }
                }
            });
        }
    }

    /**
     * This method is invoked by the eventBus when there occurs an error.
     *
     * @param event the event containing the error
     */
    public void onEvent(final OnErrorOperationEvent event) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment manager is fetched again inside the runnable, so the local one
                // above is not used.
                ErrorDialogFragment.show(getSupportFragmentManager(), event.getMessage(), event.getType());
            }
        });
    }

    /**
     * Shows success message through a Toast.
     *
     * @param event the event holding the success message.
     */
    public void onEvent(OnSuccessOperationEvent event) {
        Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public void onEvent(OnShareIntentEvent event) {
        boolean destroyed = false;
        if (Build.VERSION.SDK_INT >= 17) {
            destroyed = isDestroyed();
        }

        // Non-short-circuit OR; on API 17 and above a destroyed activity does not start the share
        // intent, and below 17 only isFinishing is checked.
        if (!(destroyed | isFinishing())) {
            startActivity(event.getShareIntent());
        }
    }

    public void onEvent(OnRequestRecording onRequestRecording) {
        // The recording command only runs through the permission helper, using the microphone
        // provider from the event.
        AuReApp.getPermissionHelper().checkPermissionAndExecute(this, true, new PermissionCommand[]{new StartRecord(
                        onRequestRecording.getMicrophoneProvider(),
                        RecordingDevice.DEVICE)});
    }

    /**
     * Layout set as content view on creation, or {@link #EMPTY_LAYOUT_ID} for none.
     */
    protected int getContentViewId() {
        return EMPTY_LAYOUT_ID;
    }

    protected boolean shouldShowSuccessNotifications() {
        return true;
    }

    /**
     * Subscription to the event bus is disabled by default, however if needed return true.
     *
     * @return If subscription should be possible or not.
     */
    protected boolean shouldUseEventBus() {
        return false;
    }
}
