package com.velnenor.androidapp.audiorecorder.activity.recordings;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * Holds the views of one recording row, looked up once so binding does not repeat findViewById.
 */
public class ListItemViewHolder {

    /**
     * TextView that contains the name of this Entry
     */
    public final TextView filename;

    /**
     * TextView that contains the recording info of this Entry
     */
    public final TextView info;

    /**
     * ImageView that contains the icon for current recording format
     */
    public final ImageView typeIcon;

    /**
     * ImageView that contains the icon for current storage location
     */
    public final ImageView storageIcon;

    /**
     * ImageView that will show a checkbox if on multiple selection mode
     * and an empty placeholder if not
     */
    public ImageView checkbox;

    /**
     * ImageButton that display a popup menu with file options
     */
    public final ImageButton optionsButton;

    /**
     * Indeterminate progress view used to display whenever
     * an asynchronous operation is running over the Entry
     */
    public final View progressView;

    /**
     * Button to cancel asynchronous operation
     */
    public final ImageButton cancelButton;

    /**
     * Button to retry asynchronous operation
     */
    public final ImageButton retryButton;

    /**
     * ProgressBar that display the percentage of the transmission
     */
    public final ProgressBar transProgressbar;

    public ListItemViewHolder(View itemView) {
        // Retrieve all view items
        filename = (TextView) itemView.findViewById(R.id.filename);
        info = (TextView) itemView.findViewById(R.id.info);
        typeIcon = (ImageView) itemView.findViewById(R.id.type_icon);
        storageIcon = (ImageView) itemView.findViewById(R.id.storage_icon);
        checkbox = (ImageView) itemView.findViewById(R.id.checkbox_image);
        optionsButton = (ImageButton) itemView.findViewById(R.id.overflow);
        progressView = itemView.findViewById(R.id.progress);
        cancelButton = (ImageButton) itemView.findViewById(R.id.cancel_operation);
        retryButton = (ImageButton) itemView.findViewById(R.id.retry_operation);
        transProgressbar = (ProgressBar) itemView.findViewById(R.id.trans_progressbar);

        // Backwards compatible ProgressBar color for transmission progress
        if (Build.VERSION.SDK_INT < 21) {
            Drawable wrapDrawable = DrawableCompat.wrap(transProgressbar.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable,
                    ContextCompat.getColor(itemView.getContext(), R.color.actionbar_color));
            transProgressbar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            Drawable drawable = transProgressbar.getIndeterminateDrawable();
            drawable.setColorFilter(ContextCompat.getColor(itemView.getContext(),
                    R.color.actionbar_color), PorterDuff.Mode.SRC_IN);
        }
    }
}
