/*
 * Persists HTTP cookies per host in a private SharedPreferences file, serving both the java.net
 * CookieStore and the OkHttp CookieJar interfaces. Each host has three entries: the host name
 * holds the AES-encrypted cookie list, host plus the key suffix holds the AES key as wrapped by
 * EncryptionTools, and host plus the IV suffix holds the Base64 IV. Writes go through add(URI,
 * String), which decrypts the host's list, replaces any cookie with the same name and encrypts the
 * result again. Every read path calls decryptCookieString and splits the plain text on the
 * delimiter.
 */
package com.velnenor.androidapp.audiorecorder.reportex;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.velnenor.androidapp.audiorecorder.shared.security.EncryptionTools;
import com.velnenor.androidapp.common.Log;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.crypto.SecretKey;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

class PersistentCookieStore implements CookieStore, CookieJar {

    private static final String PREF_NAME = "cookies";

    /**
     * Separates cookies in the decrypted list. It works because each cookie is Base64-encoded
     * first and the Base64 alphabet has no semicolon, while raw cookie text such as a=1; path=/
     * does.
     */
    private static final String COOKIE_DELIMITER = ";";

    /**
     * Suffix appended to the host to name its key entry; for host h the three entries are h,
     * haes_key and hiv.
     */
    private static final String AES_KEY = "aes_key";

    private static final String IV = "iv";

    /**
     * Host name that get looks up when its URI is null.
     */
    private static final String DEFAULT_KEY = "reportex";

    private final Context mContext;

    private final SharedPreferences mPreference;

    PersistentCookieStore(@NonNull Context context) {
        mContext = context;
        mPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // A null URI drops the cookie, since the host is needed to pick the preference entries.
        if (uri != null) {
            add(uri, cookie.toString());
        }
    }

    public void add(@NonNull URI uri, @NonNull String cookieString) {
        // The text is parsed against the URI first; text OkHttp cannot parse as a cookie is
        // ignored and nothing is stored.
        Cookie cookie = Cookie.parse(HttpUrl.get(uri), cookieString);
        if (cookie == null) {
            return;
        }

        String host = uri.getHost();
        String keyKey = host + AES_KEY;
        String ivKey = host + IV;
        SecretKey secretKey;
        byte[] initializationVector;
        String value;
        String aesKey = mPreference.getString(keyKey, null);
        String iv = mPreference.getString(ivKey, null);
        // No key or IV exists yet for this host, so a new key and IV are made and the list holds
        // just this cookie, Base64-encoded.
        if (aesKey == null || iv == null) {
            secretKey = EncryptionTools.generateAESKey();
            initializationVector = EncryptionTools.generateAESInitializationVector();
            value = Base64.encodeToString(cookieString.getBytes(), Base64.DEFAULT);
        } else {
            String decryptedValue = decryptCookieString(host);
            // An existing entry that fails to decrypt aborts the write, so the stored list is not
            // replaced by one holding only the new cookie.
            if (decryptedValue == null) {
                return;
            }
            secretKey = EncryptionTools.decryptAESKey(mContext, aesKey);
            initializationVector = Base64.decode(iv, Base64.DEFAULT);
            String[] value0 = decryptedValue.split(COOKIE_DELIMITER);
            String realEncryptedString;
            List<Cookie> cookies = new ArrayList<>();
            // Each item is Base64-decoded back to cookie text and parsed again against the URI.
            for (String item : value0) {
                realEncryptedString = new String(Base64.decode(item, Base64.DEFAULT));
                Cookie c = Cookie.parse(HttpUrl.get(uri), realEncryptedString);
                cookies.add(c);
            }

            // Stored cookies with the new cookie's name are dropped, so a cookie set twice is kept
            // once. Matching is by name only, not by path or domain.
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie c = it.next();
                if (c.name().equals(cookie.name())) {
                    it.remove();
                }
            }

            // The new cookie goes first, followed by the surviving older ones, each Base64-encoded
            // and joined with the delimiter; for example, old [a, b] plus a new b gives [b, a].
            List<String> realList = new ArrayList<>();
            realList.add(Base64.encodeToString(cookie.toString().getBytes(), Base64.DEFAULT));
            for (Cookie c : cookies) {
                realList.add(Base64.encodeToString(c.toString().getBytes(), Base64.DEFAULT));
            }
            value = TextUtils.join(COOKIE_DELIMITER, realList);
        }

        // Without a key, nothing is written.
        if (secretKey == null) {
            return;
        }
        // The value, the wrapped key and the IV are written in one edit; apply saves them
        // asynchronously.
        mPreference.edit().putString(host,
                EncryptionTools.encryptAES(secretKey, initializationVector, value))
                .putString(keyKey, EncryptionTools.encryptAESKey(mContext, secretKey))
                .putString(ivKey, Base64.encodeToString(initializationVector, Base64.DEFAULT))
                .apply();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        String realEncryptedString;
        List<HttpCookie> cookies = new ArrayList<>();
        String temp = null;
        String host = uri != null ? uri.getHost() : DEFAULT_KEY;
        // The decrypted list is split and each cookie text is parsed with HttpCookie.parse; an
        // empty entry, or one that does not decrypt, gives an empty list.
        temp = decryptCookieString(host);
        if (!TextUtils.isEmpty(temp)) {
            for (String encrypted : temp.split(COOKIE_DELIMITER)) {
                realEncryptedString = new String(Base64.decode(encrypted, Base64.DEFAULT));
                cookies.addAll(HttpCookie.parse(realEncryptedString));
            }
        }
        return cookies;
    }

    @Override
    public List<HttpCookie> getCookies() {
        String realEncryptedString;
        List<HttpCookie> cookies = new ArrayList<>();
        // Walks every preference key and treats each one that does not end in the key or IV suffix
        // as a host.
        Set<String> hosts = mPreference.getAll().keySet();
        String cookieString = null;
        for (String host : hosts) {
            // Skip the per-host key and IV entries
            if (host.endsWith(AES_KEY) || host.endsWith(IV)) {
                continue;
            }
            cookieString = decryptCookieString(host);
            if (!TextUtils.isEmpty(cookieString)) {
                for (String encrypted : cookieString.split(COOKIE_DELIMITER)) {
                    realEncryptedString = new String(Base64.decode(encrypted, Base64.DEFAULT));
                    cookies.addAll(HttpCookie.parse(realEncryptedString));
                }
            }
        }
        return cookies;
    }

    @Nullable
    private String decryptCookieString(@Nullable String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String encryptedValue = mPreference.getString(host, null);
        if (TextUtils.isEmpty(encryptedValue)) {
            return null;
        }
        String ivKey = host + IV;
        String iv = mPreference.getString(ivKey, null);
        if (TextUtils.isEmpty(iv)) {
            return null;
        }
        String aesKey = host + AES_KEY;
        SecretKey secretKey = EncryptionTools.decryptAESKey(mContext,
                mPreference.getString(aesKey, null));
        return EncryptionTools.decryptAES(secretKey, Base64.decode(iv, Base64.DEFAULT),
                encryptedValue);
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return false;
    }

    @Override
    public boolean removeAll() {
        // Clears every host's cookies, keys and IVs together; commit writes synchronously and
        // reports whether it succeeded.
        return mPreference.edit().clear().commit();
    }

    @Override
    public List<URI> getURIs() {
        return null;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each OkHttp cookie is turned back into text and routed through add, so it gets the same
        // replace-by-name merge. A URL that java.net.URI rejects is logged, and none of its
        // cookies are saved.
        URI uri = null;
        try {
            uri = new URI(url.toString());
            for (Cookie cookie : cookies) {
                add(uri, cookie.toString());
            }
        } catch (URISyntaxException e) {
            Log.get().e(e);
        }

    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // The lookup is by host only, so every cookie stored for the host is parsed, whatever its
        // path.
        String stored = decryptCookieString(url.uri().getHost());
        if (!TextUtils.isEmpty(stored)) {
            List<Cookie> realCookies = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (String encrypted : stored.split(COOKIE_DELIMITER)) {
                // Each stored cookie string is parsed again for OkHttp, against the request URL,
                // so its expiry and attributes are kept. Expired cookies are not sent.
                Cookie c = Cookie.parse(url,
                        new String(Base64.decode(encrypted, Base64.DEFAULT)));
                if (c != null && c.expiresAt() > now) {
                    realCookies.add(c);
                }
            }
            return realCookies;
        }
        // A host with nothing stored, or with nothing that decrypts, yields an empty list.
        return Collections.emptyList();
    }
}
