/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient of play-services-base, which is
 * not served here (only -basement and -tasks are) and whose real one only works through the Play
 * services app. The local client always connects successfully; the "default account" it can clear
 * is the account kept by the local sign-in of the auth stand-in (the same preferences file,
 * see com.google.android.gms.auth.api.signin.LocalSignInApi).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.LocalSignInApi;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point to the Play services APIs that were added to it.
 */
public class GoogleApiClient {

    /**
     * Receives connection events; called on the main thread.
     */
    public interface ConnectionCallbacks {

        /**
         * Called when the client has connected.
         *
         * @param connectionHint extra data from the service, may be null.
         */
        void onConnected(Bundle connectionHint);

        /**
         * Called when the connection is suspended.
         *
         * @param cause the reason.
         */
        void onConnectionSuspended(int cause);
    }

    /**
     * Receives failed connection attempts; called on the main thread.
     */
    public interface OnConnectionFailedListener {

        /**
         * Called when connecting failed.
         *
         * @param result the reason.
         */
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;

    private final Map<Api<?>, Object> mApis;

    private final List<ConnectionCallbacks> mConnectionCallbacks;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = new HashMap<>(builder.mApis);
        mConnectionCallbacks = new ArrayList<>(builder.mConnectionCallbacks);
    }

    /**
     * @return the context the client was built with.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Connects and waits for the connection; the local service is always there.
     *
     * @return a successful connection result.
     */
    public ConnectionResult blockingConnect() {
        // Unlike the library, which refuses a blocking connect on the main thread, this stub
        // returns at once on any thread. The callbacks still run later on the main thread.
        setConnected();
        return ConnectionResult.RESULT_SUCCESS;
    }

    /**
     * Connects without waiting; the connection callbacks learn when it is done.
     */
    public void connect() {
        setConnected();
    }

    /**
     * Closes the connection.
     */
    public void disconnect() {
        mConnected = false;
    }

    /**
     * @return true when the client is connected.
     */
    public boolean isConnected() {
        return mConnected;
    }

    /**
     * @param api an API.
     * @return true when the client is connected and the API was added to it.
     */
    public boolean hasConnectedApi(Api<?> api) {
        return mConnected && mApis.containsKey(api);
    }

    /**
     * Forgets the default account, so that the next sign-in asks for an account again, and
     * reconnects.
     *
     * @return the result, which is ready at once.
     */
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        // Unlike the library, which requires a connected client for this call, this stub also
        // clears the account and reconnects when the client is not connected.
        mContext.getSharedPreferences(LocalSignInApi.PREFERENCES, Context.MODE_PRIVATE)
                .edit()
                .remove(LocalSignInApi.KEY_DEFAULT_ACCOUNT)
                .commit();
        disconnect();
        connect();
        return new PendingResult<Status>() {
            @Override
            public Status await() {
                return Status.RESULT_SUCCESS;
            }
        };
    }

    private void setConnected() {
        if (mConnected) {
            return;
        }
        mConnected = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    /**
     * Builds a {@link GoogleApiClient}.
     */
    public static class Builder {

        private final Context mContext;

        private final Map<Api<?>, Object> mApis = new HashMap<>();

        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();

        /**
         * @param context a context; its application context is kept.
         */
        public Builder(Context context) {
            mContext = context.getApplicationContext() != null
                    ? context.getApplicationContext()
                    : context;
        }

        /**
         * Adds an API with its options.
         *
         * @param api the API.
         * @param options its options.
         * @param <O> the options type of the API.
         * @return this builder.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        /**
         * @param callbacks receives connection events.
         * @return this builder.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        /**
         * The local client never fails to connect, so the listener is never called.
         *
         * @param listener receives failed connection attempts.
         * @return this builder.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * @return the client, not connected yet.
         */
        public GoogleApiClient build() {
            // Unlike the library, whose builder throws when no API was added, this stub also
            // builds a client with no APIs.
            return new GoogleApiClient(this);
        }
    }
}
