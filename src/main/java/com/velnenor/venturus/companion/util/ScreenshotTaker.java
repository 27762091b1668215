/*
 * Captures a View into a bitmap and writes it as a JPEG under the given file name in the public
 * Pictures directory. AsyncTask runs onPreExecute on the UI thread, where the view is drawn, and
 * then doInBackground on a worker thread, which compresses, writes and recycles the bitmap.
 * mBitmap carries the image between these two steps. Write and close errors are logged rather than
 * thrown.
 */
package com.velnenor.venturus.companion.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotTaker extends AsyncTask<Void, Void, Void> {
    private final View mView;
    private final String mFileName;
    /**
     * Set in onPreExecute and read in doInBackground; AsyncTask guarantees that order.
     */
    private Bitmap mBitmap;

    public ScreenshotTaker(final String fileName, final View view) {
        mView = view;
        mFileName = fileName;
    }

    @Override
    protected void onPreExecute() {
        // This needs the view to have been laid out with a positive size; createBitmap throws
        // otherwise.
        mBitmap = loadBitmapFromView(mView);
    }

    @Override
    protected Void doInBackground(Void... unused) {

        saveFile(mBitmap);
        // Runs even when the write failed, because saveFile catches its IOException; the bitmap
        // cannot be used afterwards.
        mBitmap.recycle();
        return (null);
    }

    private void saveFile(Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            File f = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    mFileName);
            fos = new FileOutputStream(f);
            // Quality is on a 0 to 100 scale; the finally block flushes and closes the stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            LogUtils.d(ScreenshotTaker.class.getSimpleName(), "Error when saving bitmap: "
                    + e.getMessage());
        } finally {
            // fos stays null if opening the file threw, so there is nothing to close.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    LogUtils.d(ScreenshotTaker.class.getSimpleName(),
                            "Error when closing bitmap file: " + e.getMessage());
                }
            }
        }

    }

    public Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The view is laid out again at its current bounds before drawing; the bitmap matches its
        // width and height.
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }

}
