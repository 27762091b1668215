/*
 * Fills a list of non-clickable rows, one for each RecordingDetails constant in declaration order,
 * each showing the constant's icon and label plus a value taken from the entry. getItemText builds
 * the values again on every getView call. The storage row also shows an SD card subpath that
 * arrives later: updateLocation trims the loaded path with parseSdCardPath, stores it and asks the
 * list to redraw. onDestroy drops the activity and the list, so it must be the last call made on
 * the adapter.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.details;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.resources.AudioFormatResource;
import com.velnenor.androidapp.audiorecorder.activity.resources.ProviderTypeResource;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.text.TimerFormatter;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A simple adapter for displaying recording details.
 * <p>
 * This class will give the name, date, format, length and location of a recording.
 */
public class RecordingDetailsAdapter extends BaseAdapter {

    /**
     * To add a space after text.
     */
    public static final String WHITESPACE = " ";

    /**
     * To reset text.
     */
    public static final String EMPTY = "";

    private Activity mContext;

    private final Entry mEntry;

    /**
     * Empty until updateLocation supplies a path, so the storage row first shows only the
     * provider's url.
     */
    private String mExternalLocation = EMPTY;

    private List<RecordingDetails> mList;

    /**
     * Constructor.
     *
     * @param context The current activity
     * @param entry The entry that contains the details.
     */
    public RecordingDetailsAdapter(Activity context, Entry entry) {
        mContext = context;
        mList = Arrays.asList(RecordingDetails.values());
        mEntry = entry;
    }

    /**
     * Releases the references held by this adapter.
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
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position keeps the details rows from being selected or
        // clicked.
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row already carries its ViewHolder in its tag, so its child views are not
        // looked up again.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = getLayoutInflater().inflate(
                    R.layout.item_recording_details_list, parent, false);

            holder = new ViewHolder(convertView);
        }

        setup(holder, mList.get(position));
        convertView.setTag(holder);

        return convertView;
    }

    private void setup(ViewHolder holder, RecordingDetails element) {
        String title = mContext.getString(element.getTextResourceId());
        holder.icon.setImageResource(element.getIconResourceId());
        // The label gets a trailing space so it stays apart from the value shown next to it.
        holder.title.setText(title + WHITESPACE);
        holder.description.setText(getItemText(element));
    }

    private String getItemText(RecordingDetails element) {
        String text = EMPTY;

        switch (element) {
            case NAME: {
                text = mEntry.getSimpleName();
                break;
            }
            case CREATION_DATE: {
                DateFormat dateFormat = DateFormat.getDateTimeInstance();
                // The timestamp is taken as milliseconds since the epoch and shown in the default
                // locale's date and time style.
                text = dateFormat.format(new Date(mEntry.getTimestamp()));
                break;
            }
            case FORMAT: {
                AudioFormatResource format =
                        AudioFormatResource.fromAudioFormat(mEntry.getFormat());

                // Any channel count other than 1 is labelled stereo.
                text = format.toString(mContext, mEntry.getChannels())
                        + WHITESPACE + (mEntry.getChannels() == 1
                                ? mContext.getString(R.string.AURE_TEXT_AUDIO_PROPERTY_MONO)
                                : mContext.getString(R.string.AURE_TEXT_AUDIO_PROPERTY_STEREO));

                break;
            }
            case LENGTH: {
                text = String.valueOf(TimerFormatter.formatInterval(mEntry.getDuration()));
                break;
            }
            case STORAGE: {
                ProviderTypeResource resource = ProviderTypeResource
                        .fromProviderType(mEntry.getProviderType());

                text = resource.getUrl(mContext);

                // Only SD card storage gets the subpath appended. The leading slash is stripped
                // once and written back into the field, so later redraws find it already trimmed.
                if (resource == ProviderTypeResource.SDCARD) {

                    if (mExternalLocation.startsWith("/")) {
                        mExternalLocation = mExternalLocation.replaceFirst("/", "");
                    }
                    text += mExternalLocation;
                }
                break;
            }
            default: {
                break;
            }
        }

        return text;
    }

    /**
     * When a new location has been fetched this method will update the dialog.
     */
    public void updateLocation(String location) {
        // The path is stored only for SD card entries, but the list is redrawn in every case.
        if (mEntry.getProviderType() == ProviderType.SDCARD) {
            mExternalLocation = parseSdCardPath(location);
        }
        notifyDataSetChanged();
    }

    /**
     * Skips the path up to and including its third slash and drops the last segment. For
     * "/storage/sdcard1/Music/Rec/a.wav" the loop stops at 17, just past the third slash, and the
     * last slash is at 26, so the result is "Music/Rec". "/a/b" has only two slashes, so the loop
     * ends at its length 4 and the else branch returns "/a". A null or empty path gives "".
     */
    private String parseSdCardPath(String path) {
        String parsed = EMPTY;

        if (!TextUtils.isEmpty(path)) {
            int MOUNT_POINT_SLASH = 3;

            /* get first occurrence of path mount point */
            int pos = 0;
            int slashCount = 0;
            while ((pos < path.length()) && (slashCount < MOUNT_POINT_SLASH)) {
                if (path.charAt(pos) == '/') {
                    slashCount++;
                }
                pos++;
            }
            /* get last occurrence of path slash */
            int lastSlash = path.lastIndexOf('/');

            /* get substring between mount point and last occurrence of path slash */
            if (lastSlash > pos) {
                parsed = path.substring(pos, lastSlash);
            } else {
                parsed = path.substring(0, lastSlash);
            }
        }

        return parsed;
    }

    private LayoutInflater getLayoutInflater() {
        return mContext.getLayoutInflater();
    }

    public static class ViewHolder {

        public final ImageView icon;

        public final TextView title;

        public final TextView description;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.description);
        }
    }
}
