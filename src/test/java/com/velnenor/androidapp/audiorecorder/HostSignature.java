package com.velnenor.androidapp.audiorecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

/**
 * The signing certificate that Android gives every installed app and Robolectric's package
 * manager leaves out of the app's own package. The app reads it (as GET_SIGNATURES) for the
 * backend's Api-key; the local backend only checks that the key is there.
 */
public final class HostSignature {

    private HostSignature() {
    }

    /** Gives the app's own package a signing certificate (fixed bytes; only their hash is used). */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("3082010a0282010100c0ffee")};
    }
}
