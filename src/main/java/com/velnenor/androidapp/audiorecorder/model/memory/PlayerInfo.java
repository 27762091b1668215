/*
 * Describes the state of one player: its status (STOPPED by default), the loaded Entry and its
 * PlayerType. These are mapped to columns through annotations and made parcelable through CREATOR.
 * The id is fixed at 0 for every instance. Equality and hashing look only at player type, status
 * and the entry's URI, so two infos holding different Entry objects with the same URI are equal.
 */
package com.velnenor.androidapp.audiorecorder.model.memory;

import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.model.resource.PlayerType;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;
import com.velnenor.androidapp.common.model.hibernate.Entity;
import com.velnenor.androidapp.common.model.hibernate.ParcelableCreator;
import com.velnenor.androidapp.common.model.hibernate.annotations.Column;
import com.velnenor.androidapp.common.model.hibernate.annotations.Id;
import com.velnenor.androidapp.common.model.hibernate.annotations.UniqueConstraint;

/**
 * Declares the status column unique, so no two stored rows may share a status.
 */
@UniqueConstraint(columnNames = {PlayerInfo.FIELD_STATUS})
public class PlayerInfo extends Entity {

    public static final String FIELD_STATUS = "status";

    public static final String FIELD_ENTRY = "entry";

    public static final String FIELD_ID = "_id";

    public static final String FIELD_PLAYER_TYPE = "player_type";

    public static final ParcelableCreator<PlayerInfo> CREATOR = new ParcelableCreator<>(PlayerInfo.class);

    @Column(name = FIELD_STATUS)
    private PlayerStatus mStatus = PlayerStatus.STOPPED;

    @Column(name = FIELD_ENTRY)
    private Entry mEntry = null;

    @Column(name = FIELD_ID)
    @Id
    private final Long mId = 0L;

    @Column(name = FIELD_PLAYER_TYPE)
    private PlayerType mPlayerType = null;

    public Long getId() {
        return mId;
    }

    public PlayerStatus getStatus() {
        return mStatus;
    }

    public void setStatus(PlayerStatus status) {
        mStatus = status;
    }

    public Entry getEntry() {
        return mEntry;
    }

    public void setEntry(Entry entry) {
        mEntry = entry;
    }

    public PlayerType getPlayerType() {
        return mPlayerType;
    }

    public void setPlayerType(PlayerType playerType) {
        mPlayerType = playerType;
    }

    @Override
    public ParcelableCreator<PlayerInfo> getCreator() {
        return CREATOR;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof PlayerInfo)) {
            return false;
        }
        final PlayerInfo other = (PlayerInfo) o;

        // The enums are compared by identity below, and null on both sides counts as a match.
        final PlayerType myPlayerType = getPlayerType();
        final PlayerType otherPlayerType = other.getPlayerType();
        final PlayerStatus myStatus = getStatus();
        final PlayerStatus otherStatus = other.getStatus();
        final Entry entry = getEntry();
        // A missing entry yields a null URI; TextUtils.equals treats two nulls as equal, so two
        // infos with no entry match when their type and status do.
        final String uri = (entry != null) ? entry.getUri() : null;
        final Entry fromEntry = other.getEntry();
        final String fromUri =
                (fromEntry != null) ? fromEntry.getUri() : null;

        if (myPlayerType != otherPlayerType || myStatus != otherStatus
                || !TextUtils.equals(uri, fromUri)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same three values that equals compares, with null adding 0, so equal infos
        // hash alike. With all three null: 17, then 527, then 16337, then 506447.
        final int prime = 31;
        int result = 17;
        result =
                prime * result
                        + ((mPlayerType != null) ? mPlayerType.hashCode() : 0);
        result = prime * result
                + ((mStatus != null) ? mStatus.hashCode() : 0);
        result =
                prime * result
                        + ((mEntry != null && mEntry.getUri() != null) ? mEntry.getUri().hashCode()
                        : 0);
        return result;
    }
}
