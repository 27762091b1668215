/*
 * Builds the same recorder, player, entry and last-operation snapshot as the loader in
 * AuReControlManager, but on the DataLoader base.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import android.content.Context;
import android.database.ContentObserver;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.common.activity.loader.DataLoader;

public class AudioRecorderLoader extends DataLoader<RecorderDetails> {

    public AudioRecorderLoader(Context context) {
        super(context);
    }

    @Override
    protected RecorderDetails loadData() {
        RecorderDetails d = new RecorderDetails();
        // getEntry is called on recorderInfo, so the recorder model must supply non-null info.
        d.recorderInfo = AuReApp.getModel().getRecorderModel().getRecorderInfo();
        d.playerInfo = AuReApp.getModel().getPlayerModel().getPlayerInfo();
        d.entry = d.recorderInfo.getEntry();
        d.operation = AuReApp.getModel().getOperationModel().getLast();
        return d;
    }

    @Override
    protected void registerContentObserver(RecorderDetails data, ContentObserver observer) {
        // Only the recorder model URI is observed, so changes to the operation or player models
        // alone are not watched here.
        getContext().getContentResolver().registerContentObserver(
                AuReApp.getModel().getRecorderModel().getUri(), false, observer);
    }

    @Override
    public void release(RecorderDetails data) {
        // Nothing to release.
    }

}
