package com.velnenor.androidapp.common.view;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value store attached to a View through its tag, keyed by strings such as class names.
 */
public class ViewHolder {

    private final Map<String, Object> mHolderMap = new HashMap<String, Object>();

    /**
     * Puts a value to this holder.
     *
     * @param key The key to identify value.
     * @param value The value.
     */
    private void put(String key, Object value) {
        mHolderMap.put(key, value);
    }

    /**
     * Returns a value from this holder.
     *
     * @param key The key of value to get.
     */
    private Object get(String key) {
        return mHolderMap.get(key);
    }

    /**
     * Returns a value from this holder of the given View.
     *
     * @param view The view to get ViewHolder.
     * @param key The key of value to get.
     * @return The value in this holder.
     */
    public static <T> T get(View view, String key) {
        // Unchecked cast; a caller asking for the wrong type fails only where the result is used.
        return (T) getViewHolder(view).get(key);
    }

    /**
     * Sets a value to this holder of the given View.
     *
     * @param view The view to get ViewHolder.
     * @param key The key to identify the value.
     * @param value The value.
     */
    public static void set(View view, String key, Object value) {
        getViewHolder(view).put(key, value);
    }

    protected static ViewHolder getViewHolder(View view) {
        // Takes over the view's tag; a tag that is not a ViewHolder causes a ClassCastException
        // here.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            view.setTag(holder);
        }
        return holder;
    }
}
