/*
 * Plays one video full screen from a PlayBean passed in the launching intent. A local path plays
 * at once; a site address is first resolved by a worker thread into streams, and one is picked
 * using the stored definition setting. The worker's result comes back as a LOAD_SITE_DATA message
 * on mHandler, which feeds setSiteData. Lifecycle calls are forwarded to the HighPlayer, and
 * onDestroy saves the watch position for local videos, chooses between background play and
 * release, and reports analytics. A static entry string read through getEntry tags page events and
 * is cleared in onPause once a player exists, so onCreate keeps its own copy.
 */
package com.zalvilor.highplayer.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.highplayer.base.biz.VideoSharpnessBiz;
import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessBean;
import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessResponseBean;
import com.zalvilor.highplayer.base.exception.TaskException;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.DisplayCutoutUtils;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.base.utils.SrtParser;
import com.zalvilor.highplayer.base.utils.SubtitleCue;
import com.zalvilor.highplayer.base.utils.SubtitleFile;
import com.zalvilor.highplayer.base.utils.ToastUtils;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.base.utils.analytics.bean.VideoPlayEvent;
import com.zalvilor.highplayer.localvideo.LocalVideoActivity;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.main.fragment.LocalFragment;
import com.zalvilor.highplayer.videodownload.DownloadUtils;
import com.zalvilor.highplayer.youtube.bean.VideoHistoryModel;
import com.zalvilor.highplayer.youtube.callback.VideoHistoryCallbacks;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.framework.notification.NotificationCenter;
import com.tcl.mig.commonframework.common.annotation.ViewInject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.TimeZone;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayActivity extends BaseActivity {
    private static final String TAG = PlayActivity.class.getSimpleName();
    private PlayBean mPlayBean;
    /**
     * Null when the intent carried no PlayBean, which is why the lifecycle overrides check it
     * before forwarding.
     */
    private HighPlayer player;
    /**
     * Message code that SiteTask sends with its lookup result; mHandler handles no other code.
     */
    public static final int LOAD_SITE_DATA = 1001;
    private SubtitleProcessingTask subsFetchTask;
    @ViewInject(id = R.id.offLine_subtitleText)
    private TextView mSubtitleText;

    @ViewInject(id = R.id.app_video_currentTime)
    private TextView mCurrentTime;
    /**
     * True during the 3000 ms window after a first back click; a second click inside that window
     * lets onBackClick exit.
     */
    private boolean canFinish = false;
    /**
     * Static, so it is shared by all instances and any code can write it; getEntry turns an empty
     * value into "3", and onPause empties it again.
     */
    public static String mEntry = "";
    /**
     * LOCAL and SITE are the two PlayBean.mType values that onCreate plays; onDestroy writes watch
     * history only for LOCAL.
     */
    public static final int LOCAL = 1;
    public static final int SITE = 2;
    /**
     * Filled by SubtitleProcessingTask on its background thread and read by subtitleProcessor on
     * the main thread; it stays null if loading or parsing fails.
     */
    public SubtitleFile srt;
    /**
     * Mirrors the playMode setting read in setPlayMode, which also hands it to the player.
     */
    public boolean mLoop = false;
    /**
     * Copy of mEntry taken in onCreate, because onPause empties mEntry before onDestroy needs it
     * to choose which page fields to update.
     */
    private String mFirstEntry = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this comes
        // first; the fullscreen flag then hides the status bar for the whole screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.high_player);
        mFirstEntry = mEntry;
        // keep the control bars clear of the display cutout
        if (DisplayCutoutUtils.hasCutout(this)) {
            View view = findViewById(R.id.app_video_bottom_box);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // The same inset is applied to both the bottom and the top control bars.
            int cutoutOffset = DisplayCutoutUtils.getCutoutInset(this);
            params.rightMargin = cutoutOffset;
            // In right-to-left layouts the inset is also given as the end margin, since start and
            // end margins are resolved by text direction there.
            if (DisplayCutoutUtils.isRtl())
                params.setMarginEnd(cutoutOffset);
            view.setLayoutParams(params);

            view = findViewById(R.id.app_video_top_box);
            params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.rightMargin = cutoutOffset;
            if (DisplayCutoutUtils.isRtl())
                params.setMarginEnd(cutoutOffset);
            view.setLayoutParams(params);
        }
        // Builder.launch writes the bean under this key; a missing extra leaves mPlayBean null and
        // skips all player setup.
        mPlayBean = getIntent().getParcelableExtra("PlayBean");
        if (null != mPlayBean) {
            player = new HighPlayer(this);
            player.setTitle(mPlayBean.mTitle);
            player.setDefaultRetryTime(5000);
            player.setFullScreenOnly(true);
            player.setScaleType("fitParent");
            player.setTitle(TextUtils.isEmpty(mPlayBean.mTitle) ? "" : mPlayBean.mTitle);
            player.setShowNavIcon(true);

            // A type other than LOCAL or SITE still creates the player but starts nothing.
            if (mPlayBean.mType == LOCAL) {
                if (!TextUtils.isEmpty(mPlayBean.mVideoPath)) {
                    player.play(mPlayBean.mVideoPath, mPlayBean.mType);
                    //如果播放本地,也需要处理返回点播。
                    if (mPlayBean != null && !TextUtils.isEmpty(mPlayBean.mWatchtime)) {
                        // The saved "HH:mm:ss" position becomes milliseconds, e.g. "00:02:30"
                        // gives 120000 + 30000 = 150000, and is passed to the player after play
                        // starts.
                        player.setWatchTime(transformTime(mPlayBean.mWatchtime));
                    }
                } else {
                    // An empty local path never reaches the player; the error status is shown
                    // instead.
                    player.statusChange(HighPlayer.STATUS_ERROR);
                }
            } else if (mPlayBean.mType == SITE) {
                // The loading status shows while the stream lookup runs off the main thread; the
                // result arrives later through mHandler and setSiteData.
                player.statusChange(HighPlayer.STATUS_LOADING);
                NLog.d(TAG, "start site task");
                new Thread(new SiteTask(mPlayBean.mVideoPath, mHandler), "siteTask").start();
                // The watch time is stored now, and setSiteData also seeks to it once the chosen
                // stream starts playing.
                if (mPlayBean.mWatchtime != null && !mPlayBean.mWatchtime.equals("")) {
                    int time = transformTime(mPlayBean.mWatchtime);
                    player.setWatchTime(time);
                }
            }
            // Posted rather than run directly, so the status bar is shown after the current
            // message, once onCreate has returned.
            mHandler.post(mShowRunnable);
            // Called only here, after the player exists, because setPlayMode uses the player
            // without a null check.
            setPlayMode();
        }
    }

    /**
     * Picks a stream whose height fits the preferred definition. The buckets are 0: 1-239, 1:
     * 240-719, 2: 720-1079, 3: 1080 and up. The height is the number after "x", so "1920x1080"
     * gives 1080. If no stream matches, useFirst stays true and the first stream plays.
     */
    public void setSiteData(VideoSharpnessResponseBean bean, int definition) {
        // SiteTask sends null when the lookup threw, so this error status covers a failed request
        // as well as an empty result.
        if (bean == null) {
            player.statusChange(HighPlayer.STATUS_ERROR);
            return;
        }
        if (bean.data == null || bean.data.isEmpty()) {
            player.statusChange(HighPlayer.STATUS_ERROR);
            return;
        }

        // Ends as the first stream whose height fits the wanted bucket; the loop breaks at that
        // match, so a later matching stream is never chosen.
        VideoSharpnessBean downBean = null;
        int length = bean.data.size();
        // Only a match clears this flag; a stream whose size lacks "x" breaks out of the loop with
        // the flag still true.
        boolean useFirst = true;
        for (int i = 0; i < length; i++) {
            downBean = bean.data.get(i);
            int k = downBean.size == null ? -1 : downBean.size.indexOf("x");
            if (k == -1) {
                // no resolution info: fall back to the first stream
                break;
            }
            int height = 0;
            try {
                NLog.d(TAG, downBean.size);
                String p = downBean.size.substring(k + 1, downBean.size.length());//1920x1080
                // If parsing fails, height stays 0, which falls in no bucket, so the loop moves on
                // to the next stream.
                height = Integer.parseInt(p);
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }
            NLog.d(TAG, "code is %d", height);
            NLog.d(TAG, "position is %d", definition);
            // Example with definition 2 and sizes "640x360" then "1280x720": 360 fits no branch
            // for 2, so the loop goes on; 720 falls in 720-1079, so the second stream is chosen.
            if (definition == 0 && height < 240 && height > 0) {
                useFirst = false;
                break;
            } else if (definition == 1 && height < 720 && height >= 240) {
                useFirst = false;
                break;
            } else if (definition == 2 && height < 1080 && height >= 720) {
                useFirst = false;
                break;
            } else if (definition == 3 && height >= 1080) {
                useFirst = false;
                break;
            }
        }

        // Also covers a loop that finished with no match, where downBean points at the last
        // stream.
        if (useFirst) {
            downBean = bean.data.get(0);
        }
        // The player gets the whole stream list and the definition, while the title always comes
        // from the first stream, whichever stream was chosen.
        player.setSiteData(bean, definition);
        player.setTitle(bean.data.get(0).title);
        player.play(downBean.getDownloadUrl(), SITE);
        // A blank saved time skips the seek; otherwise the newly started stream jumps to the saved
        // position.
        if (mPlayBean != null && !TextUtils.isEmpty(mPlayBean.mWatchtime)) {
            player.seekTo(transformTime(mPlayBean.mWatchtime), false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported on every start, including a return from the background, and tagged with
        // getEntry.
        PageEvent pageEvent = new PageEvent(getEntry(), "4999", "", "1");
        DataReporter.getReporter().report(pageEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
            // Emptied only when a player exists; a screen started without a bean leaves the entry
            // as it was.
            mEntry = "";
        }
    }

    @Override
    protected void onDestroy() {
        // Started without a bean, the activity set up no player and has nothing to save.
        if (mPlayBean == null) {
            super.onDestroy();
            return;
        }
        // The history record and the play report are built from the player's position before
        // super.onDestroy and before the player is released.
        VideoHistoryModel model = new VideoHistoryModel();
        String watchT = player.generateTime(player.videoView.getCurrentPosition());
        // getDuration is divided by 1000, so the formatter receives seconds.
        String duration = DownloadUtils.formatDuration(player.getDuration() / 1000);
        model.setWatchTime(watchT);
        model.setDuration(duration);
        model.setVideoPath(mPlayBean.mVideoPath);
        model.setName(mPlayBean.mTitle);
        model.setSize(0);
        model.setUpdateTime(System.currentTimeMillis());
        model.playType = mPlayBean.mType;
        model.thumbnail = mPlayBean.mThumbnailUrl;

        super.onDestroy();
        // Only local videos are written to history. An id of -1, the PlayBean default, means there
        // is no existing record, so the model is saved as new and announced as ADD_VIDEO_HISTORY;
        // any other id updates that record and announces UPDATE_VIDEO_HISTORY.
        if (mPlayBean.mType == LOCAL) {
            if (mPlayBean.mId != -1) {
                model.setId(mPlayBean.mId);
            }
            if (mPlayBean.mId == -1) {
                model.save(new VideoHistoryCallbacks.UpdateListener() {
                    @Override
                    public void OnUpdateList(VideoHistoryModel model) {
                        NotificationCenter.defaultCenter().publish("ADD_VIDEO_HISTORY", model);
                    }
                });
            } else {
                model.update(new VideoHistoryCallbacks.UpdateListener() {
                    @Override
                    public void OnUpdateList(VideoHistoryModel model) {
                        NotificationCenter.defaultCenter().publish("UPDATE_VIDEO_HISTORY", model);
                    }
                });
            }
        }
        // mBackPressed is true only when onBackPressed reached super, so leaving with the back key
        // always stops and releases the view; other exits keep playing in the background if the
        // view allows it.
        if (!mBackPressed && player.videoView.isBackgroundPlayEnabled()) {
            player.videoView.enterBackground();
        } else {
            player.videoView.stopPlayback();
            // A failure in release is only logged, so the rest of the teardown and the reports
            // still run.
            try {
                player.videoView.release(true);
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }
            player.videoView.stopBackgroundPlay();
        }
        IjkMediaPlayer.native_profileEnd();
        if (player != null) {
            player.onDestroy();
        }

        // Reads mFirstEntry rather than mEntry, which onPause has emptied by now. Entry "1006"
        // updates the local video screen's page id; every other entry updates the main screen's
        // page fields.
        if (mFirstEntry.equals("1006")) {
            LocalVideoActivity.pageId = "4999";
        } else {
            MainActivity.currentPage = "4999";
            MainActivity.previousPage = LocalFragment.sortCode;
        }
        ToastUtils.cancelToast();
        // Reports the title together with the duration and watch time computed above.
        VideoPlayEvent videoPlayEvent = new VideoPlayEvent(mPlayBean.mTitle, duration, watchT);
        DataReporter.getReporter().report(videoPlayEvent,true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NLog.d(TAG, "onConfigurationChanged");
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }
    /**
     * Cue text is parsed as HTML, so markup in the subtitle file is styled rather than shown as
     * tags; a null cue leaves the current text in place.
     */
    public void onTimedText(SubtitleCue text) {
        if (text != null) {
            mSubtitleText.setText(Html.fromHtml(text.text));
        }
    }

    /**
     * Set only when the player did not consume the back key; onDestroy reads it to choose between
     * background play and a full stop.
     */
    private boolean mBackPressed;

    @Override
    public void onBackPressed() {
        // The player gets the back key first and may consume it.
        if (player != null && player.onBackPressed()) {
            return;
        }
        mBackPressed = true;
        super.onBackPressed();
    }

    @Override
    public boolean onBackClick() {
        if (player != null && player.onBackPressed()){
            return true;
        }
        // The first click only arms canFinish and consumes the click; a second click within 3000
        // ms goes on to super.onBackClick. For example, clicks at 0 s and 2 s exit, while clicks
        // at 0 s and 4 s show the toast twice.
        if (!canFinish) {
            canFinish = true;
            ToastUtils.showShortToast(R.string.confirm_exit_player);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canFinish = false;
                }
            }, 3000);
            // The arming click and the exiting click report page events with different codes.
            PageEvent pageEvent = new PageEvent(getEntry(), "4999", "14", "2");
            DataReporter.getReporter().report(pageEvent);
            return true;
        } else {
            PageEvent pageEvent = new PageEvent(getEntry(), "4999", "15", "2");
            DataReporter.getReporter().report(pageEvent);
            return super.onBackClick();
        }
    }

    /**
     * Parses the bundled raw subtitle resource into srt off the main thread. onPreExecute and
     * onPostExecute run on the main thread, so they can update mSubtitleText and start
     * subtitleProcessor.
     */
    public class SubtitleProcessingTask extends
            AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mSubtitleText.setText(R.string.loading_subtitles);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Resources res = getResources();
                InputStream srtStream = res.openRawResource(R.raw.test);
                SrtParser parser = new SrtParser();
                // Any failure, including a parse error, is logged and leaves srt null.
                srt = parser.parse("sample.srt", srtStream);

            } catch (Exception e) {
                NLog.printStackTrace(e);
                NLog.e(TAG, "error in downloadinf subs");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With no parsed subtitles the loading text stays and no polling starts, so
            // subtitleProcessor can rely on srt being set.
            if (srt != null) {
                mSubtitleText.setText("");
                mHandler.post(subtitleProcessor);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Treats the string as milliseconds and formats it as a GMT time of day, e.g. "3661000" gives
     * "01:01:01"; a non-numeric string throws NumberFormatException.
     */
    private String formatDuration(String time) {
        int s = Integer.parseInt(time);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return formatter.format(s);
    }

    /**
     * Takes an "HH:mm:ss" string and seeks there through seekTo.
     */
    public void OnGetWatch(String value) {
        seekTo(value);
    }

    private void seekTo(String time) {
        // Does nothing before the player exists or when no time is given; an empty string converts
        // to 0 and seeks to the start.
        if (player == null || time == null) {
            return;
        }
        player.seekTo(transformTime(time), false);
    }

    /**
     * The "playMode" setting: 0 (the default) plays the video again when it ends, 1 stops there.
     */
    private void setPlayMode() {
        mLoop = new PrefsHelper("setting").getInt("playMode", 0) == 0;
        player.setLoop(mLoop);
    }

    /**
     * Polls every 100 ms on mHandler and keeps rescheduling itself, even while playback is paused,
     * so the shown cue follows the playback position.
     */
    private Runnable subtitleProcessor = new Runnable() {
        @Override
        public void run() {
            if (player == null || !player.isPlaying()) {
                mHandler.postDelayed(this, 100);
                return;
            }
            int currentPosition = player.getCurrentPosition();
            Collection<SubtitleCue> subs = srt.cues.values();

            // Shows the first cue, in iteration order, whose start and end enclose the position,
            // bounds included; e.g. position 5000 matches a cue from 4000 to 6000.
            for (SubtitleCue cue : subs) {
                if (currentPosition >= cue.start.milliseconds
                        && currentPosition <= cue.end.milliseconds) {
                    onTimedText(cue);
                    break;
                } else if (currentPosition > cue.end.milliseconds) {
                    // This simple code, will only work, if the subs does not
                    // contain time overlapping cues ie two or more subs at the
                    // same time.
                    onTimedText(null);
                }
            }
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Static, and it holds the screen's handler only weakly, so a screen left before the lookup
     * ends is not kept alive by it; the result is then dropped.
     */
    public static class SiteTask implements Runnable {
        private final String mVideoPath;
        private final WeakReference<Handler> mHandler;

        SiteTask(String videoPath, Handler handler) {
            mVideoPath = videoPath;
            mHandler = new WeakReference<>(handler);
        }

        @Override
        public void run() {
            VideoSharpnessBiz mVideoSharpnessBiz = VideoSharpnessBiz
                    .getInstance();
            VideoSharpnessResponseBean response = null;
            try {
                // Runs on the worker thread; an IOException or TaskException is only logged and
                // leaves response null.
                response =
                        mVideoSharpnessBiz.getSharpness(mVideoPath);
            } catch (IOException e) {
                NLog.printStackTrace(e);
            } catch (TaskException e) {
                NLog.printStackTrace(e);
            }

            // get() returns null once the handler has been collected, and the result is then
            // dropped.
            Handler handler = mHandler.get();
            if (handler == null) {
                return;
            }
            Message message = handler.obtainMessage();
            message.what = LOAD_SITE_DATA;
            Bundle bundle = new Bundle();
            // The key is always written, even with a null value, so the handler reads null and
            // setSiteData shows the error status.
            if (null != response) {
                bundle.putSerializable("data", response);
            } else {
                bundle.putSerializable("data", null);
            }
            message.setData(bundle);
            // Delivers to the handler's own thread, the main thread, where handleMessage calls
            // setSiteData.
            message.sendToTarget();

        }
    }

    /**
     * Converts "HH:mm:ss" to milliseconds: "01:20:01" gives 3600000 + 1200000 + 1000 = 4801000.
     * Null or empty input returns 0. Fewer than three parts throw ArrayIndexOutOfBoundsException,
     * non-numeric parts throw NumberFormatException, and parts after the third are ignored. Hours
     * above 596 overflow int.
     */
    private static int transformTime(String time) {
        int ret = 0;
        if (!TextUtils.isEmpty(time)) {
            String[] parseTime = time.split(":");// 01:20:01
            int h = Integer.valueOf(parseTime[0]) * 60 * 60 * 1000;
            int m = Integer.valueOf(parseTime[1]) * 60 * 1000;
            int s = Integer.valueOf(parseTime[2]) * 1000;
            ret = h + m + s;
        }
        return ret;
    }

    /**
     * Created with the activity on the main thread, so it is bound to the main looper; SiteTask
     * results, the subtitle poller and the status bar runnable all run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_SITE_DATA:
                    // The lookup may end after the user has left; the released player stays stopped.
                    if (isDestroyed()) {
                        break;
                    }
                    VideoSharpnessResponseBean data = (VideoSharpnessResponseBean) msg
                            .getData().getSerializable("data");
                    // The preferred definition defaults to 1 (standard) when the setting has never
                    // been stored, as the settings screen shows it.
                    int definition = new PrefsHelper("setting")
                            .getInt("definition", 1);
                    setSiteData(data, definition);
                    break;
            }
        }
    };
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != player) {
                player.dimStatusBar(true);
            }
        }
    };
    /**
     * Posted once from onCreate; does nothing if no player was built.
     */
    Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != player) {
                player.showStatusBar();
            }

        }
    };

    @Override
    protected View getRootView() {
        return super.getRootView();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * An empty entry becomes "3" and is stored, so later calls return "3" until mEntry is set
     * again or onPause clears it.
     */
    public static String getEntry() {
        if (mEntry.equals("")){
            mEntry = "3";
        }
        return mEntry;
    }

    /**
     * Fills a fresh PlayBean field by field. mId stays -1 unless setId is called, and onDestroy
     * treats -1 on a local video as having no history record yet.
     */
    public static class Builder {
        PlayBean bean = new PlayBean();

        public Builder() {

        }

        public Builder setVideoPath(String path) {
            bean.mVideoPath = path;
            return this;
        }

        public Builder setWatchTime(String watchTime) {
            bean.mWatchtime = watchTime;
            return this;
        }

        public Builder setTitle(String title) {
            bean.mTitle = title;
            return this;
        }

        public Builder setType(int type) {
            bean.mType = type;
            return this;
        }

        public Builder setId(int id) {
            bean.mId = id;
            return this;
        }

        public Builder setDuration(int duration) {
            bean.mDuration = duration;
            return this;
        }

        public Builder setThumbnail(String thumbnailUrl) {
            bean.mThumbnailUrl = thumbnailUrl;
            return this;
        }

        /**
         * Puts the bean under the "PlayBean" key that onCreate reads; the builder keeps the same
         * bean, so launching again sends the same values.
         */
        public Builder launch(Activity activity) {
            Intent intent = new Intent(activity, PlayActivity.class);
            intent.putExtra("PlayBean", bean);
            activity.startActivity(intent);
            return this;
        }
    }
}
