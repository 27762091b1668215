package com.velnenor.androidapp.audiorecorder.shared.permission;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionInfo.PermissionState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles the runtime permission flow.
 */
public class PermissionHandler implements Parcelable {

    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult ignores
     * any result whose code differs from this.
     */
    private static final int REQUEST_CODE = 200;
    /**
     * A set, so adding the same PermissionInfo again after changing its state leaves one entry;
     * duplicates depend on PermissionInfo equality.
     */
    private final Set<PermissionInfo> mRequiredPermissions;

    /**
     * Default constructor for the PermissionHandler class.
     */
    public PermissionHandler() {
        mRequiredPermissions = new HashSet<>();
    }

    /**
     * Rebuilds the set from the typed list written by writeToParcel; equal entries in the parcel
     * collapse into one.
     */
    protected PermissionHandler(Parcel in) {
        List<PermissionInfo> requiredPermissions = new ArrayList<>();
        in.readTypedList(requiredPermissions, PermissionInfo.CREATOR);
        mRequiredPermissions = new HashSet<>(requiredPermissions);
    }

    /**
     * Add a required permission to be handled by this {@link PermissionHandler}.
     * @param permissionInfo The {@link PermissionInfo} to be added.
     */
    public void addRequiredPermission(@NonNull PermissionInfo permissionInfo) {
        int sdkInt = Build.VERSION.SDK_INT;

        // Below API 23 permissions are granted at install time, so they start as ALLOWED and are
        // never reported as not granted.
        if(sdkInt >= Build.VERSION_CODES.M) {
            permissionInfo.setState(PermissionState.NOT_SET);
        } else {
            permissionInfo.setState(PermissionState.ALLOWED);
        }

        mRequiredPermissions.add(permissionInfo);
    }

    /**
     * Will return all permissions that are not {@link PermissionState#ALLOWED} in the
     * {@link PermissionHandler}.
     * @return All permission that is not {@link PermissionState#ALLOWED}.
     */
    public List<PermissionInfo> getNotGrantedPermissions() {
        List<PermissionInfo> notGranted = new ArrayList<>();

        for(PermissionInfo permissionInfo : mRequiredPermissions) {
            if(permissionInfo.getState() != PermissionState.ALLOWED) {
                notGranted.add(permissionInfo);
            }
        }

        return notGranted;
    }

    /**
     * Check the state of all ungranted permissions {@link PermissionHandler#mRequiredPermissions}.
     * @param activity The activity used to check the permissions.
     * @return A {@link List} of permissions that should be asked for.
     */
    public List<String> checkPermissions(@NonNull FragmentActivity activity) {
        PermissionPreference preference = new PermissionPreference(activity);
        List<String> permissionsToBeAsked = new ArrayList<>();

        // The state is changed on the element itself, so re-adding it to the set during iteration
        // does not alter the set's membership.
        for(PermissionInfo permissionInfo : mRequiredPermissions) {
            String permissionString = permissionInfo.getName();

            boolean wasRequested = preference.wasPermissionRequested(permissionString);
            boolean isGranted = ContextCompat.checkSelfPermission(activity, permissionString)
                    == PackageManager.PERMISSION_GRANTED;
            // True only when the user denied before without choosing "don't ask again"; false also
            // covers never asked and permanently denied.
            boolean isDenied = ActivityCompat
                    .shouldShowRequestPermissionRationale(activity, permissionString);

            // Never asked yet: always ask, since a false rationale flag carries no meaning before
            // the first request.
            if (!wasRequested) {
                permissionsToBeAsked.add(permissionString);
            } else {

                // Asked before, not granted and no rationale shown means the system will not show
                // the prompt again, so mark it DENIED instead of asking.
                if(!isGranted && !isDenied) {
                    permissionInfo.setState(PermissionState.DENIED);
                    mRequiredPermissions.add(permissionInfo);
                } else if(isGranted) {
                    permissionInfo.setState(PermissionState.ALLOWED);
                    mRequiredPermissions.add(permissionInfo);
                } else {
                    // Denied once but still askable, so it goes back into the request list.
                    permissionsToBeAsked.add(permissionString);
                }
            }
        }

        return permissionsToBeAsked;
    }

    /**
     * Get all the currently {@link PermissionState#DENIED} PermissionInfo.
     * @return A list containing all {@link PermissionState#DENIED} permissions.
     */
    public List<PermissionInfo> getDeniedPermissionInfo() {
        List<PermissionInfo> deniedPermissions = new ArrayList<>();

        for(PermissionInfo permissionInfo : mRequiredPermissions) {
            if(permissionInfo.getState() == PermissionState.DENIED) {
                deniedPermissions.add(permissionInfo);
            }
        }

        return deniedPermissions;
    }

    /**
     * Marks the permissions that still need asking as requested and asks the system for them.
     */
    public void askPermission(FragmentActivity activity) {

        // checkPermissions also updates the stored states as a side effect, so DENIED ones are not
        // re-requested here.
        List<String> permissions = checkPermissions(activity);

        // With nothing left to ask, no system request is made and no result callback will arrive.
        if(permissions.size() > 0) {
            String[] permissionsArray = new String[permissions.size()];
            PermissionPreference preference = new PermissionPreference(activity);
            permissions.toArray(permissionsArray);
            // Recorded before the request so the next checkPermissions can tell "never asked" from
            // "permanently denied".
            preference.setPermissionRequested(permissionsArray);
            ActivityCompat.requestPermissions(activity, permissionsArray,
                    REQUEST_CODE);
        }
    }

    /**
     * Should be called from {@link FragmentActivity#onRequestPermissionsResult(int, String[],
     * int[])}.
     * @param requestCode The requestCode set when asking for permission.
     * @param permissions The permissions asked for.
     * @param grantResults The actual reply.
     * @return {@code true} if all permissions were granted, {@code false} if not.
     */
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
            @NonNull int[] grantResults) {

        boolean allGranted = false;

        // Results for other request codes or mismatched arrays return false without touching any
        // state.
        if(requestCode == REQUEST_CODE && (permissions.length == grantResults.length)) {
            allGranted = permissions.length > 0;

            // An empty result array, as when the request is interrupted, leaves allGranted false.
            for(int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                int result = grantResults[i];
                PermissionInfo permissionInfo = getPermission(permission);

                // Permissions not held by this handler are skipped and do not affect the returned
                // value.
                if(permissionInfo != null) {
                    setState(permissionInfo, result);
                    mRequiredPermissions.add(permissionInfo);
                    allGranted &= permissionInfo.getState() == PermissionState.ALLOWED;
                }
            }
        }

        return allGranted;
    }

    /**
     * Get a permissionInfo from {@link PermissionHandler#mRequiredPermissions}.
     * @param permission The permission as a String.
     * @return The {@link PermissionInfo} if it was found, else {@code null}.
     */
    @Nullable
    private PermissionInfo getPermission(String permission) {
        PermissionInfo searchTarget = null;
        for(PermissionInfo permissionInfo : mRequiredPermissions) {
            if(permissionInfo != null && TextUtils.equals(permission, permissionInfo.getName())) {
                searchTarget = permissionInfo;
                break;
            }
        }
        return searchTarget;
    }

    /**
     * Sets the new {@link PermissionState} for the given permissionInfo.
     * @param permissionInfo The {@link PermissionInfo} to alter.
     * @param result The permission response. {@link PackageManager#PERMISSION_GRANTED} is
     *               {@link PermissionState#ALLOWED}, anything else is
     *               {@link PermissionState#DENIED}.
     * @return The updated {@link PermissionInfo}.
     */
    @NonNull
    private PermissionInfo setState(PermissionInfo permissionInfo, int result) {

        if(result == PackageManager.PERMISSION_GRANTED) {
            permissionInfo.setState(PermissionState.ALLOWED);
        } else {
            permissionInfo.setState(PermissionState.DENIED);
        }

        return permissionInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Copied to a list because Parcel writes typed lists, not sets; the constructor reads it
        // back in the same form.
        dest.writeTypedList(new ArrayList<>(mRequiredPermissions));
    }

    public static final Parcelable.Creator<PermissionHandler> CREATOR
            = new Parcelable.Creator<PermissionHandler>() {
        public PermissionHandler createFromParcel(Parcel in) {
            return new PermissionHandler(in);
        }

        public PermissionHandler[] newArray(int size) {
            return new PermissionHandler[size];
        }
    };
}
