/*
 * Lists every TranscriptOption as an icon-and-title row and, when a row is tapped, carries out
 * that option for the single transcript given at construction. Share opens a plain-text send
 * chooser. Rename opens a second alert that stores the new title through the command queue. Delete
 * hands over to DeleteSingleTranscriptDialog through the stored fragment manager. After any option
 * the listener is told. onDestroy nulls the activity, inflater, list and listener, after which no
 * other adapter method may run.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.transcriptoption;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.delete.DeleteSingleTranscriptDialog;
import com.velnenor.androidapp.audiorecorder.activity.reportex.TranscriptUtils;
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;
import com.velnenor.androidapp.common.command.CommandQueue;

import java.util.Arrays;
import java.util.List;

/**
 * The Adapter used to populate the TranscriptOptionsDialog. It also carries out the option the
 * user chose: sharing the transcript text, renaming the transcript or asking to delete it.
 */
public class TranscriptOptionsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Holds the enum values in declaration order, so a row's position is its index in that order
     * and getItemId simply returns the position.
     */
    private List<TranscriptOption> mList;
    private FragmentActivity mContext;
    private LayoutInflater mInflater;
    private FragmentManager mFragmentManager;
    /**
     * Final and left in place by onDestroy; every option acts on this one transcript.
     */
    private final Transcript mTranscript;
    private OnOptionSelectedListener mListener;

    /**
     * Constructor
     *
     * @param context         the context to use
     * @param fragmentManager the fragment manager to show further dialogs with
     * @param transcript      the transcript the options apply to
     * @param listener        a callback to be called when an item is selected
     */
    public TranscriptOptionsAdapter(FragmentActivity context, FragmentManager fragmentManager,
                                    Transcript transcript, OnOptionSelectedListener listener) {
        mContext = context;
        mInflater = context.getLayoutInflater();
        // Arrays.asList gives a fixed-size list, so no option rows can be added or removed.
        mList = Arrays.asList(TranscriptOption.values());
        mFragmentManager = fragmentManager;
        mTranscript = transcript;
        mListener = listener;
    }

    /**
     * Drops references to the activity, fragment manager and listener so a destroyed dialog does
     * not keep them alive.
     */
    public void onDestroy() {
        // With mList null, getCount and getView would fail, so the owning dialog must stop using
        // the adapter before calling this.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // run only for newly inflated rows.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = mInflater.inflate(R.layout.item_recording_options_list, null);
            viewHolder = new ViewHolder(view);
        }
        TranscriptOption option = mList.get(position);
        viewHolder.icon.setImageResource(option.getIconId());
        viewHolder.name.setText(option.getNameId());
        // For a new row this stores the holder so later calls can reuse it; for a recycled row it
        // sets the same holder again.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TranscriptOption option = mList.get(position);
        switch (option) {
            case SHARE:
                // mContext is the activity given at construction, which share and showRenameDialog
                // need to start a chooser and to build an alert.
                share(mContext, mTranscript);
                break;
            case RENAME:
                showRenameDialog(mContext, mTranscript);
                break;
            case DELETE:
                // Nothing is deleted here; this only opens the delete dialog for the transcript,
                // and that dialog takes it from there.
                DeleteSingleTranscriptDialog.show(mFragmentManager, mTranscript);
                break;
            default:
                break;
        }

        // Called for every option, so the options dialog can close.
        if (mListener != null) {
            mListener.onOptionSelected(option);
        }
    }

    /**
     * Offers the transcript text, headed by its title, to the apps that take plain text.
     */
    private static void share(Context context, Transcript transcript) {
        // The shared text is the title, then the divider, then the trimmed transcription. The
        // subject extra carries the title alone.
        String text = transcript.getTitle() + TranscriptUtils.SPEAKER_DIVIDER
                + TranscriptUtils.getTranscription(context, transcript).trim();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, transcript.getTitle());
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser is shown every time, with its heading taken from a string resource.
        context.startActivity(Intent.createChooser(sendIntent,
                context.getText(R.string.AURE_TRANSCRIPT_SHARE)));
    }

    /**
     * Asks for a new title of the transcript; OK stores it, unless it is empty or unchanged.
     * The recording keeps its own name.
     */
    private static void showRenameDialog(Context context, final Transcript transcript) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit_text);
        // Prefilled with the current title, so an OK pressed without editing is caught below as
        // unchanged.
        editText.setText(transcript.getTitle());
        // The application context is used for the command queue, since the queued write can
        // outlive this dialog and its activity.
        final Context appContext = context.getApplicationContext();
        new AlertDialog.Builder(context)
                .setTitle(R.string.AURE_DIALOG_RENAME_TITLE)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed before both checks, so "  Notes  " against a current
                        // title "Notes" counts as unchanged and nothing is written.
                        final String title = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(title) || title.equals(transcript.getTitle())) {
                            return;
                        }
                        // The in-memory title changes at once, on the click, before the queued
                        // command stores it.
                        transcript.setTitle(title);
                        // The row is written in the command queue, away from the main thread.
                        new CommandQueue(appContext, false, null).add(new CommandQueue.Command() {
                            @Override
                            public boolean run() {
                                // insert is the call used to store the changed transcript. run
                                // returns true whatever happens, and onFinish ignores the result.
                                AuReApp.getModel().getTranscriptionModel().insert(transcript);
                                return true;
                            }

                            @Override
                            public void onFinish(boolean result) {
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Receives the picked option after the adapter has already started acting on it.
     */
    public interface OnOptionSelectedListener {
        /**
         * Called when the user has picked an option.
         *
         * @param option The option that was selected from the user
         */
        void onOptionSelected(TranscriptOption option);
    }

    /**
     * Caches the icon and title views of a row so recycled rows skip the lookups.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView name;

        /**
         * The row layout must contain views with the ids icon and title. A missing id leaves the
         * field null, and getView would then fail on it.
         */
        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.title);
        }
    }
}
