/*
 * Extends the root loader's snapshot of player status and entry with the entry's unfinished
 * operation and the current player type, and reloads on changes to either the operation or the
 * player content URI. The operation is read from the first row the operation model returns for the
 * entry's URI. The cursor is closed whether or not reading succeeds.
 */
package com.velnenor.androidapp.audiorecorder.activity.player;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;

/**
 * Class for loading the MediaPlayer information.
 */
public class PlayerLoader extends PlayerRootLoader {

    /**
     * Initiates the data loader for the Player.
     *
     * @param context for loading resources.
     */
    public PlayerLoader(Context context) {
        super(context);
    }

    @Override
    protected PlayerData loadData() {
        // The base load supplies status and entry; the operation lookup below depends on that
        // entry.
        PlayerData data = super.loadData();
        if (data.entry != null) {
            Cursor cursor = null;
            try {
                cursor = AuReApp.getModel().getOperationModel().getOperations(data.entry.getUri());
                // An empty cursor makes moveToFirst return false, leaving data.operation null;
                // only the first row is ever read.
                if (cursor != null && cursor.moveToFirst()) {
                    Operation operation =
                            AuReApp.getModel().getOperationModel().fromCursor(cursor);
                    // Finished operations are dropped, so a non-null data.operation always means
                    // work still pending on the entry.
                    if (operation != null && !operation.isFinished()) {
                        data.operation = operation;
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if fromCursor throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Read for every load, including when no entry is loaded, since the adapter checks it
        // before anything else.
        data.playerType = AuReApp.getModel().getPlayerModel().getPlayerInfo().getPlayerType();

        return data;
    }

    @Override
    protected void registerContentObserver(PlayerData data, ContentObserver observer) {
        super.registerContentObserver(data, observer);
        Context ctx = getContext().getApplicationContext();
        ContentResolver resolver = ctx.getContentResolver();

        Uri operationUri = AuReApp.getModel().getOperationModel().getUri();
        // Passing false for notifyForDescendants means only changes notified on exactly this URI
        // trigger a reload.
        resolver.registerContentObserver(operationUri, false, observer);

        Uri playerUri = AuReApp.getModel().getPlayerModel().getUri();
        resolver.registerContentObserver(playerUri, false, observer);
    }

}
