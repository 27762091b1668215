/*
 * Stores one recording's metadata as a persistent row and gets its identity from a uri made of the
 * provider name, "://" and the file name. setName and setProviderType each rebuild that uri, so
 * equals, hashCode and the unique constraint all follow those two fields. The name helpers split
 * the file name into a base and an extension, and a dot starts an extension only when it comes
 * after the last Unix or Windows path separator.
 */
package com.velnenor.androidapp.audiorecorder.shared.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.common.model.hibernate.Entity;
import com.velnenor.androidapp.common.model.hibernate.ParcelableCreator;
import com.velnenor.androidapp.common.model.hibernate.annotations.Column;
import com.velnenor.androidapp.common.model.hibernate.annotations.GeneratedValue;
import com.velnenor.androidapp.common.model.hibernate.annotations.Id;
import com.velnenor.androidapp.common.model.hibernate.annotations.UniqueConstraint;

/**
 * Uniqueness is on the derived uri, the same value that equals compares.
 */
@UniqueConstraint (
    columnNames = { Entry.FIELD_URI }
)
public class Entry extends Entity {

    public static final ParcelableCreator<Entry> CREATOR = new ParcelableCreator<Entry>(Entry.class);

    // Milliseconds per second, used as a divisor for the stored duration.
    private static final long MILLISECOND = 1000;
    private static final char EXTENSION_SEPARATOR = '.';
    private static final char UNIX_SEPARATOR = '/';
    private static final char WINDOWS_SEPARATOR = '\\';

    // Entry fields for database query
    public static final String FIELD_ID = "_id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_TIMESTAMP = "timestamp";
    public static final String FIELD_DURATION = "duration";
    public static final String FIELD_FORMAT = "format";
    public static final String FIELD_CHANNELS = "channels";
    public static final String FIELD_PROVIDER = "provider";
    public static final String FIELD_URI = "uri";
    public static final String FIELD_PROVIDER_ID = "provider_id";

    @Id
    @GeneratedValue
    @Column(name=FIELD_ID)
    private Long mId;

    @Column(name=FIELD_NAME)
    private String mName;

    @Column(name=FIELD_TIMESTAMP)
    private long mTimeStamp;

    @Column(name=FIELD_DURATION)
    private long mDuration;

    @Column(name=FIELD_FORMAT)
    private AudioFormat mFormat;

    @Column(name=FIELD_CHANNELS)
    private short mChannels;

    @Column(name=FIELD_PROVIDER)
    private ProviderType mProviderType;

    // Has no public setter; only setUri writes it, when setName or setProviderType runs.
    @Column(name=FIELD_URI)
    private String mUri;

    @Column(name=FIELD_PROVIDER_ID)
    private String mProviderId;

    public Entry(){}

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    // Cuts the name at the extension dot: "dir/rec.wav" gives "dir/rec", while "a.b/rec" has no
    // extension after its last separator and comes back whole.
    public String getSimpleName() {
        if (mName == null) {
            return null;
        }
        int index = indexOfExtension(mName);
        if (index == -1) {
            return mName;
        } else {
            return mName.substring(0, index);
        }
    }

    public void setName(String name) {
        mName = name;
        setUri();
    }

    public long getTimestamp() {
        return mTimeStamp;
    }

    public void setTimestamp(long timestamp) {
        mTimeStamp = timestamp;
    }

    public long getDuration() {
        return mDuration;
    }

    // mDuration / MILLISECOND is long division, so the fraction is dropped before Math.round sees
    // it; 2999 ms gives 2.
    public int getDurationInSeconds() {
        return Math.round(mDuration / MILLISECOND);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public AudioFormat getFormat() {
        return mFormat;
    }

    public void setFormat(AudioFormat format) {
        mFormat = format;
    }

    public short getChannels() {
        return mChannels;
    }

    public void setChannels(short channels) {
        mChannels = channels;
    }

    public ProviderType getProviderType() {
        return mProviderType;
    }

    public void setProviderType(ProviderType providerType) {
        mProviderType = providerType;
        setUri();
    }

    private void setUri() {
        mUri = new StringBuilder()
                .append(mProviderType != null ? mProviderType.name() : null)
                .append("://").append(mName).toString();
    }

    public String getUri() {
        return mUri;
    }

    public String getProviderId() {
        return mProviderId;
    }

    public void setProviderId(String providerId) {
        mProviderId = providerId;
    }

    // Once either setter has run, mUri is non-null and the hash follows the same uri that equals
    // uses; the name-plus-id fallback covers entries built with neither setter.
    @Override
    public int hashCode() {
        if (mUri != null) {
            return mUri.hashCode();
        }
        return (getName() + getId()).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Entry)) {
            return false;
        }

        // Only the uri is compared, so id, timestamp and duration are ignored, and
        // TextUtils.equals treats two null uris as equal.
        Entry object = (Entry) obj;
        return TextUtils.equals(getUri(), object.getUri());
    }

    public String toJsonString() {
        Gson gson = new Gson();
        String jsonString = gson.toJson(this);

        return jsonString;

    }

    // mId is not copied, so the copy has a null id; setName and then setProviderType rebuild its
    // uri to match the source.
    public Entry copy() {
        Entry entry = new Entry();
        entry.setChannels(mChannels);
        entry.setDuration(mDuration);
        entry.setFormat(mFormat);
        entry.setName(mName);
        entry.setProviderType(mProviderType);
        entry.setTimestamp(mTimeStamp);
        entry.setProviderId(mProviderId);

        return entry;
    }

    // Returns the text after the extension dot, so "rec.wav" gives "wav"; with no extension the
    // whole name comes back, so "rec" gives "rec".
    public String getExtension() {
        if (mName == null) {
            return null;
        }
        int index = indexOfExtension(mName);

        if (index == -1) {
            return mName;
        } else {
            return mName.substring(index + 1, mName.length());
        }
    }

    // The last dot counts only if no separator comes after it: in "a.b/c" the dot is at 1 and the
    // separator at 3, so the result is -1.
    private int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
        int lastSeparator = indexOfLastSeparator(filename);
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    // Taking the larger index handles names that mix '/' and '\\'; the result is -1 when neither
    // occurs.
    private int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
        int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    @Override
    public ParcelableCreator<? extends Entry> getCreator() {
        return CREATOR;
    }
}
