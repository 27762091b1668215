/*
 * Names date buckets, each with a string key and a label resource id; toString() returns the key,
 * and fromString uses a static map to turn a key back into its bucket.
 */
package com.velnenor.androidapp.audiorecorder.activity.resources;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.R;

import java.util.HashMap;
import java.util.Map;

public enum Timeline {

    TODAY("-1", R.string.AURE_TIMELINE_TODAY),
    YESTERDAY("-2", R.string.AURE_TIMELINE_YESTERDAY),
    THIS_WEEK("-3", R.string.AURE_TIMELINE_THIS_WEEK),
    LAST_WEEK("-4", R.string.AURE_TIMELINE_LAST_WEEK),
    THIS_MONTH("-5", R.string.AURE_TIMELINE_THIS_MONTH),
    LAST_MONTH("-6", R.string.AURE_TIMELINE_LAST_MONTH),
    THIS_YEAR("-7", R.string.AURE_TIMELINE_THIS_YEAR),
    NO_DATE("-8", R.string.AURE_TIMELINE_NO_DATE);

    /**
     * Filled by the static block after all constants exist; keys must stay unique, or a later
     * constant replaces an earlier one in the map.
     */
    private final static Map<String, Timeline> STRING_TO_TIMELINE = new HashMap<>();

    static {
        for (Timeline timeline : values()) {
            STRING_TO_TIMELINE.put(timeline.toString(), timeline);
        }
    }

    private final String key;
    private final int resourceId;

    Timeline(String key, int resourceId) {
        this.key = key;
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return key;
    }

    public String toString(Context context) {
        return context.getString(resourceId);
    }

    /**
     * Returns null for any key not in the map, such as "-9", and for null.
     */
    public static Timeline fromString(String timeline) {
        return STRING_TO_TIMELINE.get(timeline);
    }
}
