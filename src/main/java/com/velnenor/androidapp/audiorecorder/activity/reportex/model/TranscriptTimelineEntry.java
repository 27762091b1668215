/*
 * Extends the timeline entry model with a transcribed recording's title, its encrypted transcript
 * text, and the IV and key strings stored with it, plus a separate plain-text transcript slot.
 * fromCursor fills everything except the plain text from a database row; the plain text is set
 * only through setTranscript by calling code, so it stays null until then.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.model;

import android.database.Cursor;
import android.support.annotation.Nullable;

import com.velnenor.androidapp.audiorecorder.model.TimelineEntry;

/**
 * Data model for transcribed recordings.
 */
public class TranscriptTimelineEntry extends TimelineEntry {

    // Table field names.
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_TRANSCRIPT = "transcript";
    private static final String FIELD_AES_IV = "aes_iv";
    private static final String FIELD_AES_KEY = "aes_key";

    // Table field values.
    private String mTitle;
    private String mEncryptedTranscript;
    private String mAesIv;
    private String mAesKey;

    /**
     * Plain-text form of the transcript; it is never read from the cursor and is set only through
     * setTranscript.
     */
    private String mTranscript;

    /**
     * Get transcript timeline entry from a cursor.
     *
     * @param c cursor to read from
     * @return timeline entry
     */
    public static TranscriptTimelineEntry fromCursor(@Nullable Cursor c) {
        // A null cursor yields an empty entry rather than null, so callers always receive an
        // object, though any of its fields may be unset.
        TranscriptTimelineEntry entry = new TranscriptTimelineEntry();
        if (c != null) {
            // Columns are looked up by name, and getColumnIndex returns -1 for a column the query
            // did not select; each guarded setter below skips such columns, so a projection
            // without aes_key, for example, leaves that field null instead of throwing.
            int id = c.getColumnIndex("_id");
            int type = c.getColumnIndex("type");
            int classification = c.getColumnIndex("classification");
            int title = c.getColumnIndex(FIELD_TITLE);
            int encryptedTranscript = c.getColumnIndex(FIELD_TRANSCRIPT);
            int aesIv = c.getColumnIndex(FIELD_AES_IV);
            int aesKey = c.getColumnIndex(FIELD_AES_KEY);

            if (id >= 0) {
                // id, type and classification go through setters inherited from TimelineEntry; the
                // cursor must already be positioned on a row for these reads to succeed.
                entry.setId(c.getLong(id));
            }
            if (type >= 0) {
                entry.setType(c.getInt(type));
            }
            if (classification >= 0) {
                entry.setClassification(c.getString(classification));
            }
            if (title >= 0) {
                entry.setTitle(c.getString(title));
            }
            if (encryptedTranscript >= 0) {
                entry.setEncryptedTranscript(c.getString(encryptedTranscript));
            }
            if (aesIv >= 0) {
                entry.setAesIv(c.getString(aesIv));
            }
            if (aesKey >= 0) {
                entry.setAesKey(c.getString(aesKey));
            }
        }
        return entry;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(@Nullable String title) {
        mTitle = title;
    }

    @Nullable
    public String getEncryptedTranscript() {
        return mEncryptedTranscript;
    }

    public void setEncryptedTranscript(@Nullable String encryptedTranscript) {
        mEncryptedTranscript = encryptedTranscript;
    }

    @Nullable
    public String getAesIv() {
        return mAesIv;
    }

    public void setAesIv(@Nullable String aesIv) {
        mAesIv = aesIv;
    }

    @Nullable
    public String getAesKey() {
        return mAesKey;
    }

    public void setAesKey(@Nullable String aesKey) {
        mAesKey = aesKey;
    }

    @Nullable
    public String getTranscript() {
        return mTranscript;
    }

    /**
     * Set plain text transcript, typically decrypted encrypted transcript.
     *
     * @param transcript plain text transcript
     */
    public void setTranscript(@Nullable String transcript) {
        mTranscript = transcript;
    }
}
