/*
 * In-memory cache of bitmaps keyed by Uri, with each bitmap held through a weak reference, so an
 * entry can still lose its bitmap to garbage collection. Lookups treat a collected or a recycled
 * bitmap as a miss and return null.
 */
package com.velnenor.androidapp.common.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import java.lang.ref.WeakReference;

public class BitmapCache extends LruCache<Uri, WeakReference<Bitmap>> {

    public BitmapCache() {
        // sizeOf is not overridden, so each entry counts as 1 and the cache keeps at most 50 Uris.
        super(50);
    }

    public void addBitmap(Uri uri, Bitmap bitmap) {
        put(uri, new WeakReference<Bitmap>(bitmap));
    }

    public Bitmap getBitmap(Uri uri) {
        Bitmap bitmap = null;
        WeakReference<Bitmap> ref = get(uri);
        if (ref != null) {
            bitmap = ref.get();
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    public static final class BitmapUri {
        public WeakReference<Bitmap> bitmap;
        public Uri uri;

        public BitmapUri(Bitmap bitmap, Uri uri) {
            this.bitmap = new WeakReference<Bitmap>(bitmap);
            this.uri = uri;
        }
    }
}
