package com.velnenor.androidapp.audiorecorder.activity.settings;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.provider.MobileProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;

/**
 * Handles the sign in process of a provider.
 */
public class ProviderSignIn implements Parcelable {
    /** Creator of the class. **/
    public static final Creator<ProviderSignIn> CREATOR = new Creator<ProviderSignIn>() {
        @Override
        public ProviderSignIn createFromParcel(Parcel in) {
            return new ProviderSignIn(in);
        }

        @Override
        public ProviderSignIn[] newArray(int size) {
            return new ProviderSignIn[size];
        }
    };
    private final ProviderType mProviderType;


    /**
     * Creates a ProviderSignIn to handle the signing process of the given provider.
     * @param providerType The type of provider
     */
    public ProviderSignIn(@NonNull ProviderType providerType) {
        mProviderType = providerType;
    }

    /**
     * Reads the object from the Parcel.
     * @param in The Parcel containing the data
     */
    public ProviderSignIn(Parcel in) {
        int index = in.readInt();
        // The enum ordinal is what writeToParcel stores; the order of ProviderType constants must
        // not change between write and read.
        mProviderType = ProviderType.values()[index];
    }

    /**
     * Starts the authentication process for this provider.
     * @param fragment The Fragment starting the sign in
     */
    public void onStart(@NonNull final Fragment fragment) {
        // The sign-in activity is launched only when the first attempt did not succeed and the
        // provider offers an intent.
        getProvider().startAuthentication(new ProviderRequest.RequestListener() {
            @Override
            public void onRequestUpdate(ProviderRequest providerRequest) {
                // The process has been updated
            }

            @Override
            public void onRequestFinished(ProviderRequest request) {
                Intent signInIntent = getProvider().getProviderInterface().getSignInIntent();
                if (request.getState() != ProviderRequest.RequestState.SUCCESS
                        && signInIntent != null) {
                    // The ordinal is used as the request code so onResult can tell this provider's
                    // result apart.
                    fragment.startActivityForResult(signInIntent, mProviderType.ordinal());
                }
            }
        });
    }

    /**
     * Finishes the authentication with the result of the sign in activity.
     * @param requestCode The requestCode given in Activity.onActivityResult
     * @param data        The data given in Activity.onActivityResult
     */
    public void onResult(int requestCode, @Nullable Intent data) {
        // Results with another request code, or with no data, are ignored.
        if (requestCode == mProviderType.ordinal() && data != null) {
            finishAuthentication(data);
        }
    }

    /**
     * Finishes the authentication without sign in data.
     */
    public void onRestart() {
        // Passes null data to the provider's finishAuthentication.
        finishAuthentication(null);
    }

    /**
     * To be called when the sign in is no longer needed.
     */
    public void onFinish() {

    }

    /**
     * Finishes the authentication of the provider.
     * @param data The data returned from the Intent
     */
    private void finishAuthentication(@Nullable Intent data) {
        getProvider().finishAuthentication(data);
    }

    private MobileProvider getProvider() {
        return AuReApp.getProviderManager().getProvider(mProviderType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mProviderType.ordinal());
    }

}
