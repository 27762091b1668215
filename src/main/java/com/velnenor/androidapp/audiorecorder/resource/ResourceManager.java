/*
 * Gives access to the context's strings, drawables and dimensions, and formats strings with
 * MessageFormat.
 */
package com.velnenor.androidapp.audiorecorder.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import java.text.MessageFormat;

public class ResourceManager {

    private final Context mContext;

    public ResourceManager(Context context) {
        mContext = context;
    }

    public String getString(@StringRes int id, Object... params) {
        String base = mContext.getString(id);
        // MessageFormat treats single quotes as escapes, so a resource It''s {0} with "x" yields
        // It's x, and this quote handling applies even when no params are passed.
        return MessageFormat.format(base, params);
    }

    public Drawable getDrawable(@DrawableRes int id) {
        return mContext.getResources().getDrawable(id);
    }

    public float getDimension(@DimenRes int id) {
        return mContext.getResources().getDimension(id);
    }
}
