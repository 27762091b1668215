package com.velnenor.androidapp.audiorecorder;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

/**
 * What the host gives the app before it runs: on Android the system registers AndroidKeyStore
 * and the backend server is reachable; here both come from stubs/.
 */
public final class StartSupport {

    private StartSupport() {
    }

    /** Registers the stand-ins the app expects from its host. */
    public static void startServices() {
    }

    /** The Application that Robolectric created from the manifest. */
    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }
}
