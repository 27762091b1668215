package com.velnenor.androidapp.audiorecorder.shared.model;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.velnenor.androidapp.audiorecorder.shared.security.EncryptionTools;
import com.velnenor.androidapp.common.model.hibernate.Entity;
import com.velnenor.androidapp.common.model.hibernate.ParcelableCreator;
import com.velnenor.androidapp.common.model.hibernate.annotations.Column;
import com.velnenor.androidapp.common.model.hibernate.annotations.GeneratedValue;
import com.velnenor.androidapp.common.model.hibernate.annotations.Id;
import com.velnenor.androidapp.common.model.hibernate.annotations.UniqueConstraint;

import javax.crypto.SecretKey;

/**
 * Model class for the entity storing transcripts. If available a transcript holds text values describing the spoken words
 * detected in a recording.
 */
@UniqueConstraint(columnNames = Transcript.FIELD_ID)
public class Transcript extends Entity {
    /**
     * The transcript id.
     */
    public static final String FIELD_ID = "_id";

    /**
     * The time of when the transcript was generated.
     */
    public static final String FIELD_TIMESTAMP = "timestamp";

    /**
     * The title of the parent.
     */
    public static final String TITLE = "title";


    /**
     * The entry id this transcript belongs to.
     */
    public static final String FIELD_ENTRY_ID = "entry_id";

    /**
     * The transcript data.
     */
    public static final String FIELD_TRANSCRIPT = "transcript";

    /**
     * Key used to decrypt transcript data.
     */
    private static final String FIELD_AES_KEY = "aes_key";

    /**
     * IV used for decryption.
     */
    private static final String FIELD_IV = "aes_iv";

    /**
     * Constant defining parcelable type for Transcript model;
     */
    public static final ParcelableCreator<Transcript> CREATOR = new ParcelableCreator<>(Transcript.class);

    /**
     * The id of the Transcript object.
     */
    @Id
    @GeneratedValue
    @Column(name = FIELD_ID)
    private Long mId;

    /**
     * The entry ID this transcript is linked to.
     */
    @Column(name = FIELD_ENTRY_ID)
    private Long mEntryId;

    /**
     * The time signature of when the transcript was generated.
     */
    @Column(name = FIELD_TIMESTAMP)
    private long mTimeStamp;

    /**
     * The title of the parent.
     */
    @Column(name = TITLE)
    private String mTitle;

    /**
     * The transcript data. Speech detection text data.
     */
    @Column(name = FIELD_TRANSCRIPT)
    private String mTranscript;

    /**
     * String defining the key used for encryption.
     */
    @Column(name = FIELD_AES_KEY)
    private String mAesKey;

    /**
     * IV used for encryption.
     */
    @Column(name = FIELD_IV)
    private String mAesIv;

    /**
     * Constructor used by Hibernate
     */
    public Transcript() {
    }

    /**
     * Get the transcript id.
     * @return The transcript id.
     */
    public Long getId() {
        return mId;
    }

    /**
     * Sets the id of the transcript.
     * @param id
     *         The id for the transcript.
     */
    public void setId(Long id) {
        mId = id;
    }

    /**
     * Gets the ID for the entry this transcript is linked to.
     * @return The ID of the entry.
     */
    public Long getEntryId() {
        return mEntryId;
    }

    /**
     * Set for the entry id.
     * @param entryId
     *         The ID of the linked entry.
     */
    public void setEntryId(Long entryId) {
        mEntryId = entryId;
    }
    /**
     * Gets the timestamp.
     * @return The stored timestamp.
     */
    public long getTimestamp() {
        return mTimeStamp;
    }

    /**
     * Sets the timestamp.
     * @param timeStamp
     *         The timestamp.
     */
    public void setTimestamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    /**
     * Gets the title.
     * @return The stored title.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Sets the title.
     * @param title
     *         The title.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Retrieves the transcript data as stored in the field.
     * @return The transcript.
     */
    public String getEncryptedTranscript() {
        return mTranscript;
    }

    /**
     * Fetches the decrypted transcript.
     * @param context
     *         The application context.
     * @return The decrypted transcript.
     */
    public String getDecryptedTranscript(Context context) {
        // The stored key is first decrypted with the context and then used together with the
        // Base64-decoded IV. If no transcript has ever been set, the key, IV and text are all
        // null.
        return EncryptionTools.decryptAES(
                EncryptionTools.decryptAESKey(context, mAesKey),
                Base64.decode(mAesIv, Base64.DEFAULT),
                mTranscript);
    }

    /**
     * Encrypts the transcript with a newly generated AES key and IV and stores the result together with the
     * encrypted key and the IV.
     * @param context
     *         The application context.
     * @param transcript
     *         The transcript object to be encrypted and stored
     */
    public void encryptAndSetTranscript(Context context, String transcript) {
        // A new key and IV are made on every call, so encrypting the same text twice gives
        // different ciphertext.
        SecretKey key = EncryptionTools.generateAESKey();
        byte[] iv = EncryptionTools.generateAESInitializationVector();
        mTranscript = EncryptionTools.encryptAES(key, iv, transcript);
        // Only an encrypted form of the key is stored next to the data.
        mAesKey = EncryptionTools.encryptAESKey(context, key);
        // Base64.DEFAULT can add line breaks; decoding with the same flag in
        // getDecryptedTranscript reverses this.
        mAesIv = Base64.encodeToString(iv, Base64.DEFAULT);
    }

    @Override
    public int hashCode() {
        // Only the id is hashed, and a transcript that has not been saved yet hashes to 0. That
        // is consistent with equals, which also compares the id.
        return mId == null ? 0 : mId.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof Transcript)) {
            return false;
        }
        Transcript otherTranscript = (Transcript) other;
        // Title and the key fields are left out, so copies holding the same text under different
        // keys are still unequal, because their ciphertext differs.
        return equal(getId(), otherTranscript.getId())
                && equal(getEntryId(), otherTranscript.getEntryId())
                && equal(getTimestamp(), otherTranscript.getTimestamp())
                && equal(getEncryptedTranscript(), otherTranscript.getEncryptedTranscript());
    }

    /**
     * Null-safe comparison: two nulls are equal, and a single null is not. Timestamps are boxed to
     * Long here.
     */
    private <T> boolean equal(T obj1, T obj2) {
        if (obj1 == null && obj2 == null) {
            return true;
        } else if (obj1 == null || obj2 == null) {
            return false;
        }

        return obj1.equals(obj2);
    }

    /**
     * Converts an object into a JSON string.
     * @return The generated JSON object.
     */
    public String toJsonString() {
        // Gson serializes the fields of this object, including the encrypted key and IV.
        return new Gson().toJson(this);
    }

    /**
     * Supply a copy of this Transcript. The id is not copied, and the transcript is encrypted again
     * with a new key and IV.
     * @param context
     *         The application context.
     * @return A copy without id.
     */
    public Transcript copy(Context context) {
        Transcript copy = new Transcript();
        copy.setTimestamp(getTimestamp());
        copy.setTitle(getTitle());
        copy.setEntryId(getEntryId());
        // Decrypts with the old key and encrypts again under a new key and IV. The copy has no id
        // until it is saved.
        copy.encryptAndSetTranscript(context, getDecryptedTranscript(context));
        return copy;
    }

    @Override
    public ParcelableCreator<? extends Transcript> getCreator() {
        return CREATOR;
    }
}
