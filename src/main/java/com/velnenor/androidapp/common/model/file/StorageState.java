/*
 * The three states a storage area can be in: available, unavailable or pending.
 */
package com.velnenor.androidapp.common.model.file;

public enum StorageState {
    AVAILABLE,
    UNAVAILABLE,
    PENDING
}
