/*
 * Exposes a permission name under this app's package as a compile-time string constant.
 */
package com.velnenor.androidapp.audiorecorder;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.velnenor.androidapp.audiorecorder.permission.C2D_MESSAGE";
    }
}
