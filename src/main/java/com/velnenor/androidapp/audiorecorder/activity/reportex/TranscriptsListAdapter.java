/*
 * Binds a cursor of transcript timeline entries into a ListView, where entries of type -1 become
 * header rows and every other type becomes a transcript row, and switches between progress bar,
 * empty view and list around each load. The constructor registers this adapter as the list's
 * adapter and as its click and long-click listener. onCreateLoader shows the spinner, and
 * onLoadFinished hides it and then starts the notification check. When a load returns 1 to 4 rows,
 * a command queue reads all transcripts and, if there are 1 or 2, fills a dismissable card chosen
 * from settings flags, transcript ages and balance. Selection state lives in the app model's
 * transcription selection model, which both row binding and long clicks read or write.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.recordings.HeaderListItem;
import com.velnenor.androidapp.audiorecorder.activity.recordings.RequestProgressUpdater;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.TranscriptSelectedEvent;
import com.velnenor.androidapp.audiorecorder.activity.reportex.model.TranscriptTimelineEntry;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.audiorecorder.model.TimelineEntry;
import com.velnenor.androidapp.audiorecorder.model.TranscriptModel;
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;
import com.velnenor.androidapp.audiorecorder.utils.TimeUtils;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;
import com.velnenor.androidapp.common.activity.adapter.SupportDataListAdapter;
import com.velnenor.androidapp.common.activity.loader.SupportCursorLoader;
import com.velnenor.androidapp.common.command.CommandQueue;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * TranscriptsListAdapter
 * <p>
 * Displays a list of transcriptions.
 */
public class TranscriptsListAdapter extends SupportDataListAdapter<TimelineEntry> implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Matches the two layouts newView inflates: the header layout for type -1 and the transcript
     * layout for every other type.
     */
    private static final int NUM_OF_VIEW_TYPES = 2;

    private final ProgressBar mProgressBar;

    private final View mEmptyView;

    private final ListView mList;

    private final FragmentActivity mFragmentActivity;

    /**
     * Started in initLoader and stopped in destroyLoader, so its lifetime follows the loader's.
     */
    private RequestProgressUpdater mUpdater;

    /**
     * Looked up by id, so it can be null; the list overload of showNotification returns early in
     * that case.
     */
    private final CardView mNotificationCard;

    /**
     * Class constructor. Initiates fragment activity, connects to list view
     * And initiates multiple selection.
     * @param fragmentActivity - The Activity
     * @param view - The view, specifically the all-transcriptions view
     */
    TranscriptsListAdapter(@NonNull FragmentActivity fragmentActivity, @NonNull View view) {
        // The activity's support loader manager runs the loader built in onCreateLoader.
        super(fragmentActivity, fragmentActivity.getSupportLoaderManager());
        mFragmentActivity = fragmentActivity;
        mProgressBar = (ProgressBar)view.findViewById(R.id.progress);
        mEmptyView = view.findViewById(R.id.empty_view);
        mList = (ListView)view.findViewById(R.id.transcripts_list);
        // The adapter handles its own clicks, so getItem(position) in the listeners reads the same
        // data the rows show.
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(this);
        mList.setAdapter(this);
        mNotificationCard = (CardView) view.findViewById(R.id.snackbar_card);
        // Built with the list so it can act on the list's selection; no reference to it is kept
        // here.
        new TransMultipleSelection(fragmentActivity, mList);
        mUpdater = new RequestProgressUpdater(fragmentActivity);
    }

    /**
     * Updates a list item, applying the multiple selection state.
     * @param context The application context.
     * @param holder The holder to update.
     * @param position The position of the holder.
     * @param transcriptTimelineEntry Object holding all necessary information to show
     *                                 a single transcription in a list
     */
    @Override
    protected void update(Context context, ItemAdapter<TimelineEntry> holder, int position, TimelineEntry transcriptTimelineEntry) {
        // Type -1 marks a header row, which the base class binds.
        if (transcriptTimelineEntry.getType() == -1) {
            super.update(context, holder, position, transcriptTimelineEntry);
        } else {
            AuReModel model = AuReApp.getModel();
            // The cast holds because newItemAdapter creates a TranscriptItemAdapter for every type
            // other than -1.
            TranscriptItemAdapter transcriptItemAdapter =(TranscriptItemAdapter) holder;
            //If we are not in multiple selection mode, we set the list to single choice.
            boolean isMyRecordingsMultipleSelection = model.getTranscriptionSelectionModel().isMultipleSelection();
            boolean checked = false;
            // Outside multiple selection the list is put back to single choice and the row stays
            // unchecked; inside it, the checked state comes from the selection model, so a
            // recycled row shows its own entry's state.
            if (!isMyRecordingsMultipleSelection) {
                mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            } else {
                checked = model.getTranscriptionSelectionModel().containsEntry(transcriptTimelineEntry);
            }
            transcriptItemAdapter.update(context, transcriptTimelineEntry, isMyRecordingsMultipleSelection);
            // Runs for every transcript row, so a recycled view never keeps the checked state of
            // the row it showed before.
            mList.setItemChecked(position, checked);
        }
    }

    /**
     * Initializes the loader and starts the request progress updater.
     */
    @Override
    public void initLoader() {
        super.initLoader();
        mUpdater.start();
    }

    /**
     * Destroys the loader and stops the request progress updater.
     */
    @Override
    public void destroyLoader() {
        super.destroyLoader();
        mUpdater.stop();
    }

    @Override
    protected int getItemViewType(TimelineEntry timelineEntry) {
        // The entry's type is used directly, so headers report -1.
        return timelineEntry.getType();
    }

    @Override
    protected TimelineEntry fromCursor(@Nullable Cursor cursor) {
        return TranscriptTimelineEntry.fromCursor(cursor);
    }

    @Override
    protected View newView(Context context, @NonNull LayoutInflater inflater, int type) {
        switch (type) {
            case -1:
                // Inflated with no parent; the ListView attaches the row itself.
                return inflater.inflate(R.layout.item_recordings_header, null);
            default:
                return inflater.inflate(R.layout.item_transcripts_list, null);
        }
    }

    @Override
    protected ItemAdapter<TimelineEntry> newItemAdapter(Context context, View newView, int type) {
        ItemAdapter<TimelineEntry> itemAdapter;
        switch (type) {
            case -1:
                // Header rows reuse the recordings screen's header item.
                itemAdapter = new HeaderListItem(newView);
                break;
            default:
                itemAdapter = new TranscriptItemAdapter(mFragmentActivity, new TranscriptsListViewHolder(newView));
                break;
        }
        return itemAdapter;
    }

    @Override
    protected Loader<Cursor> onCreateLoader(Context context) {
        // Each new loader shows the spinner and hides both list and empty view until
        // onLoadFinished.
        setLoading(true, false);
        return new TranscriptListLoader(context);
    }

    /**
     * Method for handling the on item click event
     * Posts a TranscriptSelectedEvent for the clicked transcription.
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TranscriptTimelineEntry trancriptTimelineEntry = (TranscriptTimelineEntry) getItem(position);
        long _id = trancriptTimelineEntry.getId();
        // Only the row id travels on the bus; subscribers decide what opening a transcript means.
        EventBus.getDefault().post(new TranscriptSelectedEvent(_id));
    }

    /**
     * Method for handling on item long click event
     * This will toggle multiple selection in get model.
     * @param adapterView
     * @param view
     * @param position
     * @param l
     * @return always true
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A long click switches to modal multiple choice, flags the selection model and checks the
        // pressed row; returning true consumes the gesture, so onItemClick does not also fire.
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        AuReApp.getModel().getTranscriptionSelectionModel().setMultipleSelection(true);
        mList.setItemChecked(position, true);
        return true;
    }

    /**
     * Called when the loader has finished loading.
     * @param loader
     * @param cursor
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        // The list shows only for a non-null cursor with at least one row; a null or empty cursor
        // shows the empty view instead.
        setLoading(false, cursor != null && cursor.getCount() > 0);
        // The notification check runs after every finished load, including reloads triggered by
        // the content observer.
        showNotification(cursor);
    }

    /**
     * Setting loading for progress bar.
     * @param loading
     * @param listIsVisible
     */
    private void setLoading(boolean loading, boolean listIsVisible) {
        if (loading) {
            mProgressBar.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mList.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            // The empty view and the list are always opposite once loading ends.
            mEmptyView.setVisibility(listIsVisible ? View.GONE : View.VISIBLE);
            mList.setVisibility(listIsVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * If there are between 1 and 4 entries, this will load all transcriptions
     * and show a notification card related to this amount
     * @param cursor
     */
    private void showNotification(@Nullable final Cursor cursor) {
        if (cursor == null) {
            return;
        }

        int nrOfTranscripts = cursor.getCount();

        // Only 1 to 4 rows go on; for example 5 rows, or 0, return before any command is queued.
        if (nrOfTranscripts == 0 || nrOfTranscripts > 4) {
            return;
        }

        // Final so the anonymous command can fill it in run and read it in onFinish.
        final List<Transcript> transcriptList = new ArrayList<>();
        CommandQueue commandQueue = new CommandQueue(mFragmentActivity, false, null);
        commandQueue.add(new CommandQueue.Command() {

            @Override
            public boolean run() {
                // This reads getTranscripts, not the timeline query the loader uses. A null cursor
                // returns false, so onFinish shows nothing.
                Cursor cursor = AuReApp.getModel().getTranscriptionModel().getTranscripts();
                if (cursor == null) {
                    return false;
                }

                TranscriptModel transcriptionModel = AuReApp.getModel().getTranscriptionModel();
                // On an empty cursor isAfterLast is already true, so the list stays empty and the
                // list overload returns at its size check.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    transcriptList.add(transcriptionModel.fromCursor(cursor));
                    cursor.moveToNext();
                }
                // The cursor is opened here, so it is closed here.
                cursor.close();
                return true;
            }

            @Override
            public void onFinish(boolean success) {
                if (success) {
                    showNotification(transcriptList);
                }
            }
        });
    }

    /**
     * Shows a notification card related to amount of transcriptions
     * @param list list of transcriptions
     */
    private void showNotification(@NonNull List<Transcript> list) {
        if (mNotificationCard == null) {
            return;
        }

        // Only one or two transcripts qualify for a card.
        if (list.size() > 2 || list.size() == 0 ) {
            return;
        }

        //Fetching all flags from model
        final SettingsModel model = AuReApp.getModel().getSettingsModel();
        // The edit flag is not part of the check below: if the four numbered flags are all off,
        // nothing is shown even when this flag is on.
        final boolean editAtReportexFlag = model.getShowEditAtReportexNotification();
        boolean firstNotificationFlag = model.getShowFirstNotification();
        boolean secondNotificationFlag = model.getShowSecondNotification();
        boolean thirdNotificationFlag = model.getShowThirdNotification();
        boolean fourthNotificationFlag = model.getShowFourthNotification();

        if (!firstNotificationFlag && !secondNotificationFlag && !thirdNotificationFlag && !fourthNotificationFlag) {
            return;
        }
        boolean transcriptionOpened = model.getTranscriptionOpened();

        TextView header = (TextView)mNotificationCard.findViewById(R.id.snackbar_header);
        TextView text = (TextView)mNotificationCard.findViewById(R.id.snackbar_text);
        final Button actionButton = (Button)mNotificationCard.findViewById(R.id.snackbar_action_button);
        ImageButton closeButton = (ImageButton)mNotificationCard.findViewById(R.id.snackbar_close_button);

        long now = System.currentTimeMillis();
        // The first and second entries are taken in the order getTranscripts returned them.
        long mostRecentTimestamp = list.get(0).getTimestamp();
        // With a single transcript the second timestamp defaults to now, giving it an age of 0.
        long secondMostRecentTimestamp = now;
        if(list.size() > 1) {
            secondMostRecentTimestamp = list.get(1).getTimestamp();
        }
        // For example, a balance of 9 counts as low and a balance of 10 does not.
        boolean lowBalance = 10 > model.getReportexBalance(mFragmentActivity);

        // Displaying Edit at Reportex Notification first
        final int notificationShown;
        // The edit card takes priority over all numbered cards.
        if (editAtReportexFlag) {
            header.setText(R.string.AURE_TRANSCRIPTS_NOTIFICATION_REPORTEX_HEADER);
            text.setText(R.string.AURE_TRANSCRIPTS_NOTIFICATION_REPORTEX_TEXT);
            actionButton.setText(R.string.AURE_TRANSCRIPTS_NOTIFICATION_REPORTEX_BUTTON);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsModel model = AuReApp.getModel().getSettingsModel();
                    Uri uri = model.getReportexLink();
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    mFragmentActivity.startActivity(i);
                }
            });
            mNotificationCard.setVisibility(View.VISIBLE);
            notificationShown = 1;
        }
        // 1 Displaying week old first transcript notification
        else if (firstNotificationFlag && list.size() == 1 && !transcriptionOpened && now-mostRecentTimestamp > 7L * 24L * 60L * 60L * 1000L) {
            header.setText(R.string.AURE_TRANSCRIPTS_NOTIFICATION_1_HEADER);
            text.setText(R.string.AURE_TRANSCRIPTS_NOTIFICATION_1_TEXT);
            mNotificationCard.setVisibility(View.VISIBLE);
            notificationShown = 2;
        }
        // 2 Displaying two week old first transcript notification
        else if (secondNotificationFlag && list.size() == 1 && now-mostRecentTimestamp > 14L * 24L * 60L * 60L * 1000L) {
            header.setText(R.string.AURE_TRANSCRIPTS_NOTIFICATION_2_HEADER);
            // Unboxed to an int for TimeUtils.getHoursAndMinutes, which formats it into the text.
            int noc = Integer.valueOf(AuReApp.getModel().getSettingsModel().getNumberOfComplimentaryMinutes());
            String time = TimeUtils.getHoursAndMinutes(mFragmentActivity,noc);
            text.setText(mFragmentActivity.getString(R.string.AURE_TRANSCRIPTS_NOTIFICATION_2_TEXT,time));
            mNotificationCard.setVisibility(View.VISIBLE);
            notificationShown = 3;
        }
        // 3 Displaying notification when the second transcript is over a week old
        else if (thirdNotificationFlag && list.size() == 2 && now-secondMostRecentTimestamp > 7L * 24L * 60L * 60L * 1000L) {
            header.setText(R.string.AURE_TRANSCRIPTS_NOTIFICATION_3_HEADER);
            text.setText(R.string.AURE_TRANSCRIPTS_NOTIFICATION_3_TEXT);
            actionButton.setText(R.string.AURE_TRANSCRIPTS_NOTIFICATION_3_BUTTON_TEXT);
            mNotificationCard.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkuActivity.startActivity(mFragmentActivity);
                }
            });
            notificationShown = 4;
        }
        else if (fourthNotificationFlag && lowBalance) {
            header.setText(R.string.AURE_TRANSCRIPTS_NOTIFICATION_4_HEADER);
            // Narrowed to int to match TimeUtils.getHoursAndMinutes.
            int balance = (int)model.getReportexBalance(mFragmentActivity);
            String time = TimeUtils.getHoursAndMinutes(mFragmentActivity,balance);
            text.setText(mFragmentActivity.getString(R.string.AURE_TRANSCRIPTS_NOTIFICATION_4_TEXT,time));
            actionButton.setText(R.string.AURE_TRANSCRIPTS_NOTIFICATION_4_BUTTON_TEXT);
            mNotificationCard.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SkuActivity.startActivity(mFragmentActivity);
                }
            });
            notificationShown = 5;
        } else {
            notificationShown = 0;
        }

        // The close listener is replaced on every call, so it always disables the flag of the card
        // chosen last.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNotificationCard.setVisibility(View.GONE);
                switch (notificationShown) {
                    case 1:
                        // Closing the card turns off its setting, so the same card is not chosen
                        // on later loads.
                        model.setDisableEditAtReportexNotification();
                        break;
                    case 2:
                        model.setDisableFirstNotification();
                        break;
                    case 3:
                        model.setDisableSecondNotification();
                        break;
                    case 4:
                        model.setDisableThirdNotification();
                        break;
                    case 5:
                        model.setDisableFourthNotification();
                        break;
                }
            }
        });

    }


    @Override
    public int getViewTypeCount() {
        return NUM_OF_VIEW_TYPES;
    }

    /**
     * Class for creating the loader. Will get a cursor from transcription model.
     */
    private static class TranscriptListLoader extends SupportCursorLoader {

        private TranscriptListLoader(Context context) {
            super(context);
        }

        /**
         * Fetches the timeline transcripts.
         * @return Cursor containing the timeline transcripts
         */
        @Override
        protected Cursor doQuery() {
            // Rows of this cursor become list items through TranscriptTimelineEntry.fromCursor.
            return AuReApp.getModel().getTranscriptionModel().getTimelineTranscripts();
        }

        /**
         * Also registers the observer for changes to the transcription model's URI
         * @param cursor
         * @param observer
         */
        @Override
        protected void registerContentObserver(Cursor cursor, ContentObserver observer) {
            // Besides the base registration, it also watches the transcription model's URI so that
            // changes there reload the list.
            super.registerContentObserver(cursor, observer);
            Context context = getContext().getApplicationContext();
            // The application context keeps the registration from holding the activity, and
            // notifyForDescendants is false, so only changes reported for that exact URI trigger a
            // reload.
            context.getContentResolver().registerContentObserver(AuReApp.getModel()
                    .getTranscriptionModel().getUri(), false, observer);
        }
    }
}
