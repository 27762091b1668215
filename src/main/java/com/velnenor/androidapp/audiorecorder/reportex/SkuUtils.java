/*
 * Fills bracketed placeholders in display text with values from a billing SkuDetails: the price,
 * the introductory price and its cycle count, the title and the description. Each helper swaps
 * every occurrence of one placeholder and maps null text to an empty string, and
 * replacePlaceholders chains all five.
 */
package com.velnenor.androidapp.audiorecorder.reportex;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;

public class SkuUtils {

    private static final String PLACEHOLDER_PRICE = "[PRICE]";

    private static final String PLACEHOLDER_INTRODUCTORY_PRICE = "[INTRO_PRICE]";

    private static final String PLACEHOLDER_INTRODUCTORY_PRICE_CYCLES = "[INTRO_PRICE_CYCLES]";

    private static final String PLACEHOLDER_TITLE = "[TITLE]";

    private static final String PLACEHOLDER_DESCRIPTION = "[DESCRIPTION]";

    @NonNull
    public static String replacePlaceholders(@Nullable String text, @NonNull SkuDetails details) {
        if (text == null) {
            return "";
        }
        // The replacements run in the order price, introductory price, cycles, title, description,
        // so text inserted earlier is scanned by later steps; a title containing [DESCRIPTION]
        // would have it replaced too. [PRICE] is not a substring of [INTRO_PRICE], so the first
        // step leaves the latter intact.
        return replaceDescription(
                replaceTitle(
                        replaceIntroductoryPriceCycles(
                                replaceIntroductoryPrice(replacePrice(text, details.getPrice()),
                                        details.getIntroductoryPrice()),
                                details.getIntroductoryPriceCycles()),
                        details.getTitle()),
                details.getDescription());
    }

    @NonNull
    public static String replacePrice(@Nullable String text, @NonNull String price) {
        // String.replace swaps all occurrences, not just the first, and a null price would make it
        // throw.
        return text != null ? text.replace(PLACEHOLDER_PRICE, price) : "";
    }

    @NonNull
    public static String replaceIntroductoryPrice(@Nullable String text,
            @NonNull String price) {
        return text != null ? text.replace(PLACEHOLDER_INTRODUCTORY_PRICE, price) : "";
    }

    @NonNull
    public static String replaceIntroductoryPriceCycles(@Nullable String text,
            @NonNull String cycles) {
        return text != null ? text.replace(PLACEHOLDER_INTRODUCTORY_PRICE_CYCLES, cycles) : "";
    }

    @NonNull
    public static String replaceTitle(@Nullable String text,
            @NonNull String title) {
        return text != null ? text.replace(PLACEHOLDER_TITLE, title) : "";
    }

    @NonNull
    public static String replaceDescription(@Nullable String text,
            @NonNull String description) {
        return text != null ? text.replace(PLACEHOLDER_DESCRIPTION, description) : "";
    }
}
