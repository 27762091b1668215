/*
 * Stand-in for com.google.android.gms.iid.InstanceID of play-services-iid, which is not served
 * here and whose real one only works through the Play services app. The instance is identified by
 * a random UUID made once per process; a token is derived from that id and the entity and scope
 * it is asked for, so the same request in the same process gives the same token.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The identity of this app instance, and tokens that let a server address it.
 */
public class InstanceID {

    private static InstanceID sInstance;

    /**
     * Unlike the library, which keeps the instance id in app storage across restarts, this stub
     * draws a new id in each process. Tokens therefore change after a restart.
     */
    private final String mId = UUID.randomUUID().toString();

    private InstanceID() {
    }

    /**
     * @param context a context.
     * @return the instance id of this app.
     */
    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID();
        }
        return sInstance;
    }

    /**
     * Gets a token that lets the given entity reach this app instance.
     *
     * @param authorizedEntity the sender id of the entity.
     * @param scope the scope of the token, may be null.
     * @return the token: the instance id, ":", and a UUID made from the instance id, entity and
     *         scope.
     * @throws IOException when no entity is given.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String source = mId + "|" + authorizedEntity + "|" + (scope != null ? scope : "");
        return mId + ":" + UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8));
    }
}
