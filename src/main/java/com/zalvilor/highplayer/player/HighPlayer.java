/*
 * Connects the HighVideoView in the activity's layout to its control views, with one status field
 * deciding what the controls show. play opens a URL in STATUS_LOADING. The prepared callback seeks
 * to any pending watchTime and switches to STATUS_PLAYING, while completion and error switch to
 * STATUS_COMPLETED or STATUS_ERROR. A main-looper Handler drives three timed jobs: refreshing the
 * seek bar at each whole second of playback, hiding the controls after a timeout, and reopening a
 * failed site stream at its saved position. The owning activity must forward onResume, onPause,
 * onDestroy, onConfigurationChanged and onBackPressed.
 */
package com.zalvilor.highplayer.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessBean;
import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessResponseBean;
import com.zalvilor.highplayer.player.view.DefinitionDialog;
import com.zalvilor.highplayer.player.view.DownloadBlockChooseDialog;
import com.zalvilor.highplayer.videodownload.DownloadHelper;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;

import java.util.Locale;

import tcking.github.com.giraffeplayer.IjkVideoView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player controller of PlayActivity. It drives the HighVideoView of the high_player layout and
 * its controls: title, play/pause, seek bar with current and total time, loading and error states,
 * screen lock, and for site videos (after setSiteData) the quality switch and the download.
 */
public class HighPlayer {
    private static final String TAG = HighPlayer.class.getSimpleName();
    /**
     * Values of status; status is only assigned in statusChange, apart from its starting value.
     */
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int STATUS_PAUSE = 3;
    public static final int STATUS_COMPLETED = 4;

    /**
     * Message codes handled by handler below.
     */
    private static final int MESSAGE_SHOW_PROGRESS = 1;
    private static final int MESSAGE_FADE_OUT = 2;
    private static final int MESSAGE_RESTART_PLAY = 3;
    /** The controls hide this long after the last touch while the video plays. */
    private static final int DEFAULT_TIMEOUT = 3000;

    public final HighVideoView videoView;
    private final Activity activity;
    private final View boxView, topBox, bottomBox, loadingView, statusView;
    private final TextView titleView, finishView, playView, lockView, definitionView, downloadView;
    private final TextView currentTimeView, endTimeView;
    private final SeekBar seekBar;

    /**
     * The url and type of the last play call, reused by the error retry, by a tap on play after an
     * error, and by a quality switch.
     */
    private String url;
    private int type;
    private int status = STATUS_IDLE;
    /**
     * False from play until the prepared callback. setWatchTime and onError use it to choose
     * between the live position and the stored one.
     */
    private boolean prepared;
    /** Where to seek once the video is prepared, -1 for none. */
    private int watchTime = -1;
    /** Position kept while the activity is paused. */
    private int currentPosition;
    /**
     * Delay in ms before a failed site stream is reopened; a value of 0 or below turns the retry
     * off.
     */
    private long defaultRetryTime = 5000;
    private boolean fullScreenOnly;
    private boolean loop;
    /**
     * Whether the controls are up; a tap on the video box hides or shows them by this flag.
     */
    private boolean showing = true;
    /**
     * True while the user drags the seek bar. Progress refreshes pause then, so they do not move
     * the thumb under the finger.
     */
    private boolean dragging;
    private VideoSharpnessResponseBean siteData;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    int position = setProgress();
                    if (!dragging && videoView.isPlaying()) {
                        // The next tick lands on the next whole second of playback: at 12,340 ms
                        // the delay is 1000 - 340 = 660 ms. The chain stops while dragging or
                        // paused, and statusChange, onStopTrackingTouch or onResume start it
                        // again.
                        sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000 - (position % 1000));
                    }
                    break;
                case MESSAGE_FADE_OUT:
                    hide();
                    break;
                case MESSAGE_RESTART_PLAY:
                    // currentPosition was saved by onError, and play does not touch it. Because
                    // prepared is false after play, setWatchTime stores the position for
                    // onPrepared.
                    int resumeAt = currentPosition;
                    play(url, type);
                    setWatchTime(resumeAt);
                    break;
            }
        }
    };

    public HighPlayer(Activity activity) {
        this.activity = activity;
        videoView = activity.findViewById(R.id.video_view);
        boxView = activity.findViewById(R.id.app_video_box);
        topBox = activity.findViewById(R.id.app_video_top_box);
        bottomBox = activity.findViewById(R.id.app_video_bottom_box);
        loadingView = activity.findViewById(R.id.app_video_loading);
        statusView = activity.findViewById(R.id.app_video_status);
        titleView = activity.findViewById(R.id.app_video_title);
        finishView = activity.findViewById(R.id.app_video_finish);
        playView = activity.findViewById(R.id.app_video_play);
        lockView = activity.findViewById(R.id.app_video_lock);
        definitionView = activity.findViewById(R.id.app_video_definition);
        downloadView = activity.findViewById(R.id.app_video_download);
        currentTimeView = activity.findViewById(R.id.app_video_currentTime);
        endTimeView = activity.findViewById(R.id.app_video_endTime);
        seekBar = activity.findViewById(R.id.app_video_seekBar);
        // The bar counts thousandths of the duration. Positions map onto it as position * 1000 /
        // duration and back as duration * progress / 1000.
        seekBar.setMax(1000);

        videoView.setOnPreparedListener(new IjkVideoView.OnPreparedListener() {
            @Override
            public void onPrepared(IjkMediaPlayer mp) {
                prepared = true;
                // A watchTime of 0 or -1 skips the seek. Resetting it afterwards keeps a later
                // prepare from jumping back to the same place.
                if (watchTime > 0) {
                    videoView.seekTo(watchTime);
                }
                watchTime = -1;
                statusChange(STATUS_PLAYING);
                show(DEFAULT_TIMEOUT);
            }
        });
        videoView.setOnCompletionListener(new IjkVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(IjkMediaPlayer mp) {
                if (loop) {
                    // Looping restarts from 0 and stays in STATUS_PLAYING, so the controls are not
                    // forced up.
                    videoView.seekTo(0);
                    videoView.start();
                    statusChange(STATUS_PLAYING);
                } else {
                    statusChange(STATUS_COMPLETED);
                }
            }
        });
        videoView.setOnErrorListener(new IjkVideoView.OnErrorListener() {
            @Override
            public void onError(IjkMediaPlayer mp, int what, int extra) {
                NLog.e(TAG, "error %d %d", what, extra);
                // The position to resume at after a retry: the live position once prepared,
                // otherwise the pending watchTime, or 0 when there is none.
                currentPosition = prepared ? videoView.getCurrentPosition() : Math.max(watchTime, 0);
                statusChange(STATUS_ERROR);
                // A site stream may come back; a local file that cannot be played stays broken.
                if (type == PlayActivity.SITE && defaultRetryTime > 0) {
                    handler.sendEmptyMessageDelayed(MESSAGE_RESTART_PLAY, defaultRetryTime);
                }
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onControlClick(v);
            }
        };
        boxView.setOnClickListener(clickListener);
        finishView.setOnClickListener(clickListener);
        playView.setOnClickListener(clickListener);
        lockView.setOnClickListener(clickListener);
        definitionView.setOnClickListener(clickListener);
        downloadView.setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Shows the time under the thumb during a drag. The long cast keeps the
                    // product from overflowing: a two-hour video of 7,200,000 ms times 1000
                    // exceeds the int range.
                    currentTimeView.setText(generateTime((long) getDuration() * progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // Stops the progress ticks and the auto-hide timer, so the thumb is not reset and
                // the controls stay up while dragging.
                handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                handler.removeMessages(MESSAGE_FADE_OUT);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                // Seeks to the released thumb's share of the duration: progress 250 on a 600,000
                // ms video gives 150,000 ms. seekTo also restarts the hide timer.
                seekTo((int) ((long) getDuration() * bar.getProgress() / 1000), true);
                handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
            }
        });
        // Gives the lock button the text and icon of the view's starting lock state.
        updateLockView();
    }

    private void onControlClick(View v) {
        int id = v.getId();
        if (id == R.id.app_video_box) {
            if (showing) {
                hide();
            } else {
                show(DEFAULT_TIMEOUT);
            }
        } else if (id == R.id.app_video_finish) {
            activity.onBackPressed();
        } else if (id == R.id.app_video_play) {
            if (videoView.isPlaying()) {
                videoView.pause();
                statusChange(STATUS_PAUSE);
            } else if (status == STATUS_ERROR) {
                // A video in the error state is reopened with the same url and type instead of
                // being resumed.
                play(url, type);
            } else {
                if (status == STATUS_COMPLETED) {
                    // A finished video restarts from 0 when play is tapped.
                    videoView.seekTo(0);
                }
                videoView.start();
                statusChange(STATUS_PLAYING);
            }
            // Every play, pause or reopen tap brings the controls up again with a fresh hide
            // timer.
            show(DEFAULT_TIMEOUT);
        } else if (id == R.id.app_video_lock) {
            // Flips the lock, and updateLockView then shows the new state on the button.
            videoView.lockScreen(!videoView.isLockScreened());
            updateLockView();
            show(DEFAULT_TIMEOUT);
        } else if (id == R.id.app_video_definition) {
            showDefinitionDialog();
        } else if (id == R.id.app_video_download) {
            showDownloadDialog();
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setDefaultRetryTime(long defaultRetryTime) {
        this.defaultRetryTime = defaultRetryTime;
    }

    /**
     * True keeps the player in landscape and full screen whatever the device's orientation.
     */
    public void setFullScreenOnly(boolean fullScreenOnly) {
        this.fullScreenOnly = fullScreenOnly;
        tryFullScreen(fullScreenOnly);
        // SENSOR_LANDSCAPE allows both landscape directions; UNSPECIFIED hands the orientation
        // back to the system.
        activity.setRequestedOrientation(fullScreenOnly ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The video area: "wrapContent" takes the video's own size, the other types ("fitParent",
     * "fillParent", "fitXY") the whole player.
     */
    public void setScaleType(String scaleType) {
        // Any value other than "wrapContent", null included, makes the video fill the player.
        int size = "wrapContent".equals(scaleType) ? ViewGroup.LayoutParams.WRAP_CONTENT
                : ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        params.width = size;
        params.height = size;
        videoView.setLayoutParams(params);
    }

    /**
     * True starts the video again from its beginning each time it ends.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setShowNavIcon(boolean show) {
        finishView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the video (type 1 a local file, 2 a site stream) and starts it; it plays once prepared.
     */
    public void play(String url, int type) {
        this.url = url;
        this.type = type;
        prepared = false;
        // A pending retry is dropped so it cannot reopen the earlier URL over this one.
        handler.removeMessages(MESSAGE_RESTART_PLAY);
        if (siteData != null && siteData.data != null) {
            for (VideoSharpnessBean bean : siteData.data) {
                // Labels the quality button from the stream whose URL matches the one being
                // opened. With no match the label keeps its old text.
                if (url != null && url.equals(bean.getDownloadUrl())) {
                    definitionView.setText(definitionLabel(bean));
                }
            }
        }
        statusChange(STATUS_LOADING);
        videoView.setVideoPath(url);
        videoView.start();
    }

    /**
     * The position (ms) to resume at: at once when prepared, else as soon as it is.
     */
    public void setWatchTime(int watchTime) {
        if (prepared) {
            // When the video is prepared this seeks at once; otherwise the position waits in
            // watchTime for onPrepared.
            videoView.seekTo(watchTime);
        } else {
            this.watchTime = watchTime;
        }
    }

    public void seekTo(int msec, boolean showControlPanel) {
        setWatchTime(msec);
        if (showControlPanel) {
            show(DEFAULT_TIMEOUT);
        }
    }

    /**
     * STATUS_LOADING shows the loading view, STATUS_ERROR the error text with the controls kept up;
     * the play button shows what a tap does next.
     */
    public void statusChange(int newStatus) {
        status = newStatus;
        loadingView.setVisibility(newStatus == STATUS_LOADING ? View.VISIBLE : View.GONE);
        statusView.setVisibility(newStatus == STATUS_ERROR ? View.VISIBLE : View.GONE);
        boolean playing = newStatus == STATUS_PLAYING;
        playView.setText(playing ? R.string.local_player_pause : R.string.local_player_play);
        playView.setBackgroundResource(playing ? R.drawable.local_player_pause : R.drawable.local_player_play);
        if (playing) {
            // The old tick is removed first so that only one refresh chain runs.
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        } else {
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            // One final refresh, so the bar and times show where playback stopped.
            setProgress();
            if (newStatus == STATUS_ERROR || newStatus == STATUS_COMPLETED) {
                // show(0) keeps the controls up with no hide timer, so the play button stays in
                // reach to retry or replay.
                show(0);
            }
        }
    }

    /**
     * Keeps the streams of a site video for the quality switch and the download. The caller has
     * already picked the stream of the preferred definition; play() labels the one playing.
     */
    public void setSiteData(VideoSharpnessResponseBean bean, int definition) {
        this.siteData = bean;
        boolean hasStreams = bean != null && bean.data != null && !bean.data.isEmpty();
        // An empty stream list hides both buttons, the same as a null bean.
        definitionView.setVisibility(hasStreams ? View.VISIBLE : View.GONE);
        downloadView.setVisibility(hasStreams ? View.VISIBLE : View.GONE);
    }

    private void showDefinitionDialog() {
        if (siteData == null || siteData.data == null) {
            return;
        }
        DefinitionDialog dialog = new DefinitionDialog(activity);
        dialog.setData(siteData.data);
        dialog.setOnEventListener(new DefinitionDialog.OnEventListener() {
            @Override
            public void onClick(VideoSharpnessBean bean) {
                String streamUrl = bean.getDownloadUrl();
                // A stream with no URL, or the one already playing, leaves playback alone.
                if (streamUrl == null || streamUrl.equals(url)) {
                    return;
                }
                // The position is read before play reopens the view, then carried over through
                // setWatchTime once the new stream is prepared.
                int position = getCurrentPosition();
                play(streamUrl, type);
                setWatchTime(position);
            }
        });
        dialog.show();
    }

    private void showDownloadDialog() {
        if (siteData == null || siteData.data == null) {
            return;
        }
        DownloadBlockChooseDialog dialog = new DownloadBlockChooseDialog(activity);
        dialog.setShowData(siteData.data);
        dialog.setOnEventListener(new DownloadBlockChooseDialog.OnEventListener() {
            @Override
            public void onCancel(DownloadBlockChooseDialog chooseDialog) {
                chooseDialog.dismiss();
            }

            @Override
            public void onDownload(DownloadBlockChooseDialog chooseDialog, VideoSharpnessBean item) {
                chooseDialog.dismiss();
                if (item == null) {
                    return;
                }
                try {
                    // The download name joins the stream's title and its size string. A failure to
                    // start is only logged, and the dialog is already closed by then.
                    DownloadHelper.createAndStartDownload(Uri.parse(item.downloadUrl), item.title + item.size, item.ext, item.duration, item.getThumbnail());
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                }
            }
        });
        dialog.show();
    }

    /** The definition label of a stream, by the height after the "x" of its size ("1280x720"). */
    private static int definitionLabel(VideoSharpnessBean bean) {
        int height = 0;
        // The height is the text after the first "x": "1280x720" gives 720 and level 3, "640x360"
        // gives level 2. A size with no "x", or a part after it that is not a number, leaves 0,
        // which gives level 1.
        int idx = bean.size == null ? -1 : bean.size.indexOf("x");
        if (idx != -1) {
            try {
                height = Integer.parseInt(bean.size.substring(idx + 1));
            } catch (NumberFormatException e) {
                NLog.printStackTrace(e);
            }
        }
        if (height < 240) {
            return R.string.definition_level1;
        } else if (height < 720) {
            return R.string.definition_level2;
        } else if (height < 1080) {
            return R.string.definition_level3;
        }
        return R.string.definition_level4;
    }

    public void onResume() {
        // Only a video that was playing at onPause resumes; one the user paused stays paused.
        if (status == STATUS_PLAYING) {
            // A saved position of 0 needs no seek.
            if (currentPosition > 0) {
                videoView.seekTo(currentPosition);
            }
            videoView.start();
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        }
    }

    public void onPause() {
        // show(0) keeps the controls up with no timer, so they are showing when the user returns.
        show(0);
        if (status == STATUS_PLAYING) {
            videoView.pause();
            // Saved here for onResume, which seeks back to it.
            currentPosition = videoView.getCurrentPosition();
        }
    }

    public void onDestroy() {
        // Drops every pending progress tick, hide timer and retry, so none of them runs against
        // the views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Landscape is always full screen; portrait is full screen only in full-screen-only mode.
        tryFullScreen(fullScreenOnly || !portrait);
        ViewGroup.LayoutParams params = boxView.getLayoutParams();
        // Out of full screen the video takes a 16:9 band of the screen's width.
        params.height = portrait && !fullScreenOnly
                ? activity.getResources().getDisplayMetrics().widthPixels * 9 / 16
                : ViewGroup.LayoutParams.MATCH_PARENT;
        boxView.setLayoutParams(params);
    }

    /**
     * True when the player used the key: a locked screen keeps the player, and a landscape player
     * that may turn goes back to portrait.
     */
    public boolean onBackPressed() {
        if (videoView.isLockScreened()) {
            // A locked screen keeps the key and shows the lock button so the user can unlock.
            show(DEFAULT_TIMEOUT);
            return true;
        }
        if (!fullScreenOnly && activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // A player that may rotate answers Back from landscape by turning to portrait instead
            // of leaving.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    /**
     * Always "HH:mm:ss", which the history and PlayActivity.transformTime read back.
     */
    public String generateTime(long time) {
        // 3,725,000 ms is 3725 s, which gives "01:02:05". Hours are not wrapped, so 100 hours
        // prints as "100:00:00".
        long totalSeconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d",
                totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
    }

    /**
     * Dimmed hides the status and navigation bars; not dimmed shows them.
     */
    public void dimStatusBar(boolean dim) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (dim) {
            // LOW_PROFILE dims what remains, FULLSCREEN hides the status bar and HIDE_NAVIGATION
            // hides the navigation bar. LAYOUT_STABLE is kept in both states so the layout does
            // not jump.
            flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public void showStatusBar() {
        dimStatusBar(false);
    }

    private void tryFullScreen(boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Shows the controls (only the lock button while the screen is locked); a timeout above 0 hides
     * them again after it.
     */
    private void show(int timeout) {
        boolean locked = videoView.isLockScreened();
        // While locked, only the lock button appears, so no other control can be tapped.
        topBox.setVisibility(locked ? View.GONE : View.VISIBLE);
        bottomBox.setVisibility(locked ? View.GONE : View.VISIBLE);
        lockView.setVisibility(View.VISIBLE);
        showing = true;
        setProgress();
        // The old timer is cleared, so the timeout of the latest call wins and 0 leaves the
        // controls up.
        handler.removeMessages(MESSAGE_FADE_OUT);
        if (timeout > 0) {
            handler.sendEmptyMessageDelayed(MESSAGE_FADE_OUT, timeout);
        }
    }

    private void hide() {
        // A pending hide timer is cleared, since the controls are already going.
        handler.removeMessages(MESSAGE_FADE_OUT);
        topBox.setVisibility(View.GONE);
        bottomBox.setVisibility(View.GONE);
        lockView.setVisibility(View.GONE);
        showing = false;
    }

    private void updateLockView() {
        boolean locked = videoView.isLockScreened();
        lockView.setText(locked ? R.string.local_player_unlock : R.string.local_player_lock);
        lockView.setBackgroundResource(locked ? R.drawable.local_player_locked : R.drawable.local_player_unlocked);
    }

    /**
     * Shows the position and duration on the seek bar and the two time texts; returns the position.
     */
    private int setProgress() {
        if (dragging) {
            // While dragging nothing is touched and 0 comes back. The handler then does not
            // reschedule, because it checks dragging too.
            return 0;
        }
        int position = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        // A duration of 0, not yet known, leaves the bar alone and avoids dividing by zero.
        if (duration > 0) {
            // The 1000L keeps the product in long range: 45,000 ms of 180,000 ms gives 250.
            seekBar.setProgress((int) (1000L * position / duration));
        }
        currentTimeView.setText(generateTime(position));
        endTimeView.setText(generateTime(duration));
        return position;
    }
}
