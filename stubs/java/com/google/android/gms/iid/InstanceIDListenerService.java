/*
 * Stand-in for com.google.android.gms.iid.InstanceIDListenerService of play-services-iid, which
 * is not served here: the service told about instance id token refreshes. Tokens of the local
 * InstanceID never change within a process, so it receives nothing; it only is a Service.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the service that listens for instance id token refreshes.
 */
public class InstanceIDListenerService extends Service {

    /**
     * The library's onTokenRefresh hook is absent here, and binding gives null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
