/*
 * Models URI grants as a set of "uid uri" strings. deliver adds one when the result's flag and its
 * provider allow it, and the Grants shadow of ContextImpl answers checkUriPermission from the same
 * set, ignoring pid and modeFlags. The set lives in the shadow of the application's base context,
 * so deliver must run before the read it is meant to permit.
 */
package com.velnenor.androidapp.audiorecorder.activity.picker;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * The system's URI grants, which a device has and Robolectric lacks (it grants every URI to every
 * app). As Android does when a result reaches the calling app, {@link #deliver} grants the caller
 * the result's URI if the result asks for it with FLAG_GRANT_READ_URI_PERMISSION and the URI's
 * provider lets its URIs be granted; a provider not exported to the caller then serves it only
 * what it was granted. Tests list {@link Grants} in their config.
 */
public final class HostUriGrants {

    private HostUriGrants() {
    }

    /** Hands an activity's result to the calling app with the given uid. */
    public static void deliver(Application app, Intent result, int callerUid) {
        Uri uri = result.getData();
        ProviderInfo provider =
                app.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        // The grant needs all three conditions. A provider that the package manager cannot
        // resolve, or one without grantUriPermissions, gets no grant even when the flag is set.
        if ((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0
                && provider != null && provider.grantUriPermissions) {
            ((Grants) Shadow.extract(app.getBaseContext())).mGranted.add(callerUid + " " + uri);
        }
    }

    /** ContextImpl: a URI is granted to a uid only once it was delivered to it. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Grants extends ShadowContextImpl {
        /**
         * Keys are the uid, a space and the URI's string form, built the same way in deliver and
         * in the check. Nothing is ever removed, so once delivered a URI stays granted to that
         * uid.
         */
        private final Set<String> mGranted = new HashSet<>();

        @Implementation
        protected int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
            return mGranted.contains(uid + " " + uri) ? PackageManager.PERMISSION_GRANTED
                    : PackageManager.PERMISSION_DENIED;
        }
    }
}
