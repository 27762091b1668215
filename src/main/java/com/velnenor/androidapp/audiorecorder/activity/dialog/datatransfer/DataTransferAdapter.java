/*
 * Lists every data transfer option as a row with a name and an icon, and checks the row that
 * matches the mode stored in the settings model. On a click it writes the chosen mode back to the
 * settings model and notifies a listener. Row position doubles as the mode's enum ordinal, so the
 * option list and the mode enum must list their constants in the same order. The adapter holds the
 * context, list view and listener until onDestroy clears them.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.datatransfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.resources.DataTransferResource;
import com.velnenor.androidapp.audiorecorder.activity.settings.SettingsViewHolder;
import com.velnenor.androidapp.audiorecorder.network.DataTransferMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataTransferAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * The interface for implementing callbacks on data transfer option selection
     */
    public interface OnOptionSelectedListener {

        /**
         * Callback when data transfer option has been selected
         */
        void onOptionSelected();
    }

    private ListView mListView;
    private OnOptionSelectedListener mListener;
    private Context mContext;
    /**
     * Position of the row to mark checked; set from the stored mode's ordinal at construction and
     * updated on each click.
     */
    private int mSelectedPosition;

    private List<DataTransferResource> mList;

    /**
     * Constructs DataTransferAdapter object with the given parameter.
     * @param context the context
     * @param listView the list view
     * @param listener the data transfer option listener
     */
    public DataTransferAdapter(Context context, ListView listView,
            OnOptionSelectedListener listener) {
        DataTransferResource[] resources = DataTransferResource.values();
        mList = new ArrayList<DataTransferResource>(Arrays.asList(resources));
        mListView = listView;
        mContext = context;
        mListener = listener;
        // For example, a stored mode whose ordinal is 1 makes row 1 the checked row.
        mSelectedPosition = getSelectedPosition();
    }

    /**
     * Frees the contexts and listeners that are being held by the adapter
     */
    public void onDestroy() {
        // After this call the adapter must not be bound or clicked again, since getCount, getView
        // and onItemClick read the cleared fields.
        mContext = null;
        mList = null;
        mListener = null;
        mListView = null;
    }

    private int getSelectedPosition() {
        return AuReApp.getModel().getSettingsModel().getDataTransferMode().ordinal();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DataTransferResource getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SettingsViewHolder holder;
        if (view == null) {
            LayoutInflater layoutInflater =
                    (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_settings, null, false);

            holder = new SettingsViewHolder(view);
        } else {
            holder = (SettingsViewHolder)view.getTag();
        }

        // Checking happens while rows are bound, so the stored mode is marked when its row is
        // drawn.
        if (position == mSelectedPosition) {
            mListView.setSelection(position);
            mListView.setItemChecked(position, true);
        }

        DataTransferResource entry = getItem(position);
        holder.name.setText(entry.getTextId());
        holder.icon.setImageDrawable(mContext.getResources().getDrawable(entry.getIconId()));

        // The holder is kept as the view's tag so that a recycled row reuses it in the branch
        // above.
        view.setTag(holder);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the option constant to the mode of the same name; valueOf throws
        // IllegalArgumentException if no mode has that name.
        DataTransferMode entry = DataTransferMode.valueOf(getItem(position).name());
        AuReApp.getModel().getSettingsModel().setDataTransferMode(entry);
        mSelectedPosition = position;
        if (mListener != null) {
            mListener.onOptionSelected();
        }
    }
}
