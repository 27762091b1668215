/*
 * Main screen of the recorder: it hosts MainFragment, a side drawer of settings and information
 * entries, and the handlers that open transcript screens and dialogs. onCreate sets everything up:
 * it fetches remote config, applies any tab index passed in the intent, redirects to the terms
 * screen when needed, starts the action bar loader, checks permissions, shows a notice dialog,
 * registers the SD path receiver and builds the drawer. onResume re-checks permissions with a file
 * sync command and refreshes the drawer descriptions from the settings model, and onDestroy
 * releases the loader and receiver. The static helpers build the intents other screens use to open
 * this activity, optionally with a tab index that chooseTab reads back.
 */
package com.velnenor.androidapp.audiorecorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.actionbar.ActionBarMainAdapter;
import com.velnenor.androidapp.audiorecorder.activity.dialog.NoticesDialogFragment;
import com.velnenor.androidapp.audiorecorder.activity.dialog.filestorage.FileStorageDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.mictest.MicTestDialogFragment;
import com.velnenor.androidapp.audiorecorder.activity.dialog.notice.MicrophoneProviderDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.reportex.PrivacyDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.transcriptoption.TranscriptOptionsDialog;
import com.velnenor.androidapp.audiorecorder.activity.main.MainFragment;
import com.velnenor.androidapp.audiorecorder.activity.reportex.ReportexActivity;
import com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptActivity;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.TranscriptMoreEvent;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.TranscriptSelectedEvent;
import com.velnenor.androidapp.audiorecorder.activity.reportex.signup.SignUpWizardActivity;
import com.velnenor.androidapp.audiorecorder.activity.settings.TranscriptionSettingsActivity;
import com.velnenor.androidapp.audiorecorder.activity.wizard.TermsActivity;
import com.velnenor.androidapp.audiorecorder.analytics.AnalyticsManager;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.Action;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;
import com.velnenor.androidapp.audiorecorder.command.SyncFiles;
import com.velnenor.androidapp.audiorecorder.media.MicrophoneProviderHelper;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.audiorecorder.permission.PermissionHelper;
import com.velnenor.androidapp.audiorecorder.receiver.SdPathSelectedReceiver;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionCommand;
import com.velnenor.androidapp.audiorecorder.utils.TimeUtils;
import com.velnenor.androidapp.common.activity.UIFlow;

/**
 * The main activity in the app.
 */
public class MainActivity extends AureActivity implements FileStorageDialog.SetFileStorageCallback {

    /**
     * Drawer item identifiers run from 1 to 7 in declaration order. onDrawerClosed switches on
     * them, so each value must stay distinct and must differ from KEEP_CURRENT_TAB.
     */
    private static final int DRAWER_TRANSCRIPTION_ITEM_ID = 1;
    private static final int DRAWER_FILE_STORAGE_ITEM_ID = DRAWER_TRANSCRIPTION_ITEM_ID + 1;
    private static final int DRAWER_MICROPHONE_TEST_ITEM_ID = DRAWER_FILE_STORAGE_ITEM_ID + 1;
    private static final int DRAWER_LEGAL_ITEM_ID = DRAWER_MICROPHONE_TEST_ITEM_ID + 1;
    private static final int DRAWER_PRIVACY_ITEM_ID = DRAWER_LEGAL_ITEM_ID + 1;
    private static final int DRAWER_SW_VERSION_ITEM_ID = DRAWER_PRIVACY_ITEM_ID + 1;
    private static final int DRAWER_TERMS_AND_CONDITIONS_ITEM_ID = DRAWER_SW_VERSION_ITEM_ID + 1;
    /**
     * Sentinel -1 has two uses: the default tab extra meaning no tab change, and the reset value
     * for the pending drawer action, which matches no drawer id.
     */
    private static final int KEEP_CURRENT_TAB = -1;
    private static final int REPORTEX_ACTIVITY_REQUEST_CODE = 0;
    private static final boolean SHOULD_USE_EVENTBUS = true;

    /**
     * Created and registered in onCreate, then unregistered and cleared in onDestroy.
     */
    private SdPathSelectedReceiver mReceiver;
    private ActionBarMainAdapter mActionBarAdapter;

    /**
     * Built once at the end of setUpDrawer; the two items below are kept so their descriptions can
     * be rewritten later.
     */
    private Drawer mDrawer;
    private PrimaryDrawerItem mTranscriptionItem;
    private PrimaryDrawerItem mFileStorageItem;

    /**
     * Start the MainActivity, passing along the orientation of the currently active activity.
     *
     * @param currentlyActiveActivity The activity from which MainActivity is started.
     */
    public static void startActivity(Activity currentlyActiveActivity) {
        // The orientation extra is added before the activity starts, so it describes the caller's
        // window at launch time.
        Intent intent = new Intent(currentlyActiveActivity, MainActivity.class);
        insertOrientationInfo(currentlyActiveActivity, intent);
        currentlyActiveActivity.startActivity(intent);
    }

    /**
     * Starts the reportex activity.
     *
     * @param activity            The activity from which to start the reportex activity.
     * @param recordingId         The recording id to display details for.
     */
    public static void startReportexActivity(@NonNull Activity activity, long recordingId) {
        // ReportexActivity supplies the intent, so the extras it needs for the recording id stay
        // defined in that class.
        Intent intent = ReportexActivity.getActivityIntent(activity, recordingId);

        activity.startActivity(intent);
    }

    /**
     * Stores the orientation of the starting activity's content view in the intent.
     * Nothing is stored when the content view is square.
     */
    private static void insertOrientationInfo(Activity activity, Intent intent) {
        // Measures the content view rather than the screen, so split-screen or windowed layouts
        // are classified by their own shape.
        View decorView = activity.getWindow().findViewById(android.R.id.content);
        int width = decorView.getWidth();
        int height = decorView.getHeight();
        // A wider-than-tall view stores one marker value and a taller-than-wide view stores the
        // other. A view that is not yet laid out reports 0 by 0, so it counts as square and no
        // extra is added.
        if (width > height) {
            intent.putExtra("extra_window_orientation", 0xCAFE);
        } else if (width != height) {
            intent.putExtra("extra_window_orientation", 0xC0FFEE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched up front because the action bar adapter needs it to run its loader.
        LoaderManager loaderManager = getSupportLoaderManager();

        // Starts an asynchronous fetch; its result only lands in the settings model later, in the
        // completion listener.
        setRemoteConfigCachingPolicy();
        // While this activity is in front, the hardware volume keys adjust the music stream, not
        // the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Runs before MainFragment.show, so it can switch tabs only on a MainFragment the fragment
        // manager already holds, such as one restored after recreation.
        chooseTab(getIntent());
        // If the terms screen is launched, finish() only marks the activity as finishing; the rest
        // of onCreate still runs during this call.
        showWizard();

        mActionBarAdapter = new ActionBarMainAdapter(this, loaderManager);
        mActionBarAdapter.initLoader();

        MainFragment.show(getSupportFragmentManager());

        // Permissions are requested only on a fresh start; after recreation the request flow
        // continues through onRequestPermissionsResult.
        if (savedInstanceState == null) {
            AuReApp.getPermissionHelper().checkPermissionAndExecute(this, true, new PermissionCommand[0]);
        }

        // Built and shown on every onCreate, so it appears again after each recreation, such as a
        // rotation.
        new AlertDialog.Builder(this)
                .setTitle("Important notice")
                .setMessage("The transcription service for Audio Recorder will be discontinued on Tuesday 30th September 2019.\n" +
                        "You can still access Android recorder app on your device, but may not function as intended.\n\n" +
                        "All subscriptions will be canceled by June 21, 2019.\n" +
                        "All data will be removed after September 30, 2019\n\nPlease make sure to:\n" +
                        " \u2022 Use up any prepaid credits (all credits will be unavailable after 30th September).\n" +
                        " \u2022 Download and save your data.\n")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Learn more", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the link in whichever app handles ACTION_VIEW for it; AlertDialog
                        // buttons dismiss the dialog on their own.
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/eol"));
                        startActivity(intent);
                    }
                })
                .show();

        // Registered for the activity's whole lifetime, unlike onResume work, and paired with the
        // unregister in onDestroy.
        mReceiver = new SdPathSelectedReceiver();
        mReceiver.register(this);

        setUpDrawer();
    }

    @Override
    protected void onDestroy() {
        // The adapter is torn down in order: its own cleanup first, then its loader, then the
        // reference is dropped.
        super.onDestroy();
        mActionBarAdapter.onDestroy();
        mActionBarAdapter.destroyLoader();
        mActionBarAdapter = null;

        // The null check keeps unregister from running twice if onDestroy is reached again after
        // the receiver is cleared.
        if (mReceiver != null) {
            mReceiver.unregister(this);
            mReceiver = null;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    private void showWizard() {
        // When terms still need acceptance, the user is sent to TermsActivity and this activity
        // closes, so the main screen is never left underneath it.
        SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();

        if (settingsModel.shouldShowTermsAndConditions()) {
            TermsActivity.startActivity(this);
            finish();
        }
    }

    @Override
    protected boolean shouldUseEventBus() {
        // The onEvent methods below are marked unused because nothing in this class calls them
        // directly.
        return SHOULD_USE_EVENTBUS;
    }

    private void updateDrawer() {
        // Both descriptions are rebuilt from the settings model, so balance or storage changes
        // made on other screens appear when this activity resumes.
        mTranscriptionItem.withDescription(getDescription());
        mFileStorageItem.withDescription(getFileStorageLocation(null));
        mDrawer.updateItem(mTranscriptionItem);
    }

    private void setUpDrawer() {
        // Read once while the drawer is built. If remote config changes availability later, this
        // drawer's item set stays the same until it is built again.
        final boolean reportexAvailable = AuReApp.getModel().getSettingsModel().getReportexAvailable();

        // Heads the transcription section. It has no divider because, when present, it is the
        // first section under the drawer header.
        SectionDrawerItem handlingHeader = new SectionDrawerItem().withName(R.string.AURE_DRAWER_SUBHEADER_REPORTEX)
                .withTextColor(Color.RED)
                .withDivider(false);
        SectionDrawerItem settingsHeader = new SectionDrawerItem().withName(R.string.AURE_TITLE_SETTINGS)
                .withTextColor(Color.RED);
        // Without transcription, the settings header becomes the first section, so its divider is
        // removed to match.
        if (!reportexAvailable) {
            settingsHeader.withDivider(false);
        }
        SectionDrawerItem privacyHeader = new SectionDrawerItem().withName(R.string.AURE_SETTINGS_INFORMATION)
                .withTextColor(Color.RED);
        // Kept in a field so updateDrawer can refresh its balance or sign-in text.
        mTranscriptionItem = (PrimaryDrawerItem)
                new PrimaryDrawerItem()
                        .withSelectable(false)
                        .withIdentifier(DRAWER_TRANSCRIPTION_ITEM_ID)
                        .withName(R.string.AURE_DRAWER_ITEM_TRANSCRIPTION)
                        .withIcon(R.drawable.ic_shortcut_transcribe_24dp)
                        .withDescription(getDescription());

        // Kept in a field so onFileStorageChanged and updateDrawer can rewrite the storage label.
        mFileStorageItem = (PrimaryDrawerItem)
                new PrimaryDrawerItem()
                        .withSelectable(false)
                        .withIdentifier(DRAWER_FILE_STORAGE_ITEM_ID)
                        .withName(R.string.AURE_SETTINGS_FILE_STORAGE)
                        .withIcon(R.drawable.ic_folder_open_24dp)
                        .withDescription(getFileStorageLocation(null));

        PrimaryDrawerItem microphoneItem = new PrimaryDrawerItem()
                .withSelectable(false)
                .withIdentifier(DRAWER_MICROPHONE_TEST_ITEM_ID)
                .withName(R.string.AURE_DIALOG_TITLE_MICROPHONE_TEST)
                .withIcon(R.drawable.ic_keyboard_voice_24dp);

        PrimaryDrawerItem legalItem = new PrimaryDrawerItem()
                .withSelectable(false)
                .withIdentifier(DRAWER_LEGAL_ITEM_ID)
                .withName(R.string.AURE_SETTINGS_DESCRIPTION_LEGAL)
                .withIcon(R.drawable.ic_info_outline_24dp);

        PrimaryDrawerItem privacyItem = new PrimaryDrawerItem()
                .withSelectable(false)
                .withIdentifier(DRAWER_PRIVACY_ITEM_ID)
                .withName(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_PRIVACY_POLICY)
                .withIcon(R.drawable.ic_lock_outline_24dp);

        PrimaryDrawerItem termsItem = new PrimaryDrawerItem()
                .withSelectable(false)
                .withIdentifier(DRAWER_TERMS_AND_CONDITIONS_ITEM_ID)
                .withName(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_TERMS)
                .withIcon(R.drawable.ic_info_outline_24dp);

        // All items are non-selectable, so tapping one triggers its action without leaving a
        // highlighted selection in the list.
        PrimaryDrawerItem versionItem = (PrimaryDrawerItem)
                new PrimaryDrawerItem()
                        .withSelectable(false)
                        .withIdentifier(DRAWER_SW_VERSION_ITEM_ID)
                        .withName(R.string.AURE_SETTINGS_TITLE_VERSION)
                        .withIcon(R.drawable.ic_format_list_numbered_24dp)
                        .withDescription("2.01.42");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withHeader(R.layout.drawer_header);
        // Transcription entries appear only when it is available. The final order is:
        // transcription section, settings section (storage, mic test), information section (legal,
        // privacy if available, terms, version).
        if (reportexAvailable) {
            drawerBuilder
                    .addDrawerItems(
                            handlingHeader,
                            mTranscriptionItem);
        }

        drawerBuilder
                .addDrawerItems(
                        settingsHeader,
                        mFileStorageItem,
                        microphoneItem,
                        privacyHeader,
                        legalItem);
        if (reportexAvailable) {
            drawerBuilder
                    .addDrawerItems(
                            privacyItem);
        }
        // The clicked item's action runs once the drawer has finished closing.
        final int[] actionToPerform = new int[1];
        // Version item clicks record identifier 6, which has no case in the switch, so they fall
        // through to default and do nothing.
        drawerBuilder
                .addDrawerItems(
                        termsItem,
                        versionItem)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
                // The drawer is closed here and true is returned to mark the click handled; only
                // the identifier is stored now, so the action starts after the closing animation.
                mDrawer.closeDrawer();
                // Identifiers here are 1 through 7, so narrowing the long identifier to int keeps
                // the value unchanged.
                actionToPerform[0] = (int) iDrawerItem.getIdentifier();
                return true;
            }
        }).withOnDrawerListener(new Drawer.OnDrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
                // nothing here
            }

            @Override
            public void onDrawerOpened(View view) {

            }


            @Override
            public void onDrawerClosed(View view) {

                AnalyticsManager analyticsManager = AuReApp.getAnalyticsManager();
                // The array starts at 0, which matches no case, so a close before any click does
                // nothing. For example, a storage click stores 2, and the close then shows
                // FileStorageDialog and logs the action.
                switch (actionToPerform[0]) {
                    case DRAWER_TRANSCRIPTION_ITEM_ID:
                        // Users who already have transcription enabled go to its settings;
                        // everyone else goes through sign-up.
                        if (AuReApp.getModel().getSettingsModel().getReportexEnabled()) {
                            TranscriptionSettingsActivity.startActivity(MainActivity.this);
                        } else {
                            SignUpWizardActivity.startActivity(MainActivity.this);
                        }
                        analyticsManager.sendAction(Action.DRAWER_TRANSCRIPTION);
                        break;
                    case DRAWER_FILE_STORAGE_ITEM_ID:
                        FileStorageDialog.show(MainActivity.this.getSupportFragmentManager());
                        analyticsManager.sendAction(Action.DRAWER_FILE_STORAGE);
                        break;
                    case DRAWER_MICROPHONE_TEST_ITEM_ID:
                        MicTestDialogFragment.show(MainActivity.this.getSupportFragmentManager());
                        analyticsManager.sendMicrophoneTestStart(ApplicationScreen.RECORDER);
                        break;
                    case DRAWER_LEGAL_ITEM_ID:
                        NoticesDialogFragment.show(MainActivity.this);
                        analyticsManager.sendAction(Action.DRAWER_LEGAL_INFORMATION);
                        break;
                    case DRAWER_PRIVACY_ITEM_ID:
                        PrivacyDialog.show(MainActivity.this);
                        analyticsManager.sendAction(Action.DRAWER_PRIVACY);
                        break;
                    case DRAWER_TERMS_AND_CONDITIONS_ITEM_ID:
                        SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
                        // The link comes from the settings model and opens in an external viewer.
                        Intent intent = new Intent(Intent.ACTION_VIEW, settingsModel.getTermsAndConditionsLink());
                        MainActivity.this.startActivity(intent);
                        AuReApp.getAnalyticsManager().sendAction(Action.DRAWER_TERMS_AND_CONDITIONS);
                        break;
                    default:
                        break;
                }
                // Reset after every close so a later swipe-to-close without a click does not
                // repeat the last action.
                actionToPerform[0] = KEEP_CURRENT_TAB;
            }
        });
        mDrawer = drawerBuilder.build();
    }

    /**
     * Passing null means use the stored setting; onFileStorageChanged passes the newly chosen type
     * instead. PUBLIC, PRIVATE and SDCARD map to their labels, and any other type yields null.
     */
    private String getFileStorageLocation(ProviderType location) {
        if (null == location) {
            location = AuReApp.getModel().getSettingsModel().getFileStorageLocation();
        }
        return location.equals(ProviderType.PUBLIC)
                ? getString(R.string.AURE_TEXT_AUDIO_TYPE_PUBLIC)
                : location.equals(ProviderType.PRIVATE)
                ? getString(R.string.AURE_TEXT_AUDIO_TYPE_PRIVATE)
                : location.equals(ProviderType.SDCARD)
                ? getString(R.string.AURE_TEXT_AUDIO_TYPE_SDCARD)
                : null;
    }

    private String getDescription() {
        SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
        String description;
        // With transcription enabled, the description shows the remaining balance; otherwise it
        // prompts the user to sign in.
        if (settingsModel.getReportexEnabled()) {
            // The balance is truncated to whole minutes before formatting, so a balance of 90.7
            // becomes 90 minutes.
            int availableMinutes = (int) settingsModel.getReportexBalance(this);
            String timeAvailable = TimeUtils.getHoursAndMinutes(this, availableMinutes);
            description = getString(R.string.AURE_DRAWER_DESC_TIME) + " " + timeAvailable;
        } else {
            description = getString(R.string.AURE_DRAWER_DESC_SIGN_IN);
        }
        return description;
    }

    private void setRemoteConfigCachingPolicy() {
        final FirebaseRemoteConfig remoteConfig = AuReApp.getRemoteConfig();
        FirebaseRemoteConfigSettings configSettings = remoteConfig.getInfo().getConfigSettings();
        // Developer mode uses a cache expiry of 0 so every launch fetches fresh values; otherwise
        // fetched values are reused for 86400 seconds, which is one day.
        long cacheExpiration = configSettings.isDeveloperModeEnabled()
                ? 0L
                : 86400L;
        Task<Void> fetch = remoteConfig.fetch(cacheExpiration);
        // Make sure remote config is fetched before being used.
        fetch.addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
                    //noinspection deprecation
                    remoteConfig.activateFetched();
                    settingsModel.refreshReportexAvailabilitySettings();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // UIFlow gets the first chance to handle back for the content container; only when it
        // returns false does the default behaviour run, which finishes the activity.
        if (!UIFlow.onBackPressed(this, android.R.id.content)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper permissionHelper = AuReApp.getPermissionHelper();
        // The helper records the user's answer before anything else, so the follow-up check below
        // sees the updated grants.
        permissionHelper.updatePermissionResult(requestCode, permissions, grantResults);

        // The check is repeated only while the activity is staying on screen, so no new prompt is
        // raised during finishing or rotation.
        if (!isFinishing() && !isChangingConfigurations()) {
            permissionHelper.checkPermissionAndExecute(this, true, new PermissionCommand[0]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MicrophoneProviderHelper helper = new MicrophoneProviderHelper();
        // If a recording is in progress on the device microphone, a dialog about that provider is
        // shown each time the activity returns to the front.
        if (helper.verifyOnGoingRecording(MicrophoneProvider.MOBILE)) {
            MicrophoneProviderDialog.display(getSupportFragmentManager(), MicrophoneProvider.MOBILE);
        }
        // Unlike the onCreate check, this one carries a SyncFiles command for the helper to run
        // when permissions allow.
        AuReApp.getPermissionHelper().checkPermissionAndExecute(this, false, new PermissionCommand[]{new SyncFiles()});
        updateDrawer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a new intent delivered to the existing instance, so a tab index passed to an
        // already open activity is still applied.
        chooseTab(intent);
    }

    /**
     * Open the tab from the extra info of {@link Intent}.
     *
     * @param intent The intent where the tab index is stored as extra info.
     */
    private void chooseTab(Intent intent) {
        // Reads the extra written by getIntent(Context, int); without it, the default -1 leaves
        // the current tab unchanged.
        int tab = intent.getIntExtra("EXTRA_CURRENT_TAB", KEEP_CURRENT_TAB);

        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(MainFragment.TAG);

        // The instanceof test guards the cast in case the tag resolves to some other fragment
        // type.
        if (tab != KEEP_CURRENT_TAB && fragment != null && fragment instanceof MainFragment) {
            ((MainFragment) fragment).changeTab(tab);
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(@NonNull TranscriptSelectedEvent event) {
            // Opens the selected transcript by its id.
            TranscriptActivity.startActivity(this, event.getTranscriptId());
    }

    /**
     * {@link TranscriptMoreEvent} listener.
     *
     * @param event The event.
     */
    @SuppressWarnings("unused")
    public void onEvent(@NonNull TranscriptMoreEvent event) {
        // Opens the options dialog for the transcript carried by the event.
        FragmentManager manager = getSupportFragmentManager();
        TranscriptOptionsDialog.show(manager, event.getTranscript());
    }

    /**
     * Get an {@link Intent} to start {@link MainActivity} with the given current tab index.
     *
     * @param context        The context to use for the intent.
     * @param currentTabIndex The tab index where the app will be opened.
     * @return The intent.
     */
    public static Intent getIntent(Context context, int currentTabIndex) {
        // A static overload distinct from Activity.getIntent(); the extra it writes is the one
        // chooseTab reads.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("EXTRA_CURRENT_TAB", currentTabIndex);
        return intent;
    }

    @Override
    public void onFileStorageChanged(ProviderType type) {
        // Uses the type from the dialog callback directly rather than re-reading the setting, then
        // pushes only this item's change into the drawer.
        mFileStorageItem.withDescription(getFileStorageLocation(type));
        mDrawer.updateItem(mFileStorageItem);
    }
}
