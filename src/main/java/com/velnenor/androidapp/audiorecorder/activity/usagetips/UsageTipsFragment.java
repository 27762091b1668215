/*
 * Builds one page of the usage tips pager. newInstance stores the page position in the arguments
 * bundle, and onCreateView reads it back to pick an image, a title and a description for that
 * page. The title and description come from two parallel string-array resources indexed by the
 * same position, so both arrays need an entry for every page the pager shows.
 */
package com.velnenor.androidapp.audiorecorder.activity.usagetips;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.R;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

public class UsageTipsFragment extends Fragment {

    public static final String FRAGMENT_ID = "position_id";

    /**
     * Passing the position through the arguments bundle lets the framework recreate the fragment
     * on the same page after a configuration change, because a no-argument constructor plus saved
     * arguments is all it uses.
     */
    public static UsageTipsFragment newInstance(int positionId) {
        UsageTipsFragment f = new UsageTipsFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_ID, positionId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View rootView =
                inflater.inflate(R.layout.fragment_usage_tips, container, false);

        setContent(rootView, getArguments().getInt(FRAGMENT_ID));
        return rootView;
    }

    private void setContent(View rootView, int position) {
        ImageView eugeneImageView = (ImageView) rootView.findViewById(R.id.eugeneImage);
        TextView title = (TextView) rootView.findViewById(R.id.usageTipsTitle);
        TextView description = (TextView) rootView.findViewById(R.id.usageTipsDescription);

        // Only positions 0 and 1 get their own image; any other position keeps whatever image the
        // layout declares.
        switch (position) {
            case 0:
                eugeneImageView.setImageResource(R.drawable.eugene_usage_start_recording);
                break;
            case 1:
                eugeneImageView.setImageResource(R.drawable.eugene_usage_stop_recording);
                break;
            default:
        }

        List<String> titleList = Arrays.asList(getActivity()
                .getResources().getStringArray(R.array.AURE_EUGENE_USAGE_TITLE));
        List<String> descriptionList = Arrays.asList(getActivity()
                .getResources().getStringArray(R.array.AURE_EUGENE_USAGE_DESCRIPTION));

        // get(position) throws if the array has fewer entries than the page count the pager asks
        // for.
        title.setText(Html.fromHtml(titleList.get(position)));
        // toHexString renders the color as ARGB hex, and substring(2) drops the first two digits.
        // For an opaque color such as 0xFF336699 this yields "336699", which MessageFormat inserts
        // wherever the description text contains {0}.
        String colorString =
                Integer.toHexString(getResources()
                        .getColor(R.color.eugene_usage_description_tap_firmly))
                        .substring(2);
        description.setText(Html.fromHtml(MessageFormat.format(descriptionList.get(position),
                colorString)), TextView.BufferType.SPANNABLE);
    }
}
