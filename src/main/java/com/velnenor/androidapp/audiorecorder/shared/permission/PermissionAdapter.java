/*
 * Reduces a list of PermissionInfo to their distinct description resource ids in the constructor,
 * then serves those ids as list rows: getCount and getItem read that list, and getView puts the
 * text of an id into a stock one-line row. The list is fixed once built, so later changes to the
 * given permissions are not seen. No row can be selected.
 */
package com.velnenor.androidapp.audiorecorder.shared.permission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists what the given permissions are used for, one row per description.
 * <p>
 * Permissions that share a description, such as reading and writing storage, give one row.
 */
public class PermissionAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    /**
     * String resource ids of the descriptions, in the order of the permissions given.
     */
    private final List<Integer> mDescriptions;

    /**
     * Creates the adapter.
     *
     * @param context     The context to inflate the rows and read the texts with.
     * @param permissions The permissions to list.
     */
    public PermissionAdapter(Context context, List<PermissionInfo> permissions) {
        mInflater = LayoutInflater.from(context);
        mDescriptions = new ArrayList<>();
        for (PermissionInfo permissionInfo : permissions) {
            Integer description = permissionInfo.getDescription();
            // contains compares Integer values with equals, so permissions with the same resource
            // id give one row at the position of the first; ids A, A, B give the rows A, B.
            if (!mDescriptions.contains(description)) {
                mDescriptions.add(description);
            }
        }
    }

    @Override
    public int getCount() {
        return mDescriptions.size();
    }

    @Override
    public Integer getItem(int position) {
        return mDescriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The rows only inform; none can be picked.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Every row uses the same stock layout, so any recycled view can be reused as it is.
        if (view == null) {
            view = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        // intValue() selects the setText(int) overload, which shows the string resource rather
        // than the number.
        text.setText(getItem(position).intValue());
        return view;
    }
}
