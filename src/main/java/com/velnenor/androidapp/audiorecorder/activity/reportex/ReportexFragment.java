/*
 * Lets the user pick a transcription language for one recording and start its transcription. The
 * recording id travels in the arguments that newInstance sets. onViewCreated reads that id, loads
 * the saved locale, builds display names from the settings' available-language list and fills a
 * RecyclerView with them. mSelectedLocale is the shared selection: row clicks in the inner adapter
 * write and persist it, binding reads it to check a radio button, and the button reads it to build
 * the language tag it posts with a TranscribeEvent. A label shows the recording length next to the
 * remaining balance.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.TranscribeEvent;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.Action;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.utils.TimeUtils;
import com.velnenor.androidapp.common.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReportexFragment extends Fragment {
    private static final String ARG_RECORDING_ENTRY_ID = "recordingEntryId";

    private RecyclerView mRecyclerView;

    private Button mTranscribeButton;

    /**
     * Current language choice; null until one is saved in settings or picked in the list.
     */
    private Locale mSelectedLocale;

    @NonNull
    public static ReportexFragment newInstance(long entryId) {
        Bundle args = new Bundle();
        args.putLong(ARG_RECORDING_ENTRY_ID, entryId);

        ReportexFragment fragment = new ReportexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(getString(R.string.AURE_TRANSCRIBE_TITLE));

        View view = inflater.inflate(R.layout.fragment_reportex, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if(args == null)
        {
            Log.get().e("Incorrect fragment arguments");
            return;
        }

        // A missing key returns -1, so an absent id and a negative one both stop setup here.
        long id = args.getLong(ARG_RECORDING_ENTRY_ID, -1);
        if(id < 0)
        {
            Log.get().e("Incorrect fragment arguments");
            return;
        }

        mSelectedLocale = AuReApp.getModel().getSettingsModel().getTranscribeLocale();

        ArrayList<Locale> locales = getLocales();
        ArrayList<CharSequence> localeNames = new ArrayList<>();

        // Names are built in getLocales order, so a list position maps to the locale at the same
        // index; a locale with a country shows as, for example, "English (United States)", while
        // one without a country shows the language alone.
        for(Locale locale : locales)
        {
            String country = locale.getDisplayCountry();
            localeNames.add(TextUtils.isEmpty(country)
                            ? locale.getDisplayLanguage()
                            : locale.getDisplayLanguage() + " (" + country + ")");
        }

        mTranscribeButton = view.findViewById(R.id.transcribe_button);
        // The button stays disabled while no locale is chosen, because getSpeechmaticLanguage
        // reads mSelectedLocale without a null check; a row click sets the locale and enables it.
        if(mSelectedLocale == null)
        {
            mTranscribeButton.setEnabled(false);
        }

        mRecyclerView = view.findViewById(R.id.language_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        LanguageSelectionAdapter adapter = new LanguageSelectionAdapter(localeNames);
        mRecyclerView.setAdapter(adapter);

        mTranscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AuReApp.getAnalyticsManager().sendAction(Action.TRANSCRIBE);
                EventBus.getDefault().post(new TranscribeEvent(id, getSpeechmaticLanguage()));
            }
        });

        AuReModel model = AuReApp.getModel();
        double millis = model.getEntryModel().getEntry(id).getDuration();
        // Duration in milliseconds is rounded up to whole minutes, so 90,000 ms gives 1.5 and then
        // 2 minutes.
        int minutes = (int) Math.ceil(millis / (1000 * 60));
        String recordingHoursAndMinutes = TimeUtils.getHoursAndMinutes(getContext(), minutes);
        // The balance is truncated to an int and formatted by the same minutes-based helper as the
        // recording length.
        int balance = (int) model.getSettingsModel().getReportexBalance(getContext());
        String timeLeftHoursAndMinutes = TimeUtils.getHoursAndMinutes(getContext(), balance);
        String labelText = getString(R.string.AURE_TRANSCRIPTION_RECORDING_TIME_AND_TIME_LEFT_LABEL,
                recordingHoursAndMinutes, timeLeftHoursAndMinutes);

        TextView label = view.findViewById(R.id.time_label);
        label.setText(labelText);
    }

    /**
     * Joins the language code and the country code with a hyphen, so en_US gives "en-US", while a
     * locale with no country such as de gives just "de".
     */
    private String getSpeechmaticLanguage()
    {
        String country = mSelectedLocale.getCountry();
        return TextUtils.isEmpty(country)
                ? mSelectedLocale.getLanguage()
                : mSelectedLocale.getLanguage() + "-" + country;
    }

    private class LanguageSelectionAdapter
            extends RecyclerView.Adapter<LanguageSelectionAdapter.LanguageViewHolder> {
        private List<CharSequence> mEntries;

        LanguageSelectionAdapter(List<CharSequence> entries) {
            mEntries = entries;
        }

        @Override
        public int getItemCount() {
            return mEntries.size();
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_language_list, parent, false
            );


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The clicked row's layout position indexes a freshly fetched locale list,
                    // which lines up with the displayed names only while the settings' language
                    // list is unchanged.
                    int position = mRecyclerView.getChildLayoutPosition(view);
                    ArrayList<Locale> locales = getLocales();
                    mSelectedLocale = locales.get(position);

                    AuReApp.getModel().getSettingsModel().setTranscribeLocale(mSelectedLocale);

                    mTranscribeButton.setEnabled(true);
                    // Rebinding every row clears the old radio button and checks the new one.
                    notifyDataSetChanged();
                }
            });

            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            CharSequence item = mEntries.get(position);
            ArrayList<Locale> locales = getLocales();
            holder.name.setText(item);

            // Both branches set the state because a recycled holder keeps the checked state of the
            // row it last showed.
            if(null != mSelectedLocale &&
                    mSelectedLocale.equals(locales.get(position)))
               holder.radioButton.setChecked(true);
            else
                holder.radioButton.setChecked(false);
        }


        class LanguageViewHolder extends RecyclerView.ViewHolder {

            TextView name;
            RadioButton radioButton;

            LanguageViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.text1);
                radioButton = view.findViewById(R.id.radiobutton1);
                // An unclickable radio button lets the tap reach the row listener, which owns the
                // selection.
                radioButton.setClickable(false);
            }
        }

    }

    @NonNull
    private ArrayList<Locale> getLocales()
    {
        // The settings hold a semicolon-separated list; a null list gives an empty result and so
        // an empty language list.
        String lang = AuReApp.getModel().getSettingsModel().getAvailableLanguages();
        if(lang != null)
        {
            return getLocales(lang.split(";"));
        }

        return new ArrayList<Locale>();
    }

    @NonNull
    private ArrayList<Locale> getLocales(@NonNull String[] options)
    {
        ArrayList<Locale> value = new ArrayList<>();
        Locale[] locales = Locale.getAvailableLocales();
        Locale defaultLocale = Locale.getDefault();
        for(Locale locale: locales)
        {
            for(String option: options)
            {
                if(option.equals(locale.toString()))
                {
                    if(locale.equals(defaultLocale))
                    {
                        value.add(0, locale);
                    }
                    else
                    {
                        value.add(locale);
                    }

                    break;
                }
            }
        }

        return value;
    }
}
