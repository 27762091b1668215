/*
 * Maps each audio format of the shared model to the drawable and string resource ids shown for it,
 * and links the two enums only by constant name, in both directions. enabledValues filters the
 * constants by a per-constant flag. The two-argument toString overloads build labels: one picks
 * the title or the description by provider type. The other resolves the format back to its
 * AudioFormat and joins the title with the sample rate, bit depth, format name and total bit rate.
 */
package com.velnenor.androidapp.audiorecorder.activity.resources;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Audio format resources.
 */
public enum AudioFormatResource {

    WAV(R.drawable.icon_superior, R.drawable.icon_superior_faded, R.string.AURE_DETAILS_BAR_QUALITY_SUPERIOR,
            R.string.AURE_WAV_QUALITY_TITLE_SUPERIOR, R.string.AURE_WAV_QUALITY_SUBTITLE_SUPERIOR, true),
    AAC128(R.drawable.icon_high, R.drawable.icon_high_faded, R.string.AURE_DETAILS_BAR_QUALITY_HIGH,
            R.string.AURE_AAC128_QUALITY_TITLE_HIGH, R.string.AURE_AAC128_QUALITY_SUBTITLE_HIGH, true),
    AAC64(R.drawable.icon_medium, R.drawable.icon_medium_faded, R.string.AURE_DETAILS_BAR_QUALITY_MEDIUM,
            R.string.AURE_AAC64_QUALITY_TITLE_MEDIUM, R.string.AURE_AAC64_QUALITY_SUBTITLE_MEDIUM, true),
    AAC32(R.drawable.icon_basic, R.drawable.icon_basic_faded, R.string.AURE_DETAILS_BAR_QUALITY_BASIC,
            R.string.AURE_AAC32_QUALITY_TITLE_BASIC, R.string.AURE_AAC32_QUALITY_SUBTITLE_BASIC, true),
    /**
     * MR122 is the only constant with the flag off, so enabledValues leaves it out; its title and
     * description use the same string id.
     */
    MR122(R.drawable.icon_external, R.drawable.icon_basic_faded, R.string.AURE_DETAILS_BAR_QUALITY_PICKER,
            R.string.AURE_AMR_QUALITY_SUBTITLE_WATCH, R.string.AURE_AMR_QUALITY_SUBTITLE_WATCH, false);

    private final int mListIconResourceId;
    private final int mFadedIconResourceId;
    private final int mTextDetailsResourceId;
    private final int mTitleResourceId;
    private final int mDescriptionResourceId;
    /**
     * Read only by enabledValues.
     */
    private final boolean mPhoneEnabled;

    AudioFormatResource(int listIconResourceId, int fadedIconResourceId, int textDetailsResourceId,
                        int titleResourceId, int descriptionResourceId, boolean phoneEnabled) {
        this.mListIconResourceId = listIconResourceId;
        this.mFadedIconResourceId = fadedIconResourceId;
        this.mTextDetailsResourceId = textDetailsResourceId;
        this.mTitleResourceId = titleResourceId;
        this.mDescriptionResourceId = descriptionResourceId;
        this.mPhoneEnabled = phoneEnabled;
    }

    /**
     * Both enums must declare the same constant names: valueOf throws IllegalArgumentException for
     * a name with no match here, and a null argument fails with NullPointerException on name().
     */
    public static AudioFormatResource fromAudioFormat(AudioFormat audioFormat) {
        return AudioFormatResource.valueOf(audioFormat.name());
    }

    /**
     * Builds a new list on each call, in declaration order, so with the current flags it holds
     * WAV, AAC128, AAC64 and AAC32.
     */
    public static List<AudioFormatResource> enabledValues(){
        List<AudioFormatResource> list = new ArrayList<>();
        for(AudioFormatResource afr : values()){
            if(afr.mPhoneEnabled) {
                list.add(afr);
            }
        }
        return list;
    }

    public int getTextDetailsResourceId(){
        return mTextDetailsResourceId;
    }

    public int getListIconResourceId() {
        return mListIconResourceId;
    }

    public int getFadedIconResourceId() {
        return mFadedIconResourceId;
    }

    public int getTitleResourceId() {
        return mTitleResourceId;
    }

    public int getDescriptionResourceId() {
        return mDescriptionResourceId;
    }

    /**
     * Returns a text form of the audio format. If the providerType is PRIVATE, the
     * description text is returned; otherwise the title text.
     *
     * @return The text representation of the audio format.
     */
    public String toString(Context context, ProviderType providerType){
        // Any provider other than PRIVATE, including null, gets the title string.
        return providerType == ProviderType.PRIVATE ?
                context.getString(mDescriptionResourceId) : context.getString(mTitleResourceId);
    }

    /**
     * Returns a string form of the audio format: the title followed by the sample rate,
     * the bit depth, the format name and the total bit rate for the given channel count.
     *
     * @return The formatted string representation of the audio format.
     */
    public String toString(Context context, short channels){
        // A new Formatter is made for each number because format() appends to its buffer, and
        // reusing one would put earlier output in front. The Formatter itself is passed as the
        // argument, and getString renders it through its toString, which returns that buffer.
        Formatter formatter = new Formatter(Locale.getDefault());
        AudioFormat audioFormat = this.toAudioFormat();
        String title = context.getResources().getString(getTitleResourceId());
        String khz = context.getString(R.string.AURE_TEXT_AUDIO_PROPERTY_KHZ,
                formatter.format("%d", audioFormat.sampleRate() / 1000));
        formatter.close();

        formatter = new Formatter(Locale.getDefault());
        String bit = context.getString(R.string.AURE_TEXT_AUDIO_PROPERTY_BIT,
                formatter.format("%d", audioFormat.bitsPerSample()));
        formatter.close();

        formatter = new Formatter(Locale.getDefault());
        String format = audioFormat.toString();
        String kbps = context.getString(R.string.AURE_TEXT_AUDIO_PROPERTY_KBPS,
                formatter.format("%d", (audioFormat.bitRatePerChannel() * channels) / 1000));
        formatter.close();

        // The result is the title, a comma, then the four parts separated by single spaces.
        return title + ", " + khz + " " + bit + " " + format + " " + kbps;
    }

    /**
     * Inverse of fromAudioFormat; it throws IllegalArgumentException if AudioFormat has no
     * constant of this name.
     */
    public AudioFormat toAudioFormat() {
        return AudioFormat.valueOf(this.name());
    }
}
