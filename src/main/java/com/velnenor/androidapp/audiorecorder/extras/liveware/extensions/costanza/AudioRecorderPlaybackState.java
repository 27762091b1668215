/*
 * Shows the playback screen for one recording. A PlayState value picks which layout the base class
 * renders and decides what a play-button release does. Touch releases queue commands on a
 * CommandQueue, and those commands call the media player API and change the state when they run.
 * setAudioPlayerStatus feeds player reports into the same state. The entry's duration is formatted
 * once as HH:mm:ss whenever the entry is set. The timer is stopped at construction and in finish,
 * and started again in resume.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.shared.handler.Updater;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;
import com.velnenor.androidapp.common.Log;
import com.velnenor.androidapp.common.command.CommandQueue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AudioRecorderPlaybackState extends AudioRecorderState {
    private static final int LAYOUT_PAUSED = R.layout.costanza_player_pause_state;
    private static final int LAYOUT_STOPPED = R.layout.costanza_player_pause_state;
    private static final int LAYOUT_PLAYING = R.layout.costanza_player_play_state;
    private static final int LAYOUT_CONFIRM = R.layout.costanza_player_confirm;
    private static final int LAYOUT_ERROR = R.layout.costanza_player_error;
    /**
     * May be null, and every use checks it first.
     */
    private final Updater mTimer;
    /**
     * Formats a second count as HH:mm:ss in the default locale. The calendar taken on the next
     * line is this formatter's own calendar, so getTimeString changes the object the formatter
     * reads.
     */
    private final DateFormat mRecordingTimeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private final Calendar mCalendar = mRecordingTimeFormatter.getCalendar();
    private final CommandQueue mQueue;
    private Entry mEntry;
    /**
     * Written by queued commands, setAudioPlayerStatus and onBackPressed. Read by getLayout, draw
     * and the play-button listener.
     */
    private PlayState mCurrentPlayState;
    /**
     * The full entry duration, shown instead of the live time once playback has stopped.
     */
    private String mRecordDuration;
    /**
     * While true, a release in PAUSED or STOPED only clears the flag and does not start playback.
     * Building a layout in any named state also clears it.
     */
    private boolean mFirstRelease = true;

    public AudioRecorderPlaybackState(Context context, IStateListener stateListener, Entry entry, Updater timer) {
        super(context, stateListener);
        // setupClickables already ran from the base constructor before this line, so the listeners
        // read mQueue and the other fields only when a touch arrives.
        mQueue = new CommandQueue(context, false, null);
        mCurrentPlayState = PlayState.PAUSED;
        mEntry = entry;
        mTimer = timer;
        if (mTimer != null) {
            mTimer.stop();
        }
        // The entry must be non-null, because its duration is read at once.
        mRecordDuration = getTimeString(mEntry.getDurationInSeconds());
    }

    @Override
    protected int getLayout() {
        // Each of the four named states clears mFirstRelease as a side effect of rendering, so
        // after the first redraw a release in PAUSED starts playback. STOPED and ENDED fall to the
        // last branch, which returns the paused layout and leaves the flag as it is.
        if (mCurrentPlayState == PlayState.PAUSED) {
            mFirstRelease = false;
            return LAYOUT_PAUSED;
        } else if (mCurrentPlayState == PlayState.PLAYING) {
            mFirstRelease = false;
            return LAYOUT_PLAYING;
        } else if (mCurrentPlayState == PlayState.CONFIRM) {
            mFirstRelease = false;
            return LAYOUT_CONFIRM;
        } else if (mCurrentPlayState == PlayState.ERROR) {
            mFirstRelease = false;
            return LAYOUT_ERROR;
        } else {
            return LAYOUT_PAUSED;
        }
    }

    private String getTimeString(int timestamp) {
        // Clearing zeroes every field before the second count alone is set. The lenient calendar
        // carries any overflow into minutes and hours, so 3725 formats as 01:02:05. A count of
        // 86400 or more wraps back to 00:00:00, because HH only reaches 23.
        mCalendar.clear();
        mCalendar.set(Calendar.SECOND, timestamp);
        return mRecordingTimeFormatter.format(mCalendar.getTime());
    }

    @Override
    protected void setupClickables() {
        final TouchButton playbutton = new TouchButton();
        playbutton.setPosition(80, 76, 70, 70);
        playbutton.setOnTouchListener(new TouchButton.OnTouchListener() {
            @Override
            public void onTouch(ControlTouchEvent controlTouchEvent) {
                // Only release events act. The state is checked now, but the new state is written
                // only when the queued command runs.
                if (controlTouchEvent.getAction() == Control.Intents.TOUCH_ACTION_RELEASE) {
                    if (mCurrentPlayState == PlayState.PLAYING) {
                        Log.get().d("onTouch recording state");
                        mQueue.add(new CommandQueue.Command() {
                            @Override
                            public boolean run() {
                                AuReApp.getMediaPlayerAPI().pause();
                                mCurrentPlayState = PlayState.PAUSED;
                                return true;
                            }

                            @Override
                            public void onFinish(boolean b) {
                            }
                        });
                    } else if (mCurrentPlayState == PlayState.PAUSED || mCurrentPlayState == PlayState.STOPED) {
                        // If no layout has been built yet, the first release after construction
                        // only clears the flag.
                        if (!mFirstRelease) {
                            mQueue.add(new CommandQueue.Command() {
                                @Override
                                public boolean run() {
                                    AuReApp.getMediaPlayerAPI().play(mEntry);
                                    mCurrentPlayState = PlayState.PLAYING;
                                    return true;
                                }

                                @Override
                                public void onFinish(boolean b) {
                                }
                            });
                        } else {
                            mFirstRelease = false;
                        }
                    } else if((controlTouchEvent.getAction() == Control.Intents.TOUCH_ACTION_RELEASE)
                            && mFirstRelease){
                        mFirstRelease = false;
                    } else if (mCurrentPlayState == PlayState.CONFIRM) {
                        mQueue.add(new CommandQueue.Command() {
                            @Override
                            public boolean run() {
                                AuReApp.getMediaPlayerAPI().stop();
                                AuReApp.getProviderManager().deleteFile(mEntry);
                                mCurrentPlayState = PlayState.STOPED;
                                return true;
                            }

                            @Override
                            public void onFinish(boolean b) {
                            }
                        });
                    }
                }
            }
        });

        final TouchButton stopButton = new TouchButton();
        stopButton.setPosition(170, -24, 60, 60);
        stopButton.setOnTouchListener(new TouchButton.OnTouchListener() {
            @Override
            public void onTouch(ControlTouchEvent controlTouchEvent) {
                if (controlTouchEvent.getAction() == Control.Intents.TOUCH_ACTION_RELEASE) {
                    // The stop button never deletes anything itself. It queues a switch to
                    // CONFIRM, so the next play-button release performs the deletion.
                    mQueue.add(new CommandQueue.Command() {
                        @Override
                        public boolean run() {
                            if (mCurrentPlayState != PlayState.CONFIRM) {
                                mCurrentPlayState = PlayState.CONFIRM;
                            }
                            return true;
                        }

                        @Override
                        public void onFinish(boolean b) {
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void draw(RelativeLayout relativeLayout, Canvas canvas) {
        // The CONFIRM and ERROR layouts get no time text.
        if (mCurrentPlayState == PlayState.PAUSED || mCurrentPlayState == PlayState.STOPED
                || mCurrentPlayState == PlayState.PLAYING) {
            // Once playback has stopped, the full duration is shown if a time string exists.
            // Otherwise the latest time string is shown, and it may be null if none has been set
            // yet.
            if (mRecordingTime != null && mCurrentPlayState == PlayState.STOPED) {
                final TextView time = (TextView) relativeLayout.findViewById(R.id.timeSW2);
                time.setText(mRecordDuration);
            } else {
                final TextView time = (TextView) relativeLayout.findViewById(R.id.timeSW2);
                time.setText(mRecordingTime);
            }
        }
    }

    public void setAudioPlayerStatus(PlayerStatus playerStatus) {
        // FINALIZING counts as stopped, and any other value leaves the state unchanged. No redraw
        // is triggered here, since that is left to updateLayout.
        switch (playerStatus) {
            case PAUSED:
                Log.get().d("Status: PLAYSTATE PAUSED");
                mCurrentPlayState = PlayState.PAUSED;
                break;
            case PLAYING:
                Log.get().d("Status: PLAYSTATE PLAYING");
                mCurrentPlayState = PlayState.PLAYING;
                break;
            case FINALIZING:
            case STOPPED:
                Log.get().d("Status: PLAYSTATE STOPED");
                mCurrentPlayState = PlayState.STOPED;
                break;
            case ERROR:
                Log.get().d("Status: PLAYSTATE ERROR");
                mCurrentPlayState = PlayState.ERROR;
                break;
            default:
                break;
        }
    }

    public void setEntry(Entry entry) {
        this.mEntry = entry;
        // Recomputed so that a stopped screen shows the new entry's length. The entry must be
        // non-null.
        mRecordDuration = getTimeString(mEntry.getDurationInSeconds());
    }

    @Override
    protected void finish() {
        super.finish();
        if (mTimer != null) {
            mTimer.stop();
        }
    }

    @Override
    protected void resume() {
        // The timer starts before the base resume redraws the layout.
        if (mTimer != null) {
            mTimer.start();
        }
        super.resume();
    }

    /**
     * STOPED and ENDED have no layout of their own and render with the paused layout.
     */
    private enum PlayState {
        PLAYING,
        PAUSED,
        STOPED,
        CONFIRM,
        ERROR,
        ENDED
    }

    @Override
    protected boolean onBackPressed() {
        // Always returns true, so the back press counts as handled. Playback is stopped only if it
        // is playing, and ERROR is turned into STOPED before the listener is asked for the STOPPED
        // control state.
        if (mIStateListener != null) {
            if (mCurrentPlayState == PlayState.PLAYING) {
                AuReApp.getMediaPlayerAPI().stop();
            }
            if (mCurrentPlayState == PlayState.ERROR) {
                mCurrentPlayState = PlayState.STOPED;
            }
            mIStateListener.onNextState(ControlAdapter.ControlState.STOPPED);
        }
        return true;
    }
}
