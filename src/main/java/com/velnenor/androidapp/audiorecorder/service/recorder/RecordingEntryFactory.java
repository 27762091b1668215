/*
 * Builds a new recording Entry whose name joins an optional binaural prefix, a localized standard
 * name filled in with the current time, and the audio format's container as the extension. The
 * storage provider comes from the settings, with a fallback to PUBLIC when that location's account
 * is missing or not logged in. The timestamp formatter is created once on first use and shared by
 * later calls.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class RecordingEntryFactory {
    private static final String BINAURAL_VALUE_ENABLED = "true";
    private static final String IS_BINAURAL_RECORDING = "somc_is_binaural_recording";
    private static final String BINAURAL_SUFFIX = "(Binaural)";
    private static final String TIMESTAMP_FORMATTER_MASK = "yyyy-MM-dd HH-mm-ss";
    /**
     * Created on first use by getTimestampFormatter and then kept for later calls; the mask writes
     * the time with hyphens instead of colons.
     */
    private static DateFormat sTimestampFormatter;

    private RecordingEntryFactory() {
    }

    public static Entry newInstance(Context context, AudioFormat audioFormat, short channels) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // One timestamp feeds both the name and setTimestamp, so the two always agree.
        long timestamp = System.currentTimeMillis();
        String formattedDate = getTimestampFormatter().format(new Date(timestamp));
        StringBuilder entryName = new StringBuilder();
        // Asks the audio system whether recording is binaural; a null or empty reply leaves the
        // name without a prefix.
        String binaural = audioManager.getParameters(IS_BINAURAL_RECORDING);
        ProviderType fileStorageLocation = AuReApp.getModel().getSettingsModel()
                .getFileStorageLocation();
        Account account = AuReApp.getModel().getAccountModel().getAccount(fileStorageLocation);
        Entry entry = new Entry();
        // Get the standard audio name and sets it up using the formatted date.
        String audioStandardName = context.getString(R.string.AURE_TEXT_AUDIO_STANDARD_NAME);

        if (account != null && account.getState() == Account.AccountState.LOGGED) {
            entry.setProviderType(fileStorageLocation);
        } else {
            entry.setProviderType(ProviderType.PUBLIC);
        }
        // The marker goes in front of the name because it is appended before anything else, giving
        // "(Binaural)" directly followed by the standard name.
        if (!TextUtils.isEmpty(binaural) && binaural.contains(BINAURAL_VALUE_ENABLED)) {
            entryName.append(BINAURAL_SUFFIX);
        }
        // The standard name is used as a MessageFormat pattern whose placeholder receives the
        // formatted time, and the container name then follows a dot as the file extension.
        entryName.append(MessageFormat.format(audioStandardName, formattedDate))
                .append('.')
                .append(audioFormat.container());
        entry.setName(entryName.toString());
        entry.setChannels(channels);
        entry.setFormat(audioFormat);
        entry.setTimestamp(timestamp);
        // A new entry starts with zero duration.
        entry.setDuration(0L);
        return entry;
    }

    /**
     * Gets the timestamp formatter.
     *
     * @return The timestamp formatter.
     */
    private static DateFormat getTimestampFormatter() {
        if (sTimestampFormatter == null) {
            sTimestampFormatter = new SimpleDateFormat(TIMESTAMP_FORMATTER_MASK, Locale
                    .getDefault());
        }
        return sTimestampFormatter;
    }
}
