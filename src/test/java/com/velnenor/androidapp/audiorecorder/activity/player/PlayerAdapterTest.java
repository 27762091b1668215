package com.velnenor.androidapp.audiorecorder.activity.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.main.MainFragment;
import com.velnenor.androidapp.audiorecorder.activity.recordings.PlaybackHost;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The player panel of the Recordings tab driving the player service: pause, play, seek and stop,
 * heard on the host's speaker and shown in the panel and the playing notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class PlayerAdapterTest {

    private final PlaybackHost mHost = new PlaybackHost();
    private View mPanel;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        AuReApp.getModel().getSettingsModel().setShowTermsAndConditions(false);
        mHost.start(app);
    }

    @After
    public void tearDown() {
        mHost.stop();
    }

    @Test
    public void pauseSeekPlayAndStop_fromThePanel() throws Exception {
        short[] samples = mHost.feedMicrophone(2 * 44100);
        mHost.record();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getIntent(RuntimeEnvironment.getApplication(),
                        MainFragment.RECORDINGS_TAB)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.recordings_list);
        mHost.await(() -> list.getCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        mPanel = activity.findViewById(R.id.player);
        mHost.await(() -> mHost.heard().length > 0 && shown(R.id.pause_button));

        click(R.id.pause_button);
        mHost.await(() -> status() == PlayerStatus.PAUSED && shown(R.id.play_button));
        int heard = mHost.heard().length;
        Notification paused = shadowOf(mHost.playerService()).getLastForegroundNotification();
        assertEquals(RuntimeEnvironment.getApplication().getString(
                R.string.AURE_NOTIFICATION_TITLE_PAUSED),
                PlaybackHost.remoteText(paused, R.id.notification_title));
        mHost.pass(1000);
        assertEquals(heard, mHost.heard().length);

        // The user drags the seek bar, counted in seconds, to one second.
        SeekBar seekBar = (SeekBar) mPanel.findViewById(R.id.seekbar);
        assertEquals(2, seekBar.getMax());
        SeekBar.OnSeekBarChangeListener user = shadowOf(seekBar).getOnSeekBarChangeListener();
        user.onStartTrackingTouch(seekBar);
        seekBar.setProgress(1);
        user.onProgressChanged(seekBar, 1, true);
        user.onStopTrackingTouch(seekBar);
        assertEquals("00:00:01 / 00:00:02",
                ((TextView) mPanel.findViewById(R.id.duration)).getText().toString());
        mHost.pass(1000);
        click(R.id.play_button);
        mHost.await(() -> status() == PlayerStatus.FINALIZING || status() == PlayerStatus.STOPPED);

        // What was heard before the pause, then the second half: nothing twice, nothing between.
        short[] expected = new short[heard + 44100];
        System.arraycopy(samples, 0, expected, 0, heard);
        System.arraycopy(samples, 44100, expected, heard, 44100);
        assertArrayEquals(expected, mHost.heard());

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        mHost.await(() -> mHost.heard().length > expected.length);
        click(R.id.stop_button);
        mHost.await(() -> mHost.playerService() == null && mPanel.getVisibility() == View.GONE);
        assertEquals(PlayerStatus.STOPPED, status());
        assertNull(AuReApp.getModel().getPlayerModel().getPlayerInfo().getEntry());
        assertTrue(Arrays.equals(Arrays.copyOf(samples, mHost.heard().length - expected.length),
                Arrays.copyOfRange(mHost.heard(), expected.length, mHost.heard().length)));
    }

    private boolean shown(int id) {
        return mPanel.getVisibility() == View.VISIBLE
                && mPanel.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        assertTrue(mPanel.findViewById(id).performClick());
    }

    private static PlayerStatus status() {
        return AuReApp.getModel().getPlayerModel().getPlayerInfo().getStatus();
    }
}
