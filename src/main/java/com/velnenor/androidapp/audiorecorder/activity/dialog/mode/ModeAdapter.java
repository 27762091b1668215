/*
 * Lists every AudioModeResource value as a row in a single-choice ListView and writes the picked
 * mode's channel count into the settings model. The constructor copies the modes and finds the
 * saved mode's row once. getView then marks that row as checked when it draws it. A click or long
 * click on a row stores that mode and then notifies the OnModeSelectedListener, which lets the
 * hosting dialog close. onDestroy drops the activity, list view, list and listener, so the adapter
 * must not be used after it.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.mode;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.resources.AudioModeResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The adapter used for the mode alert dialog
 */
public class ModeAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Copy of the enum values in declaration order, so a row position is also the index of its
     * mode.
     */
    private List<AudioModeResource> mList;
    private OnModeSelectedListener mListener;
    private ListView mListView;
    private Activity mContext;
    /**
     * Row that matches the saved mode, or -1 when no listed mode matches, in which case no row is
     * ever checked.
     */
    private int mSelectedPosition;

    /**
     * Constructor
     * @param context       the activity
     * @param listView      the list view
     * @param listener      the on mode selected listener
     */
    public ModeAdapter(Activity context, ListView listView, OnModeSelectedListener listener) {
        mContext = context;
        mListView = listView;
        mListener = listener;
        // Must run before getSelectedPosition, which searches mList.
        initList();
        mSelectedPosition = getSelectedPosition();
    }

    private void initList() {
        mList = new ArrayList<AudioModeResource>(Arrays.asList(AudioModeResource.values()));
    }

    // --- LIFE CYCLE --- //

    /**
     * Destroy all references
     */
    public void onDestroy() {
        mContext = null;
        mList = null;
        mListener = null;
        mListView = null;
    }


    private int getSelectedPosition() {
        // The settings keep the mode as a channel count, and fromChannels maps it back to a
        // resource. For example, a count that maps to the second enum value gives position 1.
        short channel = AuReApp.getModel().getSettingsModel().getAudioMode();
        return mList.indexOf(AudioModeResource.fromChannels(channel));
    }

    // --- ADAPTER --- //

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AudioModeResource getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated without a parent, so no layout params from the list are applied here.
            convertView = mContext.getLayoutInflater().inflate(R.layout.dialog_mode_item, null);
            viewHolder = new ViewHolder(convertView);
        }
        AudioModeResource mode = mList.get(position);
        viewHolder.icon.setImageResource(mode.getIconResourceId());
        viewHolder.title.setText(mode.getTitleResourceId());
        viewHolder.description.setText(mode.getDescriptionResourceId());
        // mSelectedPosition is computed only in the constructor, so a mode saved later shows as
        // checked only after a new adapter is built.
        if (position == mSelectedPosition) {
            mListView.setSelection(position);
            mListView.setItemChecked(position, true);
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    // --- ITEM LISTENERS --- //

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectMode(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectMode(position);
        // Returning true consumes the long press, so the item click listener does not also fire.
        return true;
    }

    private void selectMode(int position) {
        AudioModeResource resource = mList.get(position);
        short channelCount = resource.getChannelCount();
        // The mode is stored before the listener runs, so the dialog is dismissed only after the
        // new mode is saved.
        AuReApp.getModel().getSettingsModel().setAudioMode(channelCount);
        if (mListener != null) {
            mListener.onModeSelected();
        }
    }

    // --- VIEW HOLDER --- //

    /**
     * View holder for the items
     */
    public static class ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final TextView description;

        /**
         * Looks up the three row views once, so recycled rows skip findViewById.
         */
        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.mode_icon);
            title = (TextView) view.findViewById(R.id.mode_title);
            description = (TextView) view.findViewById(R.id.mode_description);
        }
    }

    // --- INTERFACE --- //

    /**
     * Interface callback for when you select a mode
     */
    public interface OnModeSelectedListener {
        /**
         * Called when we choose a mode
         */
        void onModeSelected();
    }
}
