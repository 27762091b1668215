/*
 * Builds and publishes a share chooser for a list of recorded entries. execute asks each entry's
 * provider for a URI and wraps the URIs in a single or multiple audio share intent. That intent
 * goes inside a chooser, which is posted on the EventBus for the UI to start. Multiple selection
 * is turned off only after the event is posted, and any ProviderException makes the command return
 * false without posting anything.
 */
package com.velnenor.androidapp.audiorecorder.provider.request;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.event.OnShareIntentEvent;
import com.velnenor.androidapp.audiorecorder.provider.ProviderManager;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;
import com.velnenor.androidapp.common.command.AsyncCommand;
import com.velnenor.androidapp.common.share.ShareIntentHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Command to share files
 * It will throw an event OnShareIntentEvent to start an activity
 * that will force user to choose an app to share the entry list
 */
public class ShareFile extends AsyncCommand {

    /**
     * Wildcard audio type passed to every share intent, whether for one file or many.
     */
    public final static String AUDIO_MIME_TYPE = "audio/*";

    private final List<Entry> mEntries;

    /**
     * Creates a instance of ShareFile
     *
     * @param context the context of the application
     * @param files   the files to share
     */
    public ShareFile(Context context, List<Entry> files) {
        // The application context is kept instead of the caller's, so the command does not hold on
        // to an activity.
        super(context.getApplicationContext(), null);
        mEntries = files;
    }

    @Override
    protected boolean execute() {
        // Names the running thread after the command class, "ShareFile".
        Thread.currentThread().setName(this.getClass().getSimpleName());
        boolean result;
        try {
            CharSequence dialogTitle =
                    getContext().getText(R.string.AURE_DIALOG_TITLE_SHARE);
            ArrayList<Uri> uris = getUriList();
            Intent shareIntent = getShareIntent(uris);
            Intent chooserIntent = Intent.createChooser(shareIntent, dialogTitle);
            // NO_HISTORY keeps the chooser activity out of the back stack once the user leaves it.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            EventBus.getDefault().post(new OnShareIntentEvent(chooserIntent));
            AuReApp.getModel().getSelectionModel().setMultipleSelection(false);
            result = true;
        } catch (ProviderException e) {
            result = false;
        }
        return result;
    }

    private ArrayList<Uri> getUriList() throws ProviderException {
        ArrayList<Uri> uris = new ArrayList<>();
        ProviderManager providerManager = AuReApp.getProviderManager();

        // One failing entry aborts the whole list with its ProviderException, so nothing is
        // shared.
        for (Entry entry : mEntries) {
            Uri uri =
                    providerManager.getProvider(entry.getProviderType()).getProviderInterface()
                            .getUri(entry);
            uris.add(uri);
        }
        return uris;
    }

    private Intent getShareIntent(ArrayList<Uri> uris) throws ProviderException {
        Intent shareIntent = null;
        int listSize = uris.size();

        // An empty entry list arrives as an empty URI list and fails here, so execute returns
        // false.
        if (listSize == 0) {
            throw new ProviderException("The uri list must contain at least 1 item");
        } else if (listSize == 1) {
            Uri uri = uris.get(0);
            if (uri != null) {
                shareIntent = ShareIntentHelper.shareMedia(uri, AUDIO_MIME_TYPE);
            } else {
                throw new ProviderException("Invalid uri");
            }
        } else {
            // Two or more URIs are shared together as one multiple-item intent.
            shareIntent = ShareIntentHelper.shareMedia(uris, AUDIO_MIME_TYPE);
        }
        return shareIntent;
    }
}
