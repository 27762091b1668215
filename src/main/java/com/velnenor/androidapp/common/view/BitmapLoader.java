/*
 * Loads bitmaps into ImageViews through a CommandHandler, showing cache hits at once and posting
 * loaded results back to the thread that built the loader. Each view's ViewHolder keeps its
 * pending command and a ContentObserver, so a new request for the same view cancels the older one,
 * and a change on the Uri reloads it. loadImage does nothing until onResume has run. onPause
 * cancels all pending commands, unregisters every observer and empties the cache.
 */
package com.velnenor.androidapp.common.view;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.velnenor.androidapp.common.command.Command;
import com.velnenor.androidapp.common.command.CommandHandler;

import java.util.ArrayList;
import java.util.List;

public class BitmapLoader {

    protected final Context mContext;
    private final Handler mHandler;
    private final BitmapCache mCache;
    /**
     * Views that currently have an observer registered. onPause walks this list to cancel their
     * commands and remove their observers.
     */
    private final List<ImageView> mViewList;
    /**
     * Null between onPause and onResume; loadImage and isCanceled both treat null as not running.
     */
    private CommandHandler mCommandHandler;
    private boolean mIsFling;

    public BitmapLoader(Context context) {
        mContext = context.getApplicationContext();
        mCache = new BitmapCache();
        mViewList = new ArrayList<ImageView>();
        // Bound to the constructing thread's looper, so results and observer callbacks arrive on
        // that thread, which must be the UI thread for setImageBitmap.
        mHandler = new Handler(Looper.myLooper());
    }

    public void onResume() {
        if (mCommandHandler == null) {
            mCommandHandler = new CommandHandler(mContext, "BitmapLoader");
        }
    }

    public void onPause() {
        // Views are cleaned before the handler is released, because cleanViews cancels through
        // mCommandHandler.
        cleanViews();
        mCommandHandler.release();
        mCommandHandler = null;
        mCache.evictAll();
    }

    public void setFling(boolean fling) {
        mIsFling = fling;
    }

    public boolean isFling() {
        return mIsFling;
    }

    public void loadImage(ImageView imageView, Loader request) {
        if (mCommandHandler == null) {
            /* 不正なタイミングで非同期処理が実行された場合は処理しない */
            return;
        }
        // Cancels and drops any command still pending from an earlier request for this view.
        setCommand(imageView, null);
        setObserver(imageView, request);
        Uri uri = request.getUri();
        if (uri != null) {
            Bitmap bitmap = mCache.getBitmap(uri);
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
                mCache.addBitmap(uri, bitmap);
            } else {
                // Clears the old image so the view stays empty while the load runs.
                imageView.setImageBitmap(null);
                LoadBitmapCommand cmd = new LoadBitmapCommand(imageView, request);
                if (mIsFling) {
                    // While flinging, loads start after a delay of 600 given to the
                    // CommandHandler, so that a command for a view that is quickly reused can be
                    // cancelled before it runs.
                    mCommandHandler.start(cmd, 600L);
                } else {
                    mCommandHandler.start(cmd);
                }
                // Stored after starting, so the next request for this view can cancel it.
                setCommand(imageView, cmd);
            }
        } else {
            imageView.setImageBitmap(null);
        }
    }

    private void setCommand(ImageView view, Command cmd) {
        Command prevCmd = (Command)ViewHolder.get(view, LoadBitmapCommand.class.getName());
        if (prevCmd != null) {
            mCommandHandler.cancel(prevCmd);
        }
        ViewHolder.set(view, LoadBitmapCommand.class.getName(), cmd);
    }

    private void setObserver(ImageView imageView, Loader request) {
        ContentObserver prevObserver = (ContentObserver)ViewHolder.get(imageView,
                ContentObserver.class.getName());
        if (prevObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(prevObserver);
            ViewHolder.set(imageView, ContentObserver.class.getName(), null);
        }
        // Removed before it may be added again, so the list holds each view at most once.
        mViewList.remove(imageView);
        if (request != null) {
            Uri uri = request.getUri();
            if (uri != null) {
                ContentObserver observer = new BitmapContentObserver(imageView, request);
                mContext.getContentResolver().registerContentObserver(
                        uri, true, observer);
                ViewHolder.set(imageView, ContentObserver.class.getName(), observer);
                mViewList.add(imageView);
            }
        }
    }

    private void cleanViews() {
        for (ImageView imageView : mViewList) {
            Command prevCmd = (Command)ViewHolder.get(imageView,
                    LoadBitmapCommand.class.getName());
            if (prevCmd != null) {
                mCommandHandler.cancel(prevCmd);
                ViewHolder.set(imageView, LoadBitmapCommand.class.getName(), null);
            }
            ContentObserver prevObserver = (ContentObserver)ViewHolder.get(imageView,
                    ContentObserver.class.getName());
            if (prevObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(prevObserver);
                ViewHolder.set(imageView, ContentObserver.class.getName(), null);
            }
        }
        mViewList.clear();
    }

    /**
     * execute loads the bitmap and then posts this command to mHandler, so run applies the result
     * on the loader's thread. Cancellation is a flag that is checked before the load, after it,
     * and again in run.
     */
    private class LoadBitmapCommand extends Command implements Runnable {

        private final ImageView mView;
        private final Loader mLoader;
        private Bitmap mBitmap;
        private boolean mCanceled;
        private boolean mDecoded;

        public LoadBitmapCommand(ImageView view, Loader loader) {
            mView = view;
            mLoader = loader;
        }

        @Override
        protected void execute(Context context) {
            if (isCanceled()) {
                return;
            }
            Uri uri = mLoader.getUri();
            // The cache is checked again because another command may have filled it since
            // loadImage looked.
            mBitmap = mCache.getBitmap(uri);
            if (mBitmap == null || mBitmap.isRecycled()) {
                mBitmap = mLoader.loadBitmap();
                // mDecoded marks a bitmap this command made itself. Only such a bitmap is recycled
                // on cancel, never one taken from the cache.
                mDecoded = true;
            }
            if (isCanceled()) {
                recycle();
                return;
            }
            if (mBitmap == null) {
                mLoader.downloadBitmap();
            }
            // Posted even when the bitmap is null, so run still clears this command from the view.
            mHandler.post(this);
        }

        @Override
        protected void cancel() {
            mCanceled = true;
        }

        @Override
        public void run() {
            if (isCanceled()) {
                recycle();
            } else {
                setCommand(mView, null);
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mView.setImageBitmap(mBitmap);
                    // The bitmap now belongs to the cache, so mBitmap is dropped and a later
                    // recycle cannot free it.
                    mCache.addBitmap(mLoader.getUri(), mBitmap);
                    /* キャッシュに残すBitmapなのでrecycleしない */
                    mBitmap = null;
                }
            }
        }

        private void recycle() {
            if (mBitmap != null) {
                if (mDecoded) {
                    mBitmap.recycle();
                }
                mBitmap = null;
            }
        }

        private boolean isCanceled() {
            // A released handler counts as cancellation, so work that finishes after onPause is
            // dropped.
            return mCanceled || mCommandHandler == null;
        }
    }

    /**
     * getUri is the key for the cache and the observer. loadBitmap returns a bitmap or null.
     * downloadBitmap is called when loadBitmap gives null.
     */
    public interface Loader {
        public void downloadBitmap();

        public Uri getUri();

        public Bitmap loadBitmap();
    }

    private class BitmapContentObserver extends ContentObserver {
        private final ImageView mView;
        private final Loader mLoader;

        public BitmapContentObserver(ImageView imageView, Loader loader) {
            // Passing mHandler delivers onChange on the loader's thread.
            super(mHandler);
            mView = imageView;
            mLoader = loader;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Reruns the whole request, which cancels any pending load and swaps this observer for
            // a new one.
            loadImage(mView, mLoader);
        }
    }

}
