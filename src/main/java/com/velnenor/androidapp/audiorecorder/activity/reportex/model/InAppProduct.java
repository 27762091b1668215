/*
 * Carries one in-app product's display and purchase data as public string fields and moves it
 * between Android components as a Parcelable. writeToParcel and CREATOR must handle the eight
 * fields in exactly the same order, since a Parcel is read back in sequence with no field names.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * In-app purchasing products.
 */
public class InAppProduct implements Parcelable {

    /**
     * Creator.
     */
    public static final Creator<InAppProduct> CREATOR =
            new Creator<InAppProduct>() {
        @Override
        public InAppProduct createFromParcel(@NonNull Parcel parcel) {
            // Built with the default constructor and filled field by field; each read mirrors the
            // write at the same position in writeToParcel, so adding or reordering a field means
            // changing both methods.
            InAppProduct data = new InAppProduct();
            data.index = parcel.readString();
            data.id = parcel.readString();
            data.prerequisites = parcel.createStringArray();
            data.title = parcel.readString();
            data.description = parcel.readString();
            data.detailsTitle = parcel.readString();
            data.detailsDescription = parcel.readString();
            data.color = parcel.readString();
            return data;
        }

        @Override
        public InAppProduct[] newArray(int size) {
            return new InAppProduct[size];
        }
    };

    public String index;
    public String id;
    public String[] prerequisites;
    public String title;
    public String description;
    public String detailsTitle;
    public String detailsDescription;
    public String color;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(index);
        parcel.writeString(id);
        parcel.writeStringArray(prerequisites);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(detailsTitle);
        parcel.writeString(detailsDescription);
        parcel.writeString(color);
    }
}
