/*
 * Ties together the crop dialog's player and its range bar for one entry. The range bar controller
 * holds the chosen start and end seconds. The player adapter reads them through
 * ReferenceTimeHolder when playing and calls clearTime to refresh the duration label. Index
 * changes come back through OnIndexChangedListener to enable or disable the positive button. The
 * host must call onResume and onPause around its visible period and onDestroy last; after that,
 * every field except the entry is null.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.crop;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerViewHolder;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

public class CropController
        implements CropPlayerAdapter.ReferenceTimeHolder,
        RangeBarController.OnIndexChangedListener {

    private FragmentActivity mContext;
    private final Entry mEntry;
    /**
     * Set by the host once the dialog's buttons exist; it may still be null when indices change,
     * which onIndexChanged tolerates.
     */
    private Button mPositiveButton;
    private ViewHolder mHolder;
    private RangeBarController mRangeBarController;
    private CropPlayerAdapter mPlayerAdapter;

    public CropController(final FragmentActivity context, final View view, final Entry entry) {
        mContext = context;
        mHolder = new ViewHolder(view);
        mEntry = entry;
        mPlayerAdapter = new CropPlayerAdapter(context, context.getSupportLoaderManager(),
                view, this, mEntry);
        mRangeBarController = new RangeBarController(context, mHolder, mEntry, this);
        // Starts loading player data at once; onResume calls initLoader again each time the host
        // dialog starts.
        mPlayerAdapter.initLoader();
    }

    public void onDestroy() {
        mPlayerAdapter.onDestroy();
        mRangeBarController.onDestroy();
        mContext = null;
        mHolder = null;
        mPlayerAdapter = null;
        mRangeBarController = null;
        mPositiveButton = null;
    }

    public void setPositiveButton(final Button positiveButton) {
        mPositiveButton = positiveButton;
    }

    public void onCropConfirmation() {
        // Playback is stopped before the selection is handed to CropConfirmationDialog, which
        // receives both bounds in seconds.
        AuReApp.getMediaPlayerAPI().stop();
        CropConfirmationDialog.show(mContext.getSupportFragmentManager(),
                mEntry, getStartTime(), getEndTime());
    }

    public void onCropCancelled() {
        AuReApp.getMediaPlayerAPI().stop();
    }

    public void onResume() {
        mPlayerAdapter.initLoader();
    }

    public void onPause() {
        mPlayerAdapter.destroyLoader();
    }

    @Override
    public int getStartTime() {
        return mRangeBarController.getStartTime();
    }


    @Override
    public int getEndTime() {
        return mRangeBarController.getEndTime();
    }


    @Override
    public void clearTime() {
        mRangeBarController.updateCropControls();
    }


    @Override
    public void onIndexChanged(final int leftThumbIndex, final int rightThumbIndex) {
        if (mPositiveButton != null) {
            // Equal indices select a zero-length range, so confirming is only allowed while the
            // two thumbs differ.
            mPositiveButton.setEnabled(leftThumbIndex != rightThumbIndex);
        }
    }


    public static class ViewHolder extends PlayerViewHolder {
        public final RangeBar rangeBar;
        public final TextView currentDurationTimeText;

        public ViewHolder(View view) {
            super(view);
            rangeBar =  (RangeBar) view.findViewById(R.id.rangeBar);
            currentDurationTimeText = (TextView) view.findViewById(R.id.duration);
        }
    }
}
