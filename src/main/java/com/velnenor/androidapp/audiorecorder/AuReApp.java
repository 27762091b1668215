/*
 * Application subclass that, when Android constructs it, stores itself in a static field so static
 * getters anywhere in the app can reach one shared instance of each manager, API, model and remote
 * config, each created on first request under the class lock. At startup it refreshes the provider
 * manager, may start an ANR watchdog, and queues a command that scans transcription operations.
 * That command marks each started transcription done, marks it failed after an hour, or leaves it
 * pending. The getters need the constructor to have run first, since they dereference the static
 * instance.
 */
package com.velnenor.androidapp.audiorecorder;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.database.Cursor;
import android.os.Build;

import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.velnenor.androidapp.audiorecorder.activity.reportex.ReportexGcmListenerService;
import com.velnenor.androidapp.audiorecorder.analytics.AnalyticsManager;
import com.velnenor.androidapp.audiorecorder.bluetooth.BluetoothManager;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.model.OperationModel;
import com.velnenor.androidapp.audiorecorder.notification.AureNotificationManager;
import com.velnenor.androidapp.audiorecorder.permission.PermissionHelper;
import com.velnenor.androidapp.audiorecorder.provider.ProviderManager;
import com.velnenor.androidapp.audiorecorder.reportex.NetworkManager;
import com.velnenor.androidapp.audiorecorder.resource.ResourceManager;
import com.velnenor.androidapp.audiorecorder.service.mediaplayer.MediaPlayerAPI;
import com.velnenor.androidapp.audiorecorder.service.recorder.RecorderApiImpl;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.RecorderApi;
import com.velnenor.androidapp.common.command.CommandQueue;

import java.util.Calendar;

/**
 * Application class for AuRe app.
 */
public class AuReApp extends Application {

    /**
     * Development mode.
     */
    public static final boolean DEVELOPMENT_MODE = false;
    /**
     * Set by the constructor before onCreate; every static getter reads its fields through this
     * reference, so calling one before the Application exists throws NullPointerException.
     */
    private static AuReApp sAppContext;
    /**
     * Each of the following fields stays null until its getter first runs, then holds the one
     * instance that getter returns from then on.
     */
    private ProviderManager mProviderManager;
    private BluetoothManager mBluetoothManager;
    private AuReModel mModel;
    private ResourceManager mResourceManager;
    private MediaPlayerAPI mMediaPlayerApi;
    private RecorderApi mAudioRecorderApi;
    private AureNotificationManager mNotificationManager;
    private AnalyticsManager mAnalyticsManager;
    private PermissionHelper mPermissionHelper;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private NetworkManager mNetworkManager;

    @Override
    public void onCreate() {
        // Startup order: the provider manager is created through its lazy getter and refreshed,
        // the watchdog may start, then the transcription scan is queued rather than run here.
        super.onCreate();
        getProviderManager().refresh();
        startWatchdog();
        checkOutstandingTranscriptions();
    }

    /**
     * Checks if there are outstanding transcriptions and completes them.
     */
    private void checkOutstandingTranscriptions() {
        // Run this check in the command queue.
        CommandQueue commandQueue = new CommandQueue(this, false, null);
        // The command reaches the operation model through getModel, so the model is built here on
        // first use together with the remote config; run returns false when no cursor is obtained
        // and true once every row has been visited.
        commandQueue.add(new CommandQueue.Command() {
            @Override
            public boolean run() {
                // Check all pending transcriptions
                OperationModel operationModel = AuReApp.getModel().getOperationModel();
                // Try-with-resources closes the cursor on every exit path, including an exception
                // thrown while handling a row; a null cursor is not closed.
                try (final Cursor cursor = operationModel
                        .getOperations(OperationType.TRANSCRIPT)) {
                    if (cursor == null) {
                        return false;
                    }
                    while (cursor.moveToNext()) {
                        Operation operation = operationModel.fromCursor(cursor);
                        // Only check if transcription has been started
                        if (operation
                                .getMessage()
                                .equals(OperationMessage.TRANSCRIBING_STARTED)) {
                            // The entry id must be stored under this key as an Integer; a missing
                            // value fails on unboxing and another type fails on the cast, aborting
                            // the scan.
                            int entryId = (Integer)operation.getParameters().get("entryId");

                            String transcription =
                                    ReportexGcmListenerService.getTranscript(entryId);
                            // A non-null transcript from getTranscript is taken as completion for
                            // this entry.
                            if (transcription != null) {
                                // If the transcription is found, we mark it as completed
                                ReportexGcmListenerService.transcriptionDone(sAppContext, entryId,
                                        transcription);
                            } else {
                                // If no result is reported from Push, we need to check if this is
                                // taking to long. That means, that we have passed a time stamp
                                // that is an hour older then current time
                                Calendar timestamp = Calendar.getInstance();
                                // Example: an operation stamped 10:00 gives a deadline of 11:00;
                                // at 11:05 the deadline is before now and the transcription is
                                // marked failed, while at 10:40 nothing changes and the operation
                                // stays started for a later scan.
                                timestamp.setTimeInMillis(operation.getTimestamp());
                                timestamp.add(Calendar.HOUR, 1);
                                if (timestamp.before(Calendar.getInstance())) {
                                    // If the time used exceeded an hour, we mark it as a failed
                                    // transcription.
                                    ReportexGcmListenerService.transcriptionFailed(entryId);
                                }
                            }
                        }
                    }
                    return true;
                }
            }

            // The completion callback is left empty, so neither an abort nor success has any
            // follow-up here.
            @Override
            public void onFinish(boolean wasAborted) {
            }
        });
    }

    private void startWatchdog() {
        // DEVELOPMENT_MODE is a false constant, so the first clause never holds and the watchdog
        // starts only when ActivityManager reports a monkey test run.
        if ((BuildConfig.DEBUG && DEVELOPMENT_MODE) || ActivityManager.isUserAMonkey()) {
            // Setup ANR watchdog which triggers on three second deviations from main thread
            new ANRWatchDog(3000).start();
        }
    }

    /**
     * Default constructor.
     */
    public AuReApp() {
        // Set the static member field in the for all components.
        setContext(this);
    }

    /**
     * Static so the constructor can publish the instance for the static getters; Android
     * constructs the Application once per process, so the field is written once.
     */
    private static void setContext(AuReApp appContext) {
        sAppContext = appContext;
    }

    /**
     * Gets the AureModel.
     *
     * @return The AureModel.
     */
    public static synchronized AuReModel getModel() {
        // Every getter follows this lazy pattern, and static synchronized locks the class so that
        // concurrent first calls create only one instance. getRemoteConfig is called while holding
        // the same lock, which is reentrant, so the config is set up before the model.
        if (sAppContext.mModel == null) {
            sAppContext.mModel = new AuReModel(sAppContext, getRemoteConfig());
        }
        return sAppContext.mModel;
    }

    /**
     * Gets the AureNotificationManager.
     *
     * @return The AureNotificationManager.
     */
    public static synchronized AureNotificationManager getNotificationManager() {
        if (sAppContext.mNotificationManager == null) {
            sAppContext.mNotificationManager = new AureNotificationManager(sAppContext);
        }
        return sAppContext.mNotificationManager;
    }

    /**
     * Gets the ProviderManager.
     *
     * @return The ProviderManager.
     */
    public static synchronized ProviderManager getProviderManager() {
        if (sAppContext.mProviderManager == null) {
            sAppContext.mProviderManager = new ProviderManager(sAppContext);
        }
        return sAppContext.mProviderManager;
    }

    /**
     * Gets the MediaPlayerAPI.
     *
     * @return The MediaPlayerAPI.
     */
    public static synchronized MediaPlayerAPI getMediaPlayerAPI() {
        if (sAppContext.mMediaPlayerApi == null) {
            sAppContext.mMediaPlayerApi = new MediaPlayerAPI(sAppContext);
        }
        return sAppContext.mMediaPlayerApi;
    }

    /**
     * Gets the RecorderApi.
     *
     * @return The RecorderApi.
     */
    public static synchronized RecorderApi getAudioRecorderAPI() {
        if (sAppContext.mAudioRecorderApi == null) {
            // The field is typed as the RecorderApi interface but filled with RecorderApiImpl, so
            // callers see only the interface.
            sAppContext.mAudioRecorderApi = new RecorderApiImpl(sAppContext);
        }
        return sAppContext.mAudioRecorderApi;
    }

    /**
     * Gets the BluetoothManager.
     *
     * @return The BluetoothManager.
     */
    public static synchronized BluetoothManager getBluetoothManager() {
        if (sAppContext.mBluetoothManager == null) {
            sAppContext.mBluetoothManager = new BluetoothManager(sAppContext);
        }
        return sAppContext.mBluetoothManager;
    }

    /**
     * Gets the Analytics Manager.
     *
     * @return The Analytics Manager.
     */
    public static synchronized AnalyticsManager getAnalyticsManager() {
        if (sAppContext.mAnalyticsManager == null) {
            sAppContext.mAnalyticsManager = new AnalyticsManager(sAppContext);
        }
        return sAppContext.mAnalyticsManager;
    }

    /**
     * Gets the Resource manager
     *
     * @return The Resource Manager.
     */
    public static synchronized ResourceManager getResourceManager() {
        if (sAppContext.mResourceManager == null) {
            sAppContext.mResourceManager = new ResourceManager(sAppContext);
        }
        return sAppContext.mResourceManager;
    }

    /**
     * Get the shared PermissionHelper.
     * @return the PermissionHelper
     */
    public static synchronized PermissionHelper getPermissionHelper() {
        if (sAppContext.mPermissionHelper == null) {
            // Permissions are registered only on Android 6.0 (M) and later, where they are granted
            // at runtime; below M the helper is returned with none added.
            sAppContext.mPermissionHelper = new PermissionHelper();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Write and read storage are given the same description resource.
                sAppContext.mPermissionHelper.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        R.string.AURE_PERMISSION_LIST_STORAGE_DESCRIPTION);
                sAppContext.mPermissionHelper.addPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        R.string.AURE_PERMISSION_LIST_STORAGE_DESCRIPTION);
                sAppContext.mPermissionHelper.addPermission(Manifest.permission.READ_PHONE_STATE,
                        R.string.AURE_PERMISSION_LIST_PHONE_DESCRIPTION);
                sAppContext.mPermissionHelper.addPermission(Manifest.permission.RECORD_AUDIO,
                        R.string.AURE_PERMISSION_LIST_MICROPHONE_DESCRIPTION);
            }
        }
        return sAppContext.mPermissionHelper;
    }

    /**
     * Get the Firebase RemoteConfig.
     * @return the FirebaseRemoteConfig.
     */
    public static synchronized FirebaseRemoteConfig getRemoteConfig() {
        if (sAppContext.mFirebaseRemoteConfig == null) {
            // Developer mode follows DEVELOPMENT_MODE, which is false, and defaults from the
            // remote_config_defaults XML resource are set once on the shared FirebaseRemoteConfig
            // before it is cached.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(DEVELOPMENT_MODE)
                    .build();
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            firebaseRemoteConfig.setConfigSettings(configSettings);
            firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
            sAppContext.mFirebaseRemoteConfig = firebaseRemoteConfig;
        }
        return sAppContext.mFirebaseRemoteConfig;
    }

    /**
     * Gets the NetworkManager.
     *
     * @return The NetworkManager.
     */
    public static synchronized NetworkManager getNetworkManager() {
        // NetworkManager receives the application instance as its context, as the other
        // context-taking managers do.
        if (sAppContext.mNetworkManager == null) {
            sAppContext.mNetworkManager = new NetworkManager(sAppContext);
        }
        return sAppContext.mNetworkManager;
    }
}
