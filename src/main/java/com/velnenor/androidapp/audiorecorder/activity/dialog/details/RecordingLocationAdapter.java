package com.velnenor.androidapp.audiorecorder.activity.dialog.details;

import android.app.LoaderManager;
import android.content.Context;

import com.velnenor.androidapp.common.activity.adapter.DataAdapter;
import com.velnenor.androidapp.common.activity.loader.DataLoader;

/**
 * Manages loading of the current recording location.
 */
public class RecordingLocationAdapter extends DataAdapter<RecordingLocation> {

    /**
     * Told each time the location is reloaded, not only once.
     */
    public interface OnRecordingLocationLoadedListener {

        void onRecordingLocationLoaded(String location);
    }

    private OnRecordingLocationLoadedListener mListener;

    /**
     * Creates a new RecordingLocationAdapter.
     *
     * @param context The current context
     * @param loaderManager The current loader manager.
     * @param listener The listener that is notified when the location has been loaded.
     */
    public RecordingLocationAdapter(Context context, LoaderManager loaderManager,
            OnRecordingLocationLoadedListener listener) {
        super(context, loaderManager);

        mListener = listener;
    }

    @Override
    protected void update(Context context, RecordingLocation data) {
        // The listener may be null, and then loaded data is dropped.
        if (mListener != null) {
            mListener.onRecordingLocationLoaded(data.recordingLocation);
        }
    }

    @Override
    protected DataLoader<RecordingLocation> onCreateLoader(Context context) {
        return new RecordingLocationLoader(context);
    }
}
