/*
 * Maps each channel layout to its icons, its detail, title and description strings, and the
 * channel count it stands for; fromChannels reverses that mapping from a count back to the mode.
 */
package com.velnenor.androidapp.audiorecorder.activity.resources;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * Audio mode resources.
 */
public enum AudioModeResource {

    STEREO(R.drawable.icon_stereo,
            R.drawable.icon_stereo_faded,
            R.string.AURE_DETAILS_BAR_MODE_STEREO,
            R.string.AURE_TITLE_CARD_MODE_STEREO,
            R.string.AURE_DESCRIPTION_CARD_MODE_STEREO,
            (short) 2),

    MONO(R.drawable.icon_mono,
            R.drawable.icon_mono_faded,
            R.string.AURE_DETAILS_BAR_MODE_MONO,
            R.string.AURE_TITLE_CARD_MODE_MONO,
            R.string.AURE_DESCRIPTION_CARD_MODE_MONO,
            (short) 1);

    private final int mIconResourceId;
    private final int mFadedIconResourceId;
    private final int mTextDetailsResourceId;
    /**
     * Key used by fromChannels; counts must stay unique across constants, since the search returns
     * the first match.
     */
    private final short mChannelCount;
    private final int mTitleResourceId;
    private final int mDescriptionResourceId;

    AudioModeResource(int iconResourceId, int fadedIconResourceId, int textDetailsResourceId,
                      int titleResourceId, int descriptionResourceId, short channelCount) {
        this.mIconResourceId = iconResourceId;
        this.mFadedIconResourceId = fadedIconResourceId;
        this.mTextDetailsResourceId = textDetailsResourceId;
        this.mChannelCount = channelCount;
        this.mTitleResourceId = titleResourceId;
        this.mDescriptionResourceId = descriptionResourceId;
    }

    /**
     * Scans in declaration order; any count other than 2 or 1, for example 0 or 6, returns null,
     * so callers must handle a missing mode.
     */
    public static AudioModeResource fromChannels(short channelCount) {
        for (AudioModeResource option : values()) {
            if (option.mChannelCount == channelCount) {
                return option;
            }
        }

        return null;
    }

    public int getIconResourceId() {
        return mIconResourceId;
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

    public int getTextDetailsResourceId(){
        return mTextDetailsResourceId;
    }

    /**
     * Returned as a short, the type that toString(Context, short) in AudioFormatResource takes to
     * compute the total bit rate.
     */
    public short getChannelCount() {
        return mChannelCount;
    }
}
