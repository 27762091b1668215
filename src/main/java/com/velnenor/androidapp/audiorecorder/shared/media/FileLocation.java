/*
 * Pairs a location string with the request headers needed to fetch it. The header map is created
 * once and kept, so getHeaders always returns the same map instance, and setHeaders refills that
 * map instead of replacing it.
 */
package com.velnenor.androidapp.audiorecorder.shared.media;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the data of a file can be read from: a file path, a content or document URI, or a
 * download URL together with the HTTP headers its request needs.
 */
public class FileLocation {

    private String mUrl;

    /**
     * Final and never null. Callers get this map itself, so changes made through getHeaders show
     * up here.
     */
    private final Map<String, String> mHeaders = new HashMap<>();

    /**
     * Gets the location of the file.
     *
     * @return the path or URI of the file, or null if none was set.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Sets the location of the file.
     *
     * @param url the path or URI of the file.
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Gets the headers to send when the location is requested.
     *
     * @return the headers; empty, never null, when none are needed.
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * Sets the headers to send when the location is requested, replacing any set before.
     *
     * @param headers the headers; null clears them.
     */
    public void setHeaders(Map<String, String> headers) {
        // Entries are copied, so later changes to the caller's map do not reach this one.
        mHeaders.clear();
        if (headers != null) {
            mHeaders.putAll(headers);
        }
    }
}
