/*
 * Holds seven resource ids for each storage provider type: small, large, location and faded
 * location drawables, plus a label string, a URL string and a description string. fromProviderType
 * converts the shared model's ProviderType by constant name. The getters return raw ids, except
 * toString(Context) and getUrl, which resolve strings. A value of 0 marks an absent resource, and
 * only getUrl checks for it, so callers must guard any other lookup on such entries.
 */
package com.velnenor.androidapp.audiorecorder.activity.resources;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;

/**
 * Providers type resources. <br>
 * The drawable resource ids and string resource ids for the different provider types.
 */
public enum ProviderTypeResource {
    PRIVATE(R.drawable.ic_recordings_provider_speech_unselected,                //Small drawable
            R.string.AURE_TEXT_AUDIO_TYPE_PRIVATE,                              //String id
            R.drawable.move_device_private_icon_selector,                       //Large drawable
            R.drawable.icon_location_deviceprivate,                             //Location drawable
            R.drawable.icon_location_deviceprivate_faded,                       //Location drawable faded
            R.string.AURE_URL_AUDIO_DEVICE_MEMORY_PRIVATE,                      //URL
            R.string.AURE_ACCOUNT_STATE_SUMMARY_PRIVATE),                       //Description

    PUBLIC(R.drawable.ic_recordings_provider_music_unselected,                  //Small drawable
            R.string.AURE_TEXT_AUDIO_TYPE_PUBLIC,                               //String id
            R.drawable.move_device_public_icon_selector,                        //Large drawable
            R.drawable.icon_location_device,                                    //Location drawable
            R.drawable.icon_location_device_faded,                              //Location drawable faded
            R.string.AURE_URL_AUDIO_DEVICE_MEMORY_PUBLIC,                       //URL
            R.string.AURE_ACCOUNT_STATE_SUMMARY_PUBLIC),                        //Description

    SDCARD(R.drawable.ic_recordings_provider_externalmusic_unselected,          //Small drawable
            R.string.AURE_TEXT_AUDIO_TYPE_SDCARD,                               //String id
            R.drawable.move_sdcard_public_icon_selector,                        //Large drawable
            R.drawable.icon_location_sdcard,                                    //Location drawable
            R.drawable.icon_location_sdcard_faded,                              //Location drawable faded
            R.string.AURE_URL_AUDIO_SDCARD,                                     //URL
            R.string.AURE_ACCOUNT_STATE_SUMMARY_SDCARD),                        //Description

    /**
     * DROPBOX, EVERNOTE and GOOGLE_DRIVE pass 0 for URL and description. getUrl returns an empty
     * string for them, and getDescriptionId returns 0, which callers must not pass to
     * Context.getString because no resource has id 0.
     */
    DROPBOX(R.drawable.ic_recordings_provider_dropbox_unselected,               //Small drawable
            R.string.AURE_TEXT_AUDIO_TYPE_DROPBOX,                              //String id
            R.drawable.move_dropbox_icon_selector,                              //Large drawable
            R.drawable.icon_location_dropbox,                                   //Location drawable
            R.drawable.icon_location_dropbox_faded,                             //Location drawable faded
            0,
            0),

    EVERNOTE(R.drawable.ic_recordings_provider_evernote_unselected,             //Small drawable
            R.string.AURE_TEXT_AUDIO_TYPE_EVERNOTE,                             //String id
            R.drawable.move_evernote_icon_selector,                             //Large drawable
            R.drawable.icon_location_evernote,                                  //Location drawable
            R.drawable.icon_location_evernote_faded,                            //Location drawable faded
            0,
            0),

    GOOGLE_DRIVE(R.drawable.ic_recordings_provider_googledrive_unselected,      //Small drawable
            R.string.AURE_TEXT_AUDIO_TYPE_DRIVE,                                //String id
            R.drawable.move_drive_icon_selector,                                //Large drawable
            R.drawable.icon_location_googledrive,                               //Location drawable
            R.drawable.icon_location_googledrive_faded,                         //Location drawable faded
            0,
            0),

    /**
     * TEMP has every id set to 0, so toString(Context) on it calls getString(0), which throws
     * Resources.NotFoundException; getUrl still returns an empty string.
     */
    TEMP(0,0,0,0,0,0,0);

    /**
     * Each field is a resource id assigned once in the constructor; 0 means the entry has no such
     * resource.
     */
    private final int mSmallDrawable;
    private final int mStringId;
    private final int mLargeDrawable;
    private final int mLocationDrawable;
    private final int mFadedDrawable;
    /**
     * String resource id of the URL, not the URL text; only getUrl resolves it.
     */
    private final int mUrl;
    private final int mDescriptionId;

    ProviderTypeResource(int smallDrawable, int stringId, int largeDrawable, int locationDrawable,
                         int fadedDrawable, int url, int descriptionId) {
        mSmallDrawable = smallDrawable;
        mStringId = stringId;
        mLargeDrawable = largeDrawable;
        mLocationDrawable = locationDrawable;
        mFadedDrawable = fadedDrawable;
        mUrl = url;
        mDescriptionId = descriptionId;
    }

    public int getSmallDrawable() {
        return mSmallDrawable;
    }

    public int getLargeDrawable() {
        return mLargeDrawable;
    }

    public int getFadedDrawable() {
        return mFadedDrawable;
    }

    /**
     * Raw label id; toString(Context) resolves the same id into text.
     */
    public int stringId() {
        return mStringId;
    }

    /**
     * Unlike getUrl, this does not check for a zero id.
     */
    public String toString(Context context){
        return context.getString(mStringId);
    }

    /**
     * Both enums must use matching constant names; a ProviderType name with no constant here
     * throws IllegalArgumentException, and a null argument throws NullPointerException.
     */
    public static ProviderTypeResource fromProviderType(ProviderType providerType){
        return ProviderTypeResource.valueOf(providerType.name());
    }

    public int getLocationDrawable(){
       return mLocationDrawable;
    }

    /**
     * Starts from an empty string and resolves the id only when it is non-zero and a Context is
     * given. For example, SDCARD with a null context yields an empty string, and so does DROPBOX
     * with any context.
     */
    public String getUrl(Context context) {
        String url = "";
        if (mUrl != 0 && context != null) {
            url = context.getString(mUrl);
        }

        return url;
    }

    public int getDescriptionId() {
        return mDescriptionId;
    }
}
