/*
 * Builds the list of actions offered for one recording and turns a tap on a row into the matching
 * action. The constructor filters RecordingOption values once, in declaration order: TRANSCRIBE
 * stays only when the reportex setting is on, and filter options stay only when the entry's format
 * is not MR122. getView binds each option's icon and name to a row, and onItemClick starts the
 * chosen action and then tells the listener. onDestroy clears the list and context references, so
 * no other method may be called after it.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.fileoption;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.dialog.crop.CropDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.delete.DeleteSingleDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.details.RecordingDetailsDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.filter.ApplyFilterDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.move.MoveFileDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.rename.RenameFileDialog;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.FileOption;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.OptionScreen;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The Adapter used to populate the RecordingOptionDialog.
 * This class is also responsible for starting the right DialogFragment when an option is chosen.
 */
public class RecordingOptionsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Fixed after construction; positions from the ListView index into this filtered list, not
     * into RecordingOption.values().
     */
    private List<RecordingOption> mList;
    private FragmentActivity mContext;
    private LayoutInflater mInflater;
    private FragmentManager mFragmentManager;
    private final Entry mEntry;
    private OnOptionSelectedListener mListener;

    /**
     * Constructor
     * @param context the context to use
     * @param fragmentManager the fragmentmanager to use.
     * @param entry The entry for the recording where the options are valid
     * @param listener A callback to be called when an item is selected
     */
    public RecordingOptionsAdapter(FragmentActivity context, FragmentManager fragmentManager,
                                   Entry entry, OnOptionSelectedListener listener) {
        mContext = context;
        mInflater = context.getLayoutInflater();
        // Example: an MR122 entry loses both APPLY_FILTERS and CROP, the two options whose
        // isFilter flag is true.
        boolean includeFilters = entry.getFormat() != AudioFormat.MR122;
        boolean reportexEnabled = AuReApp.getModel().getSettingsModel().getReportexEnabled();

        List<RecordingOption> list = new ArrayList<RecordingOption>();
        for (RecordingOption option : RecordingOption.values()) {
            // Example: with reportex off and a non-MR122 entry, seven of the eight options remain;
            // if the entry is also MR122, five remain.
            if ((reportexEnabled || option != RecordingOption.TRANSCRIBE)
                    && (includeFilters || !option.isFilter())) {
                list.add(option);
            }
        }
        mList = list;
        mFragmentManager = fragmentManager;
        mEntry = entry;
        mListener = listener;
    }

    /**
     * Drops the activity, fragment manager, inflater, list and listener; mEntry is final and
     * stays. RecordingOptionsDialog calls this from its own onDestroy.
     */
    public void onDestroy() {
        mFragmentManager = null;
        mContext = null;
        mInflater = null;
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
        // Position doubles as the id because the list never changes after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        // Recycled rows carry their ViewHolder in the tag, so view lookups run only once per
        // inflated row.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = mInflater.inflate(R.layout.item_recording_options_list, null);
            viewHolder = new ViewHolder(view);
        }
        RecordingOption option = mList.get(position);
        viewHolder.icon.setImageResource(option.getIconId());
        viewHolder.name.setText(option.getNameId());
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks the option up in the filtered list, so the same position can mean different
        // options for different entries.
        RecordingOption option = mList.get(position);
        switch (option) {
            case SHARE:
                // Most cases send an analytics event before acting; APPLY_FILTERS and MOVE_FILE go
                // straight to their dialogs.
                AuReApp.getAnalyticsManager().sendFileOption(FileOption.SHARE,
                        OptionScreen.OVERFLOW_MENU);
                // shareFile and MoveFileDialog both take lists, so the single entry is wrapped in
                // a one-element list.
                List<Entry> list = new ArrayList<Entry>();
                list.add(mEntry);
                AuReApp.getProviderManager().shareFile(mContext, list);
                break;
            case TRANSCRIBE:
                AuReApp.getAnalyticsManager().sendFileOption(FileOption.TRANSCRIBE,
                        OptionScreen.OVERFLOW_MENU);
                MainActivity.startReportexActivity(mContext, mEntry.getId());
                break;
            case RENAME:
                AuReApp.getAnalyticsManager().sendFileOption(FileOption.RENAME,
                        OptionScreen.OVERFLOW_MENU);
                RenameFileDialog.show(mFragmentManager, mEntry);
                break;
            case APPLY_FILTERS:
                ApplyFilterDialog.show(mFragmentManager, mEntry);
                break;
            case CROP:
                AuReApp.getAnalyticsManager().sendFileOption(FileOption.CROP,
                        OptionScreen.OVERFLOW_MENU);
                // Playback is stopped before the crop dialog is shown.
                AuReApp.getMediaPlayerAPI().stop();
                CropDialog.show(mFragmentManager, mEntry);
                break;
            case MOVE_FILE:
                ArrayList<Entry> movedList = new ArrayList<Entry>();
                movedList.add(mEntry);
                MoveFileDialog.show(mFragmentManager, movedList);
                break;
            case DETAILS:
                AuReApp.getAnalyticsManager().sendFileOption(FileOption.DETAILS,
                        OptionScreen.OVERFLOW_MENU);
                RecordingDetailsDialog.show(mFragmentManager, mEntry);
                break;
            case DELETE:
                AuReApp.getAnalyticsManager().sendFileOption(FileOption.DELETE,
                        OptionScreen.OVERFLOW_MENU);
                DeleteSingleDialog.show(mFragmentManager, mEntry);
                break;
            default:
                break;
        }

        // Runs for every option after its action has been started; RecordingOptionsDialog uses it
        // to dismiss itself.
        if (mListener != null) {
            mListener.onOptionSelected(option);
        }
    }

    /**
     * Lets the host react once an option's action has been started.
     */
    public interface OnOptionSelectedListener {
        /**
         * Called when the user has picked an option.
         *
         * @param option The option that was selected from the user
         */
        void onOptionSelected(RecordingOption option);
    }

    /**
     * Holds the icon and title views of one row so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView name;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.title);
        }
    }

}
