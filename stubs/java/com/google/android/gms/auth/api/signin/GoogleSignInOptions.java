/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions of play-services-auth,
 * whose real sign-in only works through the Play services app (not present here): what a
 * sign-in asks for. The local sign-in records the options; it always gives the account's email
 * and its local id token (see GoogleSignInAccount).
 */
package com.google.android.gms.auth.api.signin;

/**
 * Options of a Google sign-in, made with a {@link Builder}.
 */
public class GoogleSignInOptions {

    /** The default sign-in: the user's id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    private final String mServerClientId;

    private final boolean mEmailRequested;

    private GoogleSignInOptions(String serverClientId, boolean emailRequested) {
        mServerClientId = serverClientId;
        mEmailRequested = emailRequested;
    }

    @Override
    public String toString() {
        return "GoogleSignInOptions{serverClientId=" + mServerClientId
                + ", emailRequested=" + mEmailRequested + "}";
    }

    /**
     * Builds {@link GoogleSignInOptions}.
     */
    public static final class Builder {

        private String mServerClientId;

        private boolean mEmailRequested;

        /**
         * @param options the options to start from.
         */
        public Builder(GoogleSignInOptions options) {
            mServerClientId = options.mServerClientId;
            mEmailRequested = options.mEmailRequested;
        }

        /**
         * Asks for an id token meant for the given backend.
         *
         * @param serverClientId the client id of the backend.
         * @return this builder.
         */
        public Builder requestIdToken(String serverClientId) {
            // Unlike the library, which rejects an empty server client id, this stub keeps any
            // value, null included.
            mServerClientId = serverClientId;
            return this;
        }

        /**
         * Asks for the user's email.
         *
         * @return this builder.
         */
        public Builder requestEmail() {
            mEmailRequested = true;
            return this;
        }

        /**
         * @return the options.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mServerClientId, mEmailRequested);
        }
    }
}
