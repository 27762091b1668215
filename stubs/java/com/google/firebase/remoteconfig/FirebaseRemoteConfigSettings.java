/*
 * Stand-in for the Firebase Remote Config library (firebase-config), which is not served here:
 * the settings object of the local FirebaseRemoteConfig replacement, holding the developer mode
 * flag that the app sets and reads back.
 */
package com.google.firebase.remoteconfig;

/**
 * Settings of a {@link FirebaseRemoteConfig}, made with its {@link Builder}.
 */
public class FirebaseRemoteConfigSettings {

    private final boolean mDeveloperModeEnabled;

    private FirebaseRemoteConfigSettings(Builder builder) {
        mDeveloperModeEnabled = builder.mDeveloperModeEnabled;
    }

    /**
     * Whether developer mode is on. The app then asks for a fetch that ignores the cache.
     *
     * @return true when developer mode is enabled.
     */
    public boolean isDeveloperModeEnabled() {
        return mDeveloperModeEnabled;
    }

    /**
     * Builds {@link FirebaseRemoteConfigSettings}; developer mode is off unless set.
     */
    public static class Builder {

        private boolean mDeveloperModeEnabled;

        /**
         * Turns developer mode on or off.
         *
         * @param enabled true for developer mode.
         * @return this builder.
         */
        public Builder setDeveloperModeEnabled(boolean enabled) {
            mDeveloperModeEnabled = enabled;
            return this;
        }

        /**
         * @return the settings holding the values given to this builder.
         */
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
