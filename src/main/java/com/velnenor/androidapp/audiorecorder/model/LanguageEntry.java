/*
 * Wraps a Locale for showing and choosing languages.
 */
package com.velnenor.androidapp.audiorecorder.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Locale;

/**
 * A wrapper for a locale which exposes methods to get a more human-readable variant of the
 * language and country.
 */
public class LanguageEntry implements Comparable<LanguageEntry> {
    private final Locale mLocale;

    public LanguageEntry(@NonNull Locale locale) {
        mLocale = locale;
    }

    public String getLanguage() {
        return mLocale.getDisplayLanguage();
    }

    /**
     * Gives the language code, plus a hyphen and the country code when there is one. For example,
     * English with GB gives "en-GB" and French with no country gives "fr".
     */
    public String getSpeechmaticLanguage() {
        String country = mLocale.getCountry();
        if (TextUtils.isEmpty(country)) {
            return mLocale.getLanguage();
        } else {
            return mLocale.getLanguage() + "-" + mLocale.getCountry();
        }
    }

    @Override
    public String toString() {
        String country = mLocale.getDisplayCountry();
        if (TextUtils.isEmpty(country)) {
            return mLocale.getDisplayLanguage();
        } else {
            return mLocale.getDisplayLanguage() + " (" + mLocale.getDisplayCountry() + ")";
        }
    }

    /**
     * Entries are ordered by display language only, so two locales of the same language with
     * different countries compare as equal.
     */
    @Override
    public int compareTo(@NonNull LanguageEntry entry) {
        return getLanguage().compareTo(entry.getLanguage());
    }
}
