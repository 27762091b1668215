/*
 * Persists the app's user settings in SharedPreferences and exposes values read from Firebase
 * Remote Config, all through typed getters and setters on one model. Preference reads go through
 * getPreferences() from PreferenceModel. Each setter opens an editor, writes one or more keys,
 * calls apply() and then addNotifyChange(). Enum settings are stored by constant name and restored
 * with valueOf, while numbers and locales are stored as strings. The terms, wizard and
 * update-wizard flags also have in-memory counterparts that last only as long as this instance.
 * refreshReportexAvailabilitySettings combines a device resource with a remote flag to derive
 * Reportex availability and store it.
 */
package com.velnenor.androidapp.audiorecorder.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.network.DataTransferMode;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.security.EncryptionTools;
import com.velnenor.androidapp.common.model.preference.PreferenceManager;
import com.velnenor.androidapp.common.model.preference.PreferenceModel;

import java.util.Locale;

/**
 * Represents model for settings.
 */
public class SettingsModel extends PreferenceModel {

    public static final String MODEL_NAME = "preferences";

    /**
     * The preference keys below are the SharedPreferences names the values are stored under;
     * changing one leaves values stored earlier unread under the old name.
     */
    private static final String SETTING_AUDIO_QUALITY = "setting_audio_quality";

    private static final String SETTING_PREVIOUS_FILE_STORAGE = "setting_previous_file_storage";

    private static final String SETTING_AUDIO_MODE = "setting_audio_mode";

    private static final String SETTING_BLUETOOTH_ADDRESS = "setting_bluetooth_address";

    private static final String SETTING_FILE_STORAGE = "setting_file_storage";

    private static final String SETTING_DATA_TRANSFER = "setting_data_transfer";

    private static final String SETTING_REPORTEX_ENABLED = "setting_reportex_enabled";

    private static final String SETTING_REPORTEX_AVAILABLE = "setting_reportex_available";

    private static final String SETTING_EXTERNAL_FILE_LOCATION = "setting_external_file_location";

    private static final String SETTING_REPORTEX_BALANCE = "setting_reportex_balance";

    /**
     * Stored as the enum constant name so that getAudioQuality can restore it with
     * AudioFormat.valueOf.
     */
    private static final String DEFAULT_AUDIO_QUALITY = AudioFormat.WAV.name();

    /**
     * A string rather than a number because the audio mode is stored as text and parsed with
     * Short.parseShort; this default reads back as 2.
     */
    private static final String DEFAULT_AUDIO_MODE = "2";

    private static final String SHOW_WIZARD = "show_wizard";

    private static final String SHOW_UPDATE_WIZARD = "show_update_wizard";

    private static final String SHOW_TERMS_AND_CONDITIONS = "show_terms_and_conditions";

    private static final String TRANSCRIBE_NEW_ICON_CLICKED_COUNT =
            "transcribe_new_icon_clicked_count";

    private static final String UPLOAD_MESSAGE_SHOWN_COUNT = "upload_message_shown_count";

    private static final String REPORTEX_PAYMENT_PLAN = "reportex_payment_plan";

    private static final String TRANSCRIBE_LOCALE = "transcribe_locale";

    private static final String TRANSCRIBE_LOCALE_SEPARATOR = "-";

    private static final String HAS_COMPLETED_REPORTEX_WIZARD = "has_completed_reportex_wizard";

    /**
     * Thresholds for the two shown-counters: their getters report true while the stored count is
     * below three.
     */
    private static final int NUMBER_OF_TIMES_TO_SHOW_TRANSCRIBE_NEW_ICON = 3;

    private static final int NUMBER_OF_TIMES_TO_SHOW_UPLOAD_MESSAGE = 3;

    private static final String TRANSCRIPTS_TRANSCRIPTION_OPENED = "transcripts_transcription_opened";

    private static final String TRANSCRIPTS_FREE_TRANSCRIPTION_NOTIFICATION =
            "transcripts_free_transcription_notification";

    private static final String TRANSCRIPTS_MARK_TEXT_TO_PLAY_NOTIFICATION =
            "transcripts_mark_text_to_play_notification";

    private static final String TRANSCRIPTS_SHOW_EDIT_AT_REPORTEX_NOTIFICATION =
            "transcripts_show_edit_at_reportex_notification";

    private static final String TRANSCRIPTS_SHOW_FIRST_NOTIFICATION =
            "transcripts_show_first_notification";

    private static final String TRANSCRIPTS_SHOW_SECOND_NOTIFICATION =
            "transcripts_show_second_notification";

    private static final String TRANSCRIPTS_SHOW_THIRD_NOTIFICATION =
            "transcripts_show_third_notification";

    private static final String TRANSCRIPTS_SHOW_FOURTH_NOTIFICATION =
            "transcripts_show_fourth_notification";

    /**
     * The keys below are Remote Config parameter names read through mRemoteConfig; they are never
     * written to SharedPreferences.
     */
    private static final String REMOTE_CONFIG_PRIVACY_POLICY = "link_privacy_policy";

    private static final String REMOTE_CONFIG_REPORTEX_AVAILABLE = "reportex_available";

    private static final String REMOTE_CONFIG_SUBSCRIPTIONS = "subscriptions";

    private static final String REMOTE_CONFIG_SKUS_KEY = "skus";

    private static final String REMOTE_CONFIG_NON_ANDROID_PAYMENT_PLANS =
            "non_android_payment_plans";

    private static final String REMOTE_CONFIG_LINK_SUBSCRIPTION_PAGE = "link_subscription_page";

    private static final String REMOTE_CONFIG_LINK_TERMS_AND_CONDITIONS =
            "link_terms_and_conditions";

    private static final String REMOTE_CONFIG_LINK_LEARN_MORE = "link_learn_more";

    private static final String REMOTE_CONFIG_LINK_FAQ = "link_faq";

    private static final String REMOTE_CONFIG_FREE_MINUTES = "complementary_minutes";

    private static final String REMOTE_CONFIG_LINK_REPORTEX = "link_reportex";

    private static final String REMOTE_CONFIG_LINK_REPORTEX_RESET_PASSWORD = "link_reportex_reset_password";

    private static final String REMOTE_CONFIG_LINK_BACKEND = "link_backend";

    private static final String REMOTE_CONFIG_PROTOCOL_BACKEND = "protocol_backend";

    private static final String REMOTE_CONFIG_PORT_BACKEND = "port_backend";

    private static final String REMOTE_CONFIG_LEGAL_PURCHASE = "legal_purchase";

    private static final String REMOTE_CONFIG_LEGAL_PURCHASE_SKU = "legal_purchase_sku";

    private static final String REMOTE_CONFIG_AVAILABLE_LANGUAGES = "available_languages";

    /**
     * Default for string preferences where a missing value must read as empty text instead of
     * null.
     */
    private static final String EMPTY = "";

    /**
     * In-memory flags set by the setters near the end of the class. They start false in each new
     * instance and are never persisted, so they suppress a screen only until the model is
     * recreated.
     */
    private boolean mTermsWasDisplayed;

    private boolean mWizardWasDisplayed = false;

    private boolean mUpdateWizardWasDisplayed = false;

    /**
     * Source of every remote value; it is passed in through the constructor and only read here.
     */
    private FirebaseRemoteConfig mRemoteConfig;
    /**
     * Hands the context and preference manager to PreferenceModel, then keeps the Remote Config
     * instance for the remote getters.
     */
    public SettingsModel(Context context, PreferenceManager preferenceManager,
            FirebaseRemoteConfig firebaseRemoteConfig) {
        super(context, preferenceManager);
        mRemoteConfig = firebaseRemoteConfig;
    }

    /**
     * Identifies this model by MODEL_NAME.
     */
    @Override
    public String getModelName() {
        return MODEL_NAME;
    }

    @Override
    public void onDeleteModel() {
        // No tasks
    }

    /**
     * Whether the wizard should be shown. Always false.
     */
    @WorkerThread
    public boolean shouldShowWizard() {
        return false;
    }

    @WorkerThread
    public AudioFormat getAudioQuality() {
        // valueOf throws IllegalArgumentException if the stored text is not an AudioFormat
        // constant name; setAudioQuality only writes names, so values it saved round-trip.
        return AudioFormat.valueOf(getPreferences().getString(SETTING_AUDIO_QUALITY,
                DEFAULT_AUDIO_QUALITY));
    }

    @WorkerThread
    public short getAudioMode() {
        // setAudioMode stores the mode as text, e.g. setAudioMode((short) 1) stores "1", which
        // parses back to 1; non-numeric text would make parseShort throw NumberFormatException.
        return Short.parseShort(getPreferences().getString(SETTING_AUDIO_MODE, DEFAULT_AUDIO_MODE));
    }

    @WorkerThread
    public String getBluetoothAddress() {
        // Returns null when no address has been saved.
        return getPreferences().getString(SETTING_BLUETOOTH_ADDRESS, null);
    }

    @WorkerThread
    public boolean shouldShowTermsAndConditions() {
        // True only while the persisted flag (default true) is still set and this instance has not
        // been told the terms were shown. For example, persisted true with mTermsWasDisplayed true
        // gives false until a new instance is created.
        return getPreferences().getBoolean(SHOW_TERMS_AND_CONDITIONS, true) && !mTermsWasDisplayed;
    }

    @WorkerThread
    public boolean shouldShowUpdateWizard() {
        // Defaults to false, so the update wizard appears only after setShowUpdateWizard(true), as
        // refreshReportexAvailabilitySettings does. It stops appearing for this instance once
        // setUpdateWizardWasDisplayed(true) is called.
        return getPreferences().getBoolean(SHOW_UPDATE_WIZARD, false) && !mUpdateWizardWasDisplayed;
    }

    @WorkerThread
    public boolean getReportexAvailable() {
        return getPreferences().getBoolean(SETTING_REPORTEX_AVAILABLE, false);
    }

    @WorkerThread
    public boolean getReportexEnabled() {
        return getPreferences().getBoolean(SETTING_REPORTEX_ENABLED, false);
    }

    @WorkerThread
    public float getReportexBalance(@NonNull Context context) {
        // The balance is stored encrypted by setReportexBalance; a missing key reads as EMPTY.
        String encryptedBalance = getPreferences().getString(SETTING_REPORTEX_BALANCE, EMPTY);
        String decryptedBalance = EncryptionTools.decryptRSA(context, encryptedBalance);
        // A null or empty decryption result yields 0. Otherwise the text written by
        // String.valueOf(float), e.g. "12.5", parses back to 12.5f.
        return !TextUtils.isEmpty(decryptedBalance) ? Float.parseFloat(decryptedBalance) : 0;
    }

    @WorkerThread
    public Uri getSubscriptionPageUri() {
        // The remote link getters read the current remote value and parse it with Uri.parse on
        // every call; nothing is cached in this class.
        return Uri.parse(mRemoteConfig.getString(REMOTE_CONFIG_LINK_SUBSCRIPTION_PAGE));
    }

    @WorkerThread
    public String getNonAndroidPaymentPlans() {
        return mRemoteConfig.getString(REMOTE_CONFIG_NON_ANDROID_PAYMENT_PLANS);
    }

    @WorkerThread
    public String getSkus() {
        return mRemoteConfig.getString(REMOTE_CONFIG_SKUS_KEY);
    }

    @WorkerThread
    public String getSubscriptions() {
        return mRemoteConfig.getString(REMOTE_CONFIG_SUBSCRIPTIONS);
    }

    public Uri getPrivacyPolicyLink() {
        return Uri.parse(mRemoteConfig.getString(REMOTE_CONFIG_PRIVACY_POLICY));
    }

    public String getNumberOfComplimentaryMinutes() {
        return mRemoteConfig.getString(REMOTE_CONFIG_FREE_MINUTES);
    }

    public String getBackendLink() {
        return mRemoteConfig.getString(REMOTE_CONFIG_LINK_BACKEND);
    }

    public String getBackendProtocol() {
        return mRemoteConfig.getString(REMOTE_CONFIG_PROTOCOL_BACKEND);
    }

    public String getBackendPort() {
        return mRemoteConfig.getString(REMOTE_CONFIG_PORT_BACKEND);
    }

    @WorkerThread
    public String getLegalPurchase() {
        return mRemoteConfig.getString(REMOTE_CONFIG_LEGAL_PURCHASE);
    }

    @WorkerThread
    public String getLegalPurchaseSku() {
        return mRemoteConfig.getString(REMOTE_CONFIG_LEGAL_PURCHASE_SKU);
    }

    @WorkerThread
    public String getAvailableLanguages() {
        return mRemoteConfig.getString(REMOTE_CONFIG_AVAILABLE_LANGUAGES);
    }

    @WorkerThread
    public Uri getLearnMoreLink() {
        return Uri.parse(mRemoteConfig.getString(REMOTE_CONFIG_LINK_LEARN_MORE));
    }

    @WorkerThread
    public Uri getFaqLink() {
        return Uri.parse(mRemoteConfig.getString(REMOTE_CONFIG_LINK_FAQ));
    }

    public Uri getReportexLink() {
        return Uri.parse(mRemoteConfig.getString(REMOTE_CONFIG_LINK_REPORTEX));
    }

    public Uri getReportexResetPasswordLink() {
        return Uri.parse(mRemoteConfig.getString(REMOTE_CONFIG_LINK_REPORTEX_RESET_PASSWORD));
    }

    @WorkerThread
    public Uri getTermsAndConditionsLink() {
        return Uri.parse(mRemoteConfig.getString(REMOTE_CONFIG_LINK_TERMS_AND_CONDITIONS));
    }

    public boolean getShowTranscribeNewIcon() {
        int iconShownCount = getPreferences().getInt(TRANSCRIBE_NEW_ICON_CLICKED_COUNT, 0);
        // Stored counts 0, 1 and 2 give true; after the third increase the count is 3, and from
        // then on this returns false.
        return iconShownCount < NUMBER_OF_TIMES_TO_SHOW_TRANSCRIBE_NEW_ICON;
    }

    public boolean getShowUploadMessage() {
        int iconShownCount = getPreferences().getInt(UPLOAD_MESSAGE_SHOWN_COUNT, 0);
        // Follows the same rule as the transcribe icon: true for stored counts 0 to 2.
        return iconShownCount < NUMBER_OF_TIMES_TO_SHOW_UPLOAD_MESSAGE;
    }

    public boolean getTranscriptionOpened() {
        // The transcript flags default to false when they have never been written.
        return getPreferences().getBoolean(TRANSCRIPTS_TRANSCRIPTION_OPENED, false);
    }

    public boolean getFreeTranscriptionNotification() {
        return getPreferences().getBoolean(TRANSCRIPTS_FREE_TRANSCRIPTION_NOTIFICATION, false);
    }

    public boolean getMarkTextToPlayNotification() {
        return getPreferences().getBoolean(TRANSCRIPTS_MARK_TEXT_TO_PLAY_NOTIFICATION, false);
    }

    public boolean getShowEditAtReportexNotification() {
        return getPreferences().getBoolean(TRANSCRIPTS_SHOW_EDIT_AT_REPORTEX_NOTIFICATION, false);
    }

    public boolean getShowFirstNotification() {
        return getPreferences().getBoolean(TRANSCRIPTS_SHOW_FIRST_NOTIFICATION, false);
    }

    public boolean getShowSecondNotification() {
        return getPreferences().getBoolean(TRANSCRIPTS_SHOW_SECOND_NOTIFICATION, false);
    }

    public boolean getShowThirdNotification() {
        return getPreferences().getBoolean(TRANSCRIPTS_SHOW_THIRD_NOTIFICATION, false);
    }

    public boolean getShowFourthNotification() {
        return getPreferences().getBoolean(TRANSCRIPTS_SHOW_FOURTH_NOTIFICATION, false);
    }

    public Locale getTranscribeLocale() {
        String localeString = getPreferences().getString(TRANSCRIBE_LOCALE, null);
        if (localeString != null) {
            // Reverses setTranscribeLocale: "en-US" splits into language "en" and country "US",
            // while "fr" has no separator and becomes a language-only Locale. Only the first two
            // parts are used.
            String[] languageAndCountry = localeString.split(TRANSCRIBE_LOCALE_SEPARATOR);
            Locale locale;
            if (languageAndCountry.length > 1) {
                locale = new Locale(languageAndCountry[0], languageAndCountry[1]);
            } else {
                locale = new Locale(localeString);
            }

            return locale;
        }

        // Null means no transcription locale has been saved.
        return null;
    }

    public String getPaymentPlan() {
        // Null when no plan has been saved.
        return getPreferences().getString(REPORTEX_PAYMENT_PLAN, null);
    }

    @WorkerThread
    public void setAudioQuality(AudioFormat audioFormat) {
        // Setters write with apply(), which updates the in-memory preferences at once and saves to
        // disk in the background, and then call addNotifyChange.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(SETTING_AUDIO_QUALITY, audioFormat.name());
        editor.apply();
        addNotifyChange();
    }

    @WorkerThread
    public void setAudioMode(short audioMode) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Written as text to match the string default and the Short.parseShort call in
        // getAudioMode.
        editor.putString(SETTING_AUDIO_MODE, String.valueOf(audioMode));
        editor.apply();
        addNotifyChange();
    }

    @WorkerThread
    public void setBluetoothAddress(String address) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(SETTING_BLUETOOTH_ADDRESS, address);
        editor.apply();
        addNotifyChange();
    }

    @WorkerThread
    public void setDataTransferMode(DataTransferMode mode) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Stored by name so getDataTransferMode can restore it with valueOf.
        editor.putString(SETTING_DATA_TRANSFER, mode.name());
        editor.apply();
        addNotifyChange();
    }

    /**
     * Private because availability is written only by refreshReportexAvailabilitySettings.
     */
    @WorkerThread
    private void setSettingReportexAvailable(boolean available) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(SETTING_REPORTEX_AVAILABLE, available);
        editor.apply();
        addNotifyChange();
    }

    @WorkerThread
    public void setReportexEnabled(boolean enabled) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(SETTING_REPORTEX_ENABLED, enabled);
        editor.apply();
        addNotifyChange();
    }

    @WorkerThread
    public void setReportexBalance(@NonNull Context context, float balance) {
        // Only the encrypted text is stored, so getReportexBalance needs the same Context-based
        // decryption to read it back.
        String encryptedBalance = EncryptionTools.encryptRSA(context, String.valueOf(balance));
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(SETTING_REPORTEX_BALANCE, encryptedBalance);
        editor.apply();
        addNotifyChange();
    }

    @WorkerThread
    public ProviderType getFileStorageLocation() {
        // Falls back to PUBLIC when nothing is stored, so this cannot tell whether a location was
        // ever chosen; isFileStorageChosen does that.
        return ProviderType.valueOf(getPreferences().getString(SETTING_FILE_STORAGE,
                ProviderType.PUBLIC.name()));
    }

    @WorkerThread
    private ProviderType getPreviousFileStorageLocation() {
        // With no stored previous value, the default is the current location, so reverting then
        // rewrites the same value.
        return ProviderType.valueOf(getPreferences().getString(SETTING_PREVIOUS_FILE_STORAGE,
                getFileStorageLocation().name()));
    }

    @WorkerThread
    public void updateToPreviousFileStorageLocation() {
        // Only the current location is rewritten and the previous key keeps its value, so a second
        // call does not swap the two back.
        ProviderType previousLocation = getPreviousFileStorageLocation();

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(SETTING_FILE_STORAGE, previousLocation.name());
        editor.apply();
        addNotifyChange();
    }

    @WorkerThread
    public void setLocationFileStorage(ProviderType type) {
        // Read before the editor writes, so the value saved as previous is the location being
        // replaced.
        ProviderType currentLocation = getFileStorageLocation();

        // Both keys are written through one editor and one apply so the current and previous
        // locations change together. For example, with current PUBLIC, setLocationFileStorage(T)
        // stores T as current and PUBLIC as previous, and updateToPreviousFileStorageLocation then
        // restores PUBLIC.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(SETTING_FILE_STORAGE, type.name());
        editor.putString(SETTING_PREVIOUS_FILE_STORAGE, currentLocation.name());
        editor.apply();
        addNotifyChange();
    }

    @WorkerThread
    public void setShowTermsAndConditions(boolean showTermsAndConditions) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(SHOW_TERMS_AND_CONDITIONS, showTermsAndConditions);
        editor.apply();
        addNotifyChange();
    }

    @WorkerThread
    public void setShowWizard(boolean showWizard) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(SHOW_WIZARD, showWizard);
        editor.apply();
        addNotifyChange();
    }

    @WorkerThread
    public void setShowUpdateWizard(boolean showUpdateWizard) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(SHOW_UPDATE_WIZARD, showUpdateWizard);
        editor.apply();
        addNotifyChange();
    }

    public boolean getHasCompletedReportexWizard() {
        return true;
    }

    @WorkerThread
    public void setHasCompletedReportexWizard(boolean hasCompletedReportexWizard) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(HAS_COMPLETED_REPORTEX_WIZARD, hasCompletedReportexWizard);
        editor.apply();
        addNotifyChange();
    }

    /**
     * Marks the terms screen as shown for this instance only; shouldShowTermsAndConditions then
     * returns false without changing the persisted flag.
     */
    public void setTermsWasDisplayed(boolean displayed) {
        mTermsWasDisplayed = displayed;
    }

    public void setWizardWasDisplayed(boolean displayed) {
        mWizardWasDisplayed = displayed;
    }

    /**
     * Marks the update wizard as shown for this instance only; the persisted SHOW_UPDATE_WIZARD
     * value is left as it is.
     */
    public void setUpdateWizardWasDisplayed(boolean displayed) {
        mUpdateWizardWasDisplayed = displayed;
    }

    /**
     * Reportex is available only when the device is not a tablet (a boolean resource) and the
     * remote flag is on. The old stored value must be read before setSettingReportexAvailable
     * overwrites it, because a change from unavailable to available is what turns on the update
     * wizard. Each setter called here sends its own change notification.
     */
    public void refreshReportexAvailabilitySettings() {
        // Reportex must also be turned on remotely (through app config in Firebase).
        boolean isAvailable = !getContext().getResources()
                .getBoolean(R.bool.main_activity_is_tablet) &&
                mRemoteConfig.getBoolean(REMOTE_CONFIG_REPORTEX_AVAILABLE);

        // For example, stored false and now true sets the update wizard flag; stored true and
        // still true does nothing extra.
        if (isAvailable && !getReportexAvailable()) {
            setShowUpdateWizard(true);
        }

        setSettingReportexAvailable(isAvailable);

        // Switches Reportex off whenever it is unavailable, whatever the user chose earlier, so
        // getReportexEnabled cannot stay true.
        if (!isAvailable) {
            setReportexEnabled(false);
        }
    }

    public void setExternalFileLocation(String location) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(SETTING_EXTERNAL_FILE_LOCATION, location);
        editor.apply();
        addNotifyChange();
    }

    @WorkerThread
    public void increaseTranscribeNewIconClickedCount() {
        SharedPreferences prefs = getPreferences();
        // Reads the stored count (0 if absent), adds one and writes it back;
        // getShowTranscribeNewIcon compares the result against three.
        int iconShownCount = prefs.getInt(TRANSCRIBE_NEW_ICON_CLICKED_COUNT, 0);
        iconShownCount++;

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(TRANSCRIBE_NEW_ICON_CLICKED_COUNT, iconShownCount);
        prefsEditor.apply();

        addNotifyChange();
    }

    public void increaseUploadMessageShownCount() {
        SharedPreferences prefs = getPreferences();
        // Same read, increment and write as the transcribe icon counter, checked by
        // getShowUploadMessage.
        int uploadMessageShownCount = prefs.getInt(UPLOAD_MESSAGE_SHOWN_COUNT, 0);
        uploadMessageShownCount++;

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(UPLOAD_MESSAGE_SHOWN_COUNT, uploadMessageShownCount);
        prefsEditor.apply();

        addNotifyChange();
    }

    public void setTranscribeLocale(Locale transcribeLocale) {
        String language = transcribeLocale.getLanguage();
        String country = transcribeLocale.getCountry();
        String localeCode;
        // The country is appended only when present: Locale("en", "US") is stored as "en-US" and
        // Locale("fr") as "fr", the two forms getTranscribeLocale parses.
        if (!TextUtils.isEmpty(country)) {
            localeCode = language + TRANSCRIBE_LOCALE_SEPARATOR + country;
        } else {
            localeCode = language;
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(TRANSCRIBE_LOCALE, localeCode);
        editor.apply();
        addNotifyChange();
    }

    public void setPaymentPlan(String paymentPlan) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(REPORTEX_PAYMENT_PLAN, paymentPlan);
        editor.apply();
        addNotifyChange();
    }

    public void setTranscriptionOpened() {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Records that a transcription was opened; no method in this class writes false to this
        // key.
        editor.putBoolean(TRANSCRIPTS_TRANSCRIPTION_OPENED, true);
        editor.apply();
        addNotifyChange();
    }

    public void setFreeTranscriptionNotification() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(TRANSCRIPTS_FREE_TRANSCRIPTION_NOTIFICATION, false);
        editor.apply();
        addNotifyChange();
    }

    /**
     * Each of these notification setters writes false to its own key and then notifies.
     */
    public void setDisableMarkTextToPlayNotification() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(TRANSCRIPTS_MARK_TEXT_TO_PLAY_NOTIFICATION, false);
        editor.apply();
        addNotifyChange();
    }

    public void setDisableEditAtReportexNotification() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(TRANSCRIPTS_SHOW_EDIT_AT_REPORTEX_NOTIFICATION, false);
        editor.apply();
        addNotifyChange();
    }

    public void setDisableFirstNotification() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(TRANSCRIPTS_SHOW_FIRST_NOTIFICATION, false);
        editor.apply();
        addNotifyChange();
    }

    public void setDisableSecondNotification() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(TRANSCRIPTS_SHOW_SECOND_NOTIFICATION, false);
        editor.apply();
        addNotifyChange();
    }

    public void setDisableThirdNotification() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(TRANSCRIPTS_SHOW_THIRD_NOTIFICATION, false);
        editor.apply();
        addNotifyChange();
    }

    public void setDisableFourthNotification() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(TRANSCRIPTS_SHOW_FOURTH_NOTIFICATION, false);
        editor.apply();
        addNotifyChange();
    }

    public String getExternalFileLocation() {
        // Returns empty text, not null, when no location has been saved.
        return getPreferences().getString(SETTING_EXTERNAL_FILE_LOCATION, EMPTY);
    }

    @WorkerThread
    public DataTransferMode getDataTransferMode() {
        // Defaults to WIFI_ONLY when no mode has been saved.
        return DataTransferMode.valueOf(getPreferences().getString(SETTING_DATA_TRANSFER,
                DataTransferMode.WIFI_ONLY.name()));
    }

    @WorkerThread
    public boolean isFileStorageChosen() {
        SharedPreferences preferences = getPreferences();
        // True once a non-empty location name has been stored by setLocationFileStorage or
        // updateToPreviousFileStorageLocation; the PUBLIC default of getFileStorageLocation does
        // not count.
        return !TextUtils.equals(preferences.getString(SETTING_FILE_STORAGE, EMPTY), EMPTY);
    }
}
