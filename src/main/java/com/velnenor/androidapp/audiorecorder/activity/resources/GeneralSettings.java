/*
 * Gives every settings row a fixed title string and an icon drawable, so list code can build a row
 * from the constant alone. The constants fall into three groups, and only the first group carries
 * a real drawable. Every later row stores 0 through NO_ICON, which is what getIconId then returns
 * for it.
 */
package com.velnenor.androidapp.audiorecorder.activity.resources;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * Names and icons of the rows in the settings lists: the general settings, the transcription
 * settings and the transcription account.
 */
public enum GeneralSettings {

    /**
     * General settings; these rows show an icon, the same one as the matching drawer entry.
     */
    FILE_STORAGE(R.string.AURE_SETTINGS_FILE_STORAGE, R.drawable.ic_folder_open_24dp),
    MICROPHONE_TEST(R.string.AURE_DIALOG_TITLE_MICROPHONE_TEST, R.drawable.ic_keyboard_voice_24dp),
    /**
     * Named SIGN_UP, yet the row shows the transcription settings title and icon.
     */
    SIGN_UP(R.string.AURE_SETTINGS_TRANSCRIPTION, R.drawable.ic_shortcut_transcribe_24dp),

    /**
     * Transcription settings; these rows are drawn without an icon, so they have none.
     */
    MY_ACCOUNT(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_MY_ACCOUNT, GeneralSettings.NO_ICON),
    /**
     * The qualified name GeneralSettings.NO_ICON lets these constants read a field declared below
     * them; written as a simple name, it would be a forward reference the compiler rejects.
     */
    LEARN_MORE(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_LEARN_MORE, GeneralSettings.NO_ICON),
    FAQ(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_FAQ, GeneralSettings.NO_ICON),
    PRIVACY_POLICY(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_PRIVACY_POLICY,
            GeneralSettings.NO_ICON),
    TERMS_AND_CONDITIONS(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_TERMS,
            GeneralSettings.NO_ICON),

    /**
     * Transcription account rows, also without an icon.
     */
    SUBSCRIPTION(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_SUBSCRIPTION,
            GeneralSettings.NO_ICON),
    DATA_TRANSFER(R.string.AURE_SETTINGS_DATA_TRANSFER, GeneralSettings.NO_ICON),
    SIGN_OUT(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_SIGN_OUT, GeneralSettings.NO_ICON),
    TERMINATE_ACCOUNT(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_TERMINATE_ACCOUNT,
            GeneralSettings.NO_ICON);

    /**
     * Resource id 0, which names no drawable.
     */
    private static final int NO_ICON = 0;

    private final int mNameId;
    private final int mIconId;

    GeneralSettings(int nameId, int iconId) {
        this.mNameId = nameId;
        this.mIconId = iconId;
    }

    public int getNameId() {
        return mNameId;
    }

    /**
     * Only the general settings rows have an icon; the others return 0.
     */
    public int getIconId() {
        return mIconId;
    }
}
