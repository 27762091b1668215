/*
 * Fills the information settings grid with one item per InformationSettings constant and handles
 * taps on it. The grid's position doubles as the constant's ordinal. Only the legal notices item
 * opens something, a notices dialog.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.NoticesDialogFragment;
import com.velnenor.androidapp.audiorecorder.activity.resources.InformationSettings;
import com.velnenor.androidapp.audiorecorder.view.CustomGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter used to bind the ListItems in the GridView.
 */
public class InformationSettingsAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener {
    private FragmentActivity mContext;
    private List<InformationSettings> mList;

    /**
     * Creates the adapter holding the information items.
     *
     * @param context The context to use
     * @param gridView The CustomGridView to bind the adapter to
     */
    public InformationSettingsAdapter(FragmentActivity context, CustomGridView gridView) {
        mContext = context;
        // The list keeps the enum's declaration order, so a position equals the ordinal, which
        // onItemClick relies on.
        mList = new ArrayList<>(Arrays.asList(InformationSettings.values()));
        gridView.setOnItemClickListener(this);
    }

    /**
     * When the Fragment is destroyed, then inform the adapter to not use its resources.
     */
    public void onDestroy() {
        mContext = null;
        mList = null;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public InformationSettings getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay fixed if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingsViewHolder holder;
        // A new view gets a fresh holder. A recycled view reuses the holder that was stored in its
        // tag when it was last bound.
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_settings, null, false);
            holder = new SettingsViewHolder(convertView);
        } else {
            holder = (SettingsViewHolder) convertView.getTag();
        }

        InformationSettings settings = mList.get(position);
        holder.icon.setImageDrawable(mContext.getResources().getDrawable(settings.getIconId()));
        // The name is set from a string resource id, while the description is set to whatever
        // getDescription returns.
        holder.name.setText(settings.getNameId());
        holder.description.setText(settings.getDescription());
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on any item other than the legal notices are ignored.
        if (position == InformationSettings.DESCRIPTION_LEGAL.ordinal()) {
            NoticesDialogFragment.show(mContext);
        }
    }
}
