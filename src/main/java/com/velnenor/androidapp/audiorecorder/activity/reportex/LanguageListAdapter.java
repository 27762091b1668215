/*
 * Adapts a list of LanguageEntry objects to rows inflated from item_language_list, where the
 * inflated root is itself the TextView, and shows each entry's toString() text; a
 * LanguageListViewHolder kept in each row's tag lets recycled rows skip inflation.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.model.LanguageEntry;

import java.util.List;

public class LanguageListAdapter extends ArrayAdapter<LanguageEntry> {
    private final Context mContext;
    /**
     * The list passed to the constructor; getView reads entries from it by position.
     */
    private final List<LanguageEntry> mListItems;

    public LanguageListAdapter(@NonNull Context context, @NonNull List<LanguageEntry> listItems) {
        super(context,R.layout.item_language_list, listItems);
        mContext = context;
        mListItems = listItems;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LanguageListViewHolder viewHolder;
        // A null convertView means no recycled row is offered, so a new one is inflated, with the
        // parent used only for layout params; a recycled row already carries its holder in its
        // tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_language_list, parent, false);
            viewHolder = new LanguageListViewHolder((TextView) convertView);
        } else {
            viewHolder = (LanguageListViewHolder) convertView.getTag();
        }

        viewHolder.label.setText(mListItems.get(position).toString());
        convertView.setTag(viewHolder);

        return convertView;
    }
}
