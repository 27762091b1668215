/*
 * Watches the player state through a loader and plays list footer animations: the footer appears
 * when the MAIN player starts playing and disappears when the MAIN player stops or finalizes with
 * no entry after an earlier, different state was seen. Each update stores the delivered PlayerInfo
 * so the next one can be compared with it, and onDestroy detaches the loader and drops the list
 * and animation.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings.animation;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.activity.ListAnimation;
import com.velnenor.androidapp.audiorecorder.model.memory.PlayerInfo;
import com.velnenor.androidapp.audiorecorder.model.resource.PlayerType;
import com.velnenor.androidapp.common.activity.adapter.SupportDataAdapter;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

public class AnimationAdapter extends SupportDataAdapter<PlayerInfo> {
    private ListAnimation mAnimation;
    private ListView mListView;
    private PlayerInfo mLastPlayerInfo;

    public AnimationAdapter(FragmentActivity context, ListView listView) {
        super(context, context.getSupportLoaderManager());
        mListView = listView;
        mAnimation = new ListAnimation();
    }

    public void onDestroy() {
        destroyLoader();
        mListView = null;
        mAnimation = null;
    }

    @Override
    protected void update(Context context, PlayerInfo data) {
        switch (data.getStatus()) {
        case PLAYING:
            if (data.getPlayerType() == PlayerType.MAIN && mAnimation != null) {
                mAnimation.onFooterAppear(mListView);
            }
            break;
        case STOPPED:
        case FINALIZING:
            // The first update never hides the footer, since there is no earlier PlayerInfo, and a
            // repeat equal to the last info is ignored too.
            boolean isPrepared = data.getEntry() == null && data.getPlayerType() == PlayerType.MAIN;
            boolean isFinished = mLastPlayerInfo != null && !data.equals(mLastPlayerInfo);
            // mAnimation is null after onDestroy, which turns these animation calls into no-ops.
            if (isPrepared && isFinished && mAnimation != null) {
                mAnimation.onFooterDisappear(mListView);
            }
            break;
        default:
            break;
        }
        mLastPlayerInfo = data;
    }

    @Override
    protected SupportDataLoader<PlayerInfo> onCreateLoader(Context context) {
        SupportDataLoader<PlayerInfo> loader = new AnimationLoader(context);
        // Reloads are limited to one per 200 ms however often the player URI is notified.
        loader.setUpdateThrottle(200L);
        return loader;
    }
}
