/*
 * Stand-in for the Firebase Remote Config library (firebase-config), which is not served here:
 * a small local remote config with no server. setDefaults(xml resource id) reads the
 * <defaultsMap><entry><key>..</key><value>..</value></entry>... resource of the app; a fetch
 * completes successfully and yields those same values (there is no server to give others),
 * activateFetched() makes the fetched values the active ones, and the getters read the active
 * value of a key, else its default.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's remote configuration: key/value pairs with defaults from an XML resource.
 */
public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    private static final String TAG_ENTRY = "entry";

    private static final String TAG_KEY = "key";

    private static final String TAG_VALUE = "value";

    private static FirebaseRemoteConfig sInstance;

    private FirebaseRemoteConfigSettings mConfigSettings =
            new FirebaseRemoteConfigSettings.Builder().build();

    /** Default values, from the XML resource given to setDefaults. */
    private final Map<String, String> mDefaults = new HashMap<>();

    /** XML resource id whose reading waits for the application to exist, or 0. */
    private int mPendingDefaultsResId;

    /** Values of the last fetch that are not activated yet, or null. */
    private Map<String, String> mFetched;

    /** Activated values; they win over the defaults. */
    private final Map<String, String> mActive = new HashMap<>();

    /** Time of the last fetch in milliseconds, or -1 when nothing was fetched yet. */
    private long mLastFetchMillis = -1;

    private FirebaseRemoteConfig() {
    }

    /**
     * @return the remote config of the app, made on the first call.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        // Unlike the library, this stub needs no initialised Firebase app before the first call.
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /**
     * Sets the settings to use from now on.
     *
     * @param settings the settings.
     */
    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        mConfigSettings = settings;
    }

    /**
     * @return information on this remote config, holding its current settings.
     */
    public synchronized FirebaseRemoteConfigInfo getInfo() {
        // Unlike the library's info, this one carries only the settings, not the last fetch time
        // or fetch status.
        return new FirebaseRemoteConfigInfo(mConfigSettings);
    }

    /**
     * Replaces the defaults by the entries of an XML resource of the form
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}.
     * When the application does not exist yet the resource is read on the first lookup.
     *
     * @param resourceId the id of the XML resource.
     */
    public synchronized void setDefaults(int resourceId) {
        mDefaults.clear();
        mPendingDefaultsResId = resourceId;
        loadPendingDefaults();
    }

    /**
     * Gets a value as a string.
     *
     * @param key the key.
     * @return the active value, else the default value, else "".
     */
    public synchronized String getString(String key) {
        String value = getValue(key);
        return value != null ? value : "";
    }

    /**
     * Gets a value as a boolean: "true", "t", "yes", "y", "on" and "1" (any case) are true.
     *
     * @param key the key.
     * @return the active value, else the default value, as a boolean; false when neither exists.
     */
    public synchronized boolean getBoolean(String key) {
        String value = getValue(key);
        if (value == null) {
            return false;
        }
        String lower = value.trim().toLowerCase(Locale.US);
        return lower.equals("true") || lower.equals("t") || lower.equals("yes")
                || lower.equals("y") || lower.equals("on") || lower.equals("1");
    }

    /**
     * Fetches the config. There is no server here: the fetch succeeds with the default values,
     * which then wait for {@link #activateFetched()}. A fetch less than cacheExpiration seconds
     * after the previous one keeps the values fetched then.
     *
     * @param cacheExpiration the age in seconds up to which the last fetch is reused.
     * @return a task that has completed successfully.
     */
    public synchronized Task<Void> fetch(long cacheExpiration) {
        long now = System.currentTimeMillis();
        boolean cached = mLastFetchMillis >= 0 && now - mLastFetchMillis < cacheExpiration * 1000L;
        if (!cached) {
            loadPendingDefaults();
            mFetched = new HashMap<>(mDefaults);
            mLastFetchMillis = now;
        }
        // Unlike the library's fetch, which can fail with no network or when throttled after too
        // many fetches, this task has always succeeded already.
        return Tasks.forResult(null);
    }

    /**
     * Makes the values of the last fetch the active ones.
     *
     * @return true when fetched values were activated, false when there were none to activate.
     */
    public synchronized boolean activateFetched() {
        if (mFetched == null) {
            return false;
        }
        mActive.clear();
        mActive.putAll(mFetched);
        mFetched = null;
        return true;
    }

    private String getValue(String key) {
        String value = mActive.get(key);
        if (value == null) {
            loadPendingDefaults();
            value = mDefaults.get(key);
        }
        return value;
    }

    /**
     * Reads the pending defaults resource once the application can be found.
     */
    private void loadPendingDefaults() {
        if (mPendingDefaultsResId == 0) {
            return;
        }
        Context context = getApplicationContext();
        // The library has its context from the start and reads the resource at once. Here, while
        // no application can be found, the defaults stay empty, so lookups give "" or false until
        // a later call finds it.
        if (context == null) {
            return;
        }
        int resId = mPendingDefaultsResId;
        mPendingDefaultsResId = 0;
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resId);
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if (TAG_ENTRY.equals(parser.getName())) {
                        key = null;
                        value = null;
                    } else if (TAG_KEY.equals(parser.getName())) {
                        key = parser.nextText();
                    } else if (TAG_VALUE.equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && TAG_ENTRY.equals(parser.getName())) {
                    if (key != null) {
                        mDefaults.put(key, value != null ? value : "");
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException | Resources.NotFoundException e) {
            Log.e(TAG, "Could not read the defaults resource " + resId, e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * The real library is given the application by a content provider that its manifest adds;
     * this stand-in asks the process's ActivityThread for it instead.
     */
    private static Context getApplicationContext() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
            return (Context) application;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "The application is not available", e);
            return null;
        }
    }
}
