/*
 * Holds the string resource ids for the permission request and permission denied texts, and turns
 * them into display strings against a Context. Ids are set one by one through the setters and
 * resolved only when a getter is called, so the same object can be parcelled and used after an
 * activity is recreated. The request title, request message and denied title are MessageFormat
 * patterns that receive the application name as argument {0}; the other texts are returned as they
 * are.
 */
package com.velnenor.androidapp.audiorecorder.shared.permission;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;

import java.text.MessageFormat;

/**
 * Class to hold a set of strings to use in the request permission communication with the user.
 */
public class PermissionPrompts implements Parcelable{

    @StringRes
    private int mRequestPermissionTitle;
    @StringRes
    private int mRequestPermissionMessage;
    /**
     * Never shown on its own; it only fills the {0} placeholder in the three formatted texts.
     */
    @StringRes
    private int mApplicationName;
    @StringRes
    private int mContinueButton;
    @StringRes
    private int mPermissionDeniedMessage;
    @StringRes
    private int mPermissionDeniedTitle;
    @StringRes
    private int mPermissionDeniedGoToSettings;

    /**
     * Every id starts at 0, which is not a resource id, so each setter whose text will be read
     * must be called before its getter.
     */
    public PermissionPrompts() {
    }

    /**
     * Reads the seven ids in the exact order writeToParcel writes them; changing one order without
     * the other swaps the texts.
     */
    protected PermissionPrompts(Parcel in) {
        mRequestPermissionTitle = in.readInt();
        mRequestPermissionMessage = in.readInt();
        mApplicationName = in.readInt();
        mContinueButton = in.readInt();
        mPermissionDeniedMessage = in.readInt();
        mPermissionDeniedTitle = in.readInt();
        mPermissionDeniedGoToSettings = in.readInt();
    }

    public void setRequestPermissionTitle(@StringRes int requestPermissionTitle) {
        mRequestPermissionTitle = requestPermissionTitle;
    }

    public void setRequestPermissionMessage(@StringRes int requestPermissionMessage) {
        mRequestPermissionMessage = requestPermissionMessage;
    }

    public void setApplicationName(@StringRes int applicationName) {
        mApplicationName = applicationName;
    }

    public void setContinueButton(@StringRes int continueButton) {
        mContinueButton = continueButton;
    }

    public void setPermissionDeniedMessage(@StringRes int permissionDeniedMessage) {
        mPermissionDeniedMessage = permissionDeniedMessage;
    }

    public void setPermissionDeniedTitle(@StringRes int permissionDeniedTitle) {
        mPermissionDeniedTitle = permissionDeniedTitle;
    }

    public void setPermissionDeniedGoToSettings(@StringRes int permissionDeniedGoToSettings) {
        mPermissionDeniedGoToSettings = permissionDeniedGoToSettings;
    }

    /**
     * Example: a title pattern "{0} needs a permission" with an application name of "Recorder"
     * gives "Recorder needs a permission".
     */
    public String getRequestPermissionTitle(Context context) {
        String applicationName = context.getString(mApplicationName);
        return getString(context, mRequestPermissionTitle, applicationName);
    }

    public String getRequestPermissionMessage(Context context) {
        String applicationName = context.getString(mApplicationName);
        return getString(context, mRequestPermissionMessage, applicationName);
    }

    /**
     * Plain lookup with no formatting, so any braces in this text appear literally.
     */
    public String getContinueButton(Context context) {
        return context.getString(mContinueButton);
    }

    public String getPermissionDeniedMessage(Context context) {
        return context.getString(mPermissionDeniedMessage);
    }

    public String getPermissionDeniedTitle(Context context) {
        String applicationName = context.getString(mApplicationName);
        return getString(context, mPermissionDeniedTitle, applicationName);
    }

    public String getPermissionDeniedGoToSettings(Context context) {
        return context.getString(mPermissionDeniedGoToSettings);
    }

    /**
     * Runs the resolved text through MessageFormat, so a single quote in the pattern starts a
     * quoted section and must be written as two quotes to appear.
     */
    private String getString(Context context, @StringRes int id, Object... format) {
        String messagePattern = context.getString(id);
        return MessageFormat.format(messagePattern, format);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestPermissionTitle);
        dest.writeInt(mRequestPermissionMessage);
        dest.writeInt(mApplicationName);
        dest.writeInt(mContinueButton);
        dest.writeInt(mPermissionDeniedMessage);
        dest.writeInt(mPermissionDeniedTitle);
        dest.writeInt(mPermissionDeniedGoToSettings);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PermissionPrompts> CREATOR
            = new Parcelable.Creator<PermissionPrompts>() {
        public PermissionPrompts createFromParcel(Parcel in) {
            return new PermissionPrompts(in);
        }

        public PermissionPrompts[] newArray(int size) {
            return new PermissionPrompts[size];
        }
    };
}
