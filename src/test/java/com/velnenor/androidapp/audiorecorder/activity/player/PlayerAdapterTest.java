/*
 * Records two seconds through PlaybackHost, opens the Recordings tab and plays the recording from
 * its list row. It then works the player panel's buttons and seek bar while checking what the
 * host's speaker has received. Every step waits with mHost.await on the player status and the
 * panel's views, and pass moves time on to show that a pause stops output. The final comparisons
 * build the expected sample stream from the fed samples: what was heard before the pause, the
 * second second after the seek, and a fresh start on the second play.
 */
package com.velnenor.androidapp.audiorecorder.activity.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.recordings.PlaybackHost;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The player panel of the Recordings tab driving the player service: pause, seek, play and stop,
 * as the host's speaker hears them and the panel and the notification show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class,
        PlaybackHost.Speaker.class})
public class PlayerAdapterTest {

    // Started at construction, so each test instance has its own running host without a @Before
    // method.
    private final PlaybackHost mHost = new PlaybackHost().start();
    private View mPanel;

    @Test
    public void pauseSeekPlayAndStop_fromThePanel() throws Exception {
        // 2 * 44100 samples are two seconds here, which is why the seek bar's maximum is 2 and the
        // second second begins at index 44100.
        short[] samples = mHost.feedMicrophone(2 * 44100);
        mHost.record();
        MainActivity activity = mHost.openRecordings();
        ListView list = (ListView) activity.findViewById(R.id.recordings_list);
        mHost.await(() -> PlaybackHost.audioRows(list).size() == 1);
        int row = PlaybackHost.audioRows(list).get(0);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        mPanel = activity.findViewById(R.id.player);
        mHost.await(() -> mHost.heard().length > 0 && shown(R.id.pause_button));

        click(R.id.pause_button);
        mHost.await(() -> PlaybackHost.player() == PlayerStatus.PAUSED && shown(R.id.play_button));
        // The count heard at the pause is the cut point for the expected stream; passing one
        // second after it must add nothing.
        int heard = mHost.heard().length;
        assertEquals("Paused", mHost.notificationText(shadowOf(mHost.playerService())
                .getLastForegroundNotification(), R.id.notification_title));
        mHost.pass(1000);
        assertEquals(heard, mHost.heard().length);

        // The user drags the seek bar, which counts seconds, to one second.
        SeekBar seekBar = (SeekBar) mPanel.findViewById(R.id.seekbar);
        assertEquals(2, seekBar.getMax());
        // The listener is called in the order of a real drag: start tracking, a user change of
        // progress, then stop tracking.
        SeekBar.OnSeekBarChangeListener user = shadowOf(seekBar).getOnSeekBarChangeListener();
        user.onStartTrackingTouch(seekBar);
        seekBar.setProgress(1);
        user.onProgressChanged(seekBar, 1, true);
        user.onStopTrackingTouch(seekBar);
        assertEquals("00:00:01 / 00:00:02",
                ((TextView) mPanel.findViewById(R.id.duration)).getText().toString());
        mHost.pass(1000);
        click(R.id.play_button);
        mHost.await(() -> PlaybackHost.player() == PlayerStatus.STOPPED);

        // What was heard before the pause, then the second second: nothing twice, nothing between.
        short[] expected = new short[heard + 44100];
        // If 30000 samples were heard before the pause, expected holds those 30000, then samples
        // 44100 to 88199: 74100 samples in all.
        System.arraycopy(samples, 0, expected, 0, heard);
        System.arraycopy(samples, 44100, expected, heard, 44100);
        assertArrayEquals(expected, mHost.heard());

        // Played again from the start, then stopped: the panel goes.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        // The second click on the row plays from the start, so the samples added after expected
        // must match the first samples of the recording.
        mHost.await(() -> mHost.heard().length > expected.length);
        click(R.id.stop_button);
        mHost.await(() -> mHost.playerService() == null && mPanel.getVisibility() == View.GONE);
        assertEquals(PlayerStatus.STOPPED, PlaybackHost.player());
        assertNull(AuReApp.getModel().getPlayerModel().getPlayerInfo().getEntry());
        short[] again = mHost.heard();
        // again.length - expected.length is the number of samples the second play produced before
        // the stop.
        assertArrayEquals(Arrays.copyOf(samples, again.length - expected.length),
                Arrays.copyOfRange(again, expected.length, again.length));
    }

    // The panel must be on screen as well, so a visible button inside a hidden panel does not
    // count as shown.
    private boolean shown(int id) {
        return mPanel.isShown() && mPanel.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // performClick returns true only when a click listener ran. No looper is idled here, so
    // callers wait for the effect.
    private void click(int id) {
        assertTrue(mPanel.findViewById(id).performClick());
    }
}
