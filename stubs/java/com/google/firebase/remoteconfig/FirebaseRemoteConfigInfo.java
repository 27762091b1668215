/*
 * Stand-in for the Firebase Remote Config library (firebase-config), which is not served here:
 * the info object that FirebaseRemoteConfig.getInfo() returns, giving the settings in use.
 */
package com.google.firebase.remoteconfig;

/**
 * Information about the state of a {@link FirebaseRemoteConfig}.
 */
public class FirebaseRemoteConfigInfo {

    /**
     * No last fetch time or status here, unlike the library's info.
     */
    private final FirebaseRemoteConfigSettings mConfigSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        mConfigSettings = configSettings;
    }

    /**
     * @return the settings the remote config currently uses.
     */
    public FirebaseRemoteConfigSettings getConfigSettings() {
        return mConfigSettings;
    }
}
