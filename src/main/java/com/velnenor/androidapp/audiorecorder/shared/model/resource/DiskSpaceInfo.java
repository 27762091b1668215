/*
 * Immutable holder: the three byte counts are fixed in the constructor and read back through
 * getters, and the only logic is hasFreeSpace, which compares the free space with a size given by
 * the caller. Nothing here checks that the reserve lies below the low level or that the values are
 * positive, so the caller decides how the thresholds relate to the free space and to each other.
 */
package com.velnenor.androidapp.audiorecorder.shared.model.resource;

/**
 * Free space of a storage together with its two thresholds: the reserve below which nothing more
 * is written, and the level at which the user is warned that space runs low. All sizes are in
 * bytes; a free space of -1 means the storage could not be reached.
 */
public class DiskSpaceInfo {

    private final long mMinFreeSpace;
    private final long mOnLowFreeSpace;
    private final long mFreeSpace;

    /**
     * Creates the disk space information.
     *
     * @param minFreeSpace   the reserve that must stay free, in bytes.
     * @param onLowFreeSpace the free space at which space counts as low, in bytes.
     * @param freeSpace      the free space, in bytes.
     */
    public DiskSpaceInfo(long minFreeSpace, long onLowFreeSpace, long freeSpace) {
        mMinFreeSpace = minFreeSpace;
        mOnLowFreeSpace = onLowFreeSpace;
        mFreeSpace = freeSpace;
    }

    /**
     * Gets the reserve that must stay free.
     *
     * @return the minimum free space in bytes.
     */
    public long getMinFreeSpace() {
        return mMinFreeSpace;
    }

    /**
     * Gets the free space at which space counts as low.
     *
     * @return the low free space level in bytes.
     */
    public long getOnLowFreeSpace() {
        return mOnLowFreeSpace;
    }

    /**
     * Gets the free space.
     *
     * @return the free space in bytes, or -1 if unknown.
     */
    public long getFreeSpace() {
        return mFreeSpace;
    }

    /**
     * Tells whether the free space is larger than the given size; the reserve is not taken into
     * account.
     *
     * @param size the size in bytes.
     * @return true if more than size bytes are free.
     */
    public boolean hasFreeSpace(long size) {
        // Strictly greater: with 1000 bytes free, hasFreeSpace(1000) is false and
        // hasFreeSpace(999) is true. An unknown space of -1 is never greater than a size of 0 or
        // more, so it reads as no free space.
        return mFreeSpace > size;
    }
}
