package com.velnenor.androidapp.audiorecorder.activity.recordings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.main.MainFragment;
import com.velnenor.androidapp.audiorecorder.service.mediaplayer.MediaPlayerService;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/**
 * The Recordings tab of the real MainActivity after two recordings made through the recorder
 * service: the list, and a tap that plays a recording through the player service to its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class RecordingsFragmentTest {

    private final PlaybackHost mHost = new PlaybackHost();
    private Application mApp;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        AuReApp.getModel().getSettingsModel().setShowTermsAndConditions(false);
        mHost.start(mApp);
    }

    @After
    public void tearDown() {
        mHost.stop();
    }

    @Test
    public void twoRecordings_areListedNewestFirst_andATapPlaysOneToItsEnd() throws Exception {
        short[] olderSamples = mHost.feedMicrophone(44100);
        Entry older = mHost.record();
        mHost.nextSecond();
        mHost.feedMicrophone(2 * 44100);
        Entry newer = mHost.record();
        mActivity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getIntent(mApp, MainFragment.RECORDINGS_TAB)).setup().get();
        final ListView list = (ListView) mActivity.findViewById(R.id.recordings_list);
        mHost.await(() -> PlaybackHost.audioRows(list).size() == 2);

        List<Integer> rows = PlaybackHost.audioRows(list);
        assertEquals(newer.getSimpleName(), text(list, rows.get(0), R.id.filename));
        assertEquals(older.getSimpleName(), text(list, rows.get(1), R.id.filename));
        assertTrue(text(list, rows.get(0), R.id.info), text(list, rows.get(0), R.id.info).startsWith("00:00:02, "));
        assertTrue(text(list, rows.get(1), R.id.info).startsWith("00:00:01, "));

        int tapped = rows.get(1);
        list.performItemClick(list.getChildAt(tapped - list.getFirstVisiblePosition()), tapped,
                list.getItemIdAtPosition(tapped));
        final View player = mActivity.findViewById(R.id.player);
        mHost.await(() -> mHost.isPlaying() && player.getVisibility() == View.VISIBLE);
        assertEquals(older.getSimpleName(),
                ((TextView) player.findViewById(R.id.audio_description)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause_button).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.play_button).getVisibility());
        assertTrue(list.isItemChecked(tapped));
        Notification playing = shadowOf(mHost.playerService()).getLastForegroundNotification();
        assertEquals(mApp.getString(R.string.AURE_NOTIFICATION_TITLE_PLAYING),
                PlaybackHost.remoteText(playing, R.id.notification_title));

        mHost.await(() -> AuReApp.getModel().getPlayerModel().getPlayerInfo().getStatus()
                == PlayerStatus.STOPPED && mHost.playerService() == null);
        File file = AuReApp.getModel().getInternalPublicModel().getFile(older);
        assertArrayEquals(olderSamples, HostMedia.readSamples(file));
        assertArrayEquals(olderSamples, mHost.heard());
        mHost.await(() -> player.findViewById(R.id.play_button).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.pause_button).getVisibility());
    }

    private static String text(ListView list, int position, int id) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
