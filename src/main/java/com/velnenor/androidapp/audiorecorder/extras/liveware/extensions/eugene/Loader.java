/*
 * Base for a loader that reloads its data whenever observed content changes. initLoader
 * unregisters the observer and starts an AsyncCommand, which calls loadInBackground and passes the
 * result to onLoadFinish. It then registers again through the subclass, and onChange calls
 * initLoader. destroyLoader unregisters and quits the looper.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.androidapp.common.command.AsyncCommand;

public abstract class Loader<T> extends ContentObserver {
    private final Context mContext;
    private Looper mLooper;

    private class LoaderCommand extends AsyncCommand {
        private T mData;

        public LoaderCommand(Context context) {
            super(context, null /* callback */);
        }

        @Override
        protected boolean execute() {
            mData = loadInBackground();
            return true;
        }

        @Override
        protected void onPostExecute(boolean success) {
            super.onPostExecute(success);

            onLoadFinish(mData);
        }
    }

    public Loader(Looper looper, Context context) {
        // ContentObserver delivers onChange through this handler on the given looper.
        super(new Handler(looper));

        mContext = context;
        mLooper = looper;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        initLoader();
    }

    public void initLoader() {
        // Unregistering first means each reload leaves only the registrations made by
        // registerContentObserver below.
        unregisterContentObserver();

        new LoaderCommand(mContext).start();

        registerContentObserver(this);
    }

    public void destroyLoader() {
        unregisterContentObserver();

        // mLooper is cleared after quitting, so a second destroyLoader only unregisters.
        if (mLooper != null) {
            mLooper.quit();
            mLooper = null;
        }
    }

    public void unregisterContentObserver() {
        mContext.getContentResolver().unregisterContentObserver(this);
    }

    public abstract T loadInBackground();

    public abstract void registerContentObserver(ContentObserver observer);

    public abstract void onLoadFinish(T data);
}
