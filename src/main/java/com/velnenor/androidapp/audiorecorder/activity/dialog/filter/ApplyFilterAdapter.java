package com.velnenor.androidapp.audiorecorder.activity.dialog.filter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.fileoption.RecordingOptionsAdapter;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.FileOption;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.OptionScreen;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

import java.util.Arrays;
import java.util.List;

/**
 * The adapter used in the {@link ApplyFilterDialog}.
 */
public class ApplyFilterAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Activity mContext;

    private List<RecordingFilter> mList;

    private final Entry mEntry;

    private OnFilterSelectedListener mListener;

    /**
     * Creates a new ApplyFilterAdapter with the specified context.
     *
     * @param context the context used to inflate layout.
     * @param entry the entry the filter should be applied to.
     * @param listener to be called on selection.
     */
    public ApplyFilterAdapter(Activity context, Entry entry, OnFilterSelectedListener listener) {
        mContext = context;
        // The list order follows the declaration order of RecordingFilter, so reordering the enum
        // constants reorders the dialog rows.
        mList = Arrays.asList(RecordingFilter.values());
        mEntry = entry;
        mListener = listener;
    }

    /**
     * Called when the adapter is no longer needed.
     */
    public void onDestroy() {
        // After this, getCount and getView would throw, so the adapter must be detached from its
        // list first.
        mContext = null;
        mList = null;
        mListener = null;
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
        // Items are enum constants in a fixed list, so the position works as a stable id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RecordingOptionsAdapter.ViewHolder viewHolder;
        // A recycled row already carries its holder in the tag; fresh rows get a new holder that
        // is stored below.
        if (view != null) {
            viewHolder = (RecordingOptionsAdapter.ViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = mContext.getLayoutInflater();
            // Inflated without a parent, so the root layout params of the row layout are not
            // applied.
            view = inflater.inflate(R.layout.item_recording_filter_list, null);
            viewHolder = new RecordingOptionsAdapter.ViewHolder(view);
        }

        RecordingFilter item = mList.get(position);
        viewHolder.icon.setImageResource(item.getIconId());
        viewHolder.name.setText(item.getNameId());

        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RecordingFilter item = mList.get(position);
        // Analytics is sent before the provider call, and both report OVERFLOW_MENU as the screen.
        switch (item) {
            case NORMALIZATION:
                AuReApp.getAnalyticsManager().sendFileOption(
                        FileOption.NORMALIZATION, OptionScreen.OVERFLOW_MENU);
                AuReApp.getProviderManager().normalizeFile(mEntry);
                break;
            case WIND_FILTER:
                AuReApp.getAnalyticsManager().sendFileOption(
                        FileOption.WIND_FILTER, OptionScreen.OVERFLOW_MENU);
                AuReApp.getProviderManager().filterFile(mEntry);
                break;
            // A constant added to RecordingFilter without a case here is only passed to the
            // listener; nothing is applied.
            default:
        }

        // The listener is null after onDestroy, so a late click still applies the filter but
        // dismisses nothing.
        if (mListener != null) {
            mListener.onFilterSelected(item);
        }
    }

    /**
     * The interface to be called when a filter has been selected.
     */
    public interface OnFilterSelectedListener {

        /**
         * Called if a filter was selected.
         *
         * @param filter the selected {@link RecordingFilter}.
         */
        void onFilterSelected(RecordingFilter filter);
    }
}
