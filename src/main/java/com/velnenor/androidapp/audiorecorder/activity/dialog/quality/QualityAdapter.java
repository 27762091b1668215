/*
 * Backs a single-choice list of the enabled audio formats and writes the picked format into the
 * settings model. The constructor loads the enabled formats, then finds the row of the currently
 * saved quality, and getView marks that row checked on the list view as it is drawn. A click or
 * long click turns the row's resource back into an AudioFormat, stores it as the audio quality and
 * then notifies the listener. onDestroy clears every reference, so the adapter must not be used
 * after it.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.quality;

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
import com.velnenor.androidapp.audiorecorder.activity.resources.AudioFormatResource;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

import java.util.List;

public class QualityAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private List<AudioFormatResource> mList;

    private Activity mContext;

    private OnQualitySelectedListener mListener;

    private ListView mListView;

    /**
     * Index in mList of the saved quality, computed once at construction; it is -1 when the saved
     * format is not among the enabled ones, and then no row gets checked.
     */
    private int mSelectedPosition;

    public QualityAdapter(Activity context, ListView listView, OnQualitySelectedListener listener) {
        mContext = context;
        mListView = listView;
        mListener = listener;

        initList();

        // Must run after initList, because getSelectedPosition searches mList.
        mSelectedPosition = getSelectedPosition();
    }

    /**
     * Releases the references held by the adapter
     */
    public void onDestroy() {
        mContext = null;
        mList = null;
        mListener = null;
        mListView = null;
    }

    private void initList() {
        mList = AudioFormatResource.enabledValues();
    }

    /**
     * Maps the saved AudioFormat to its resource and looks it up by equality in the enabled list;
     * for example, a saved format at the third enabled entry gives 2.
     */
    private int getSelectedPosition() {
        AudioFormat quality = AuReApp.getModel().getSettingsModel().getAudioQuality();
        AudioFormatResource formatRes = AudioFormatResource.fromAudioFormat(quality);
        return mList.indexOf(formatRes);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so row 2 has id 2; this holds because the list is never changed
        // after construction.
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Recycled rows carry their holder as a tag, set just before returning, so the child views
        // are looked up only once per inflated row.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mContext.getLayoutInflater().inflate(R.layout.dialog_quality_item, null);
            holder = new ViewHolder(convertView);
        }

        AudioFormatResource audioFormat = mList.get(position);

        holder.icon.setImageResource(audioFormat.getListIconResourceId());
        holder.title.setText(audioFormat.getTitleResourceId());
        holder.description.setText(audioFormat.getDescriptionResourceId());

        // The saved row is checked only when it is drawn, and that needs the list in single-choice
        // mode.
        if (position == mSelectedPosition) {
            mListView.setSelection(position);
            mListView.setItemChecked(position, true);
        }

        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectQuality(position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectQuality(position);
        // Returning true marks the long press as consumed.
        return true;
    }

    /**
     * Saves the choice at once; the listener is optional, and without one the choice is only
     * stored.
     */
    private void selectQuality(int position) {
        AudioFormat audioFormat = mList.get(position).toAudioFormat();

        AuReApp.getModel().getSettingsModel().setAudioQuality(audioFormat);

        if (mListener != null) {
            mListener.onQualitySelected();
        }
    }

    /**
     * Caches the icon, title and description views of one row so rebinding skips findViewById.
     */
    public static class ViewHolder {

        public final ImageView icon;

        public final TextView title;

        public final TextView description;

        /**
         * Default constructor
         *
         * @param view
         *            to get view holder
         */
        public ViewHolder(View view) {
            icon = (ImageView)view.findViewById(R.id.quality_icon);
            title = (TextView)view.findViewById(R.id.quality_title);
            description = (TextView)view.findViewById(R.id.quality_description);
        }
    }

    /**
     * Interface to listen to quality selection
     */
    public interface OnQualitySelectedListener {
        /**
         * Functions to be performed after audio quality selection
         */
        void onQualitySelected();
    }
}
