// Stand-in for the video view of the GiraffePlayer library (tcking.github.com.giraffeplayer.IjkVideoView).
// It renders no picture: it shows a black area. It opens the video with the IjkMediaPlayer stand-in,
// which gives the duration, and its position runs with the clock while it plays: seekTo moves it,
// pause stops it. Its listeners are called on the main thread: prepared once the video is opened,
// info (rendering start) when play first begins, completion at the end, error when the file is missing.
package tcking.github.com.giraffeplayer;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {

    /** info: the first picture of the video is on screen. */
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    /** error what: unknown error. */
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    /** error extra: the video could not be read. */
    public static final int MEDIA_ERROR_IO = -1004;

    public interface OnPreparedListener {
        void onPrepared(IjkMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(IjkMediaPlayer mp);
    }

    public interface OnErrorListener {
        void onError(IjkMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(IjkMediaPlayer mp, int what, int extra);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private String path;
    private IjkMediaPlayer player;
    private boolean prepared;
    private boolean playing;
    /** Play as soon as it is prepared (start() came first), or on after a resume. */
    private boolean startWhenPrepared;
    private int seekWhenPrepared;
    private boolean renderingStarted;
    private boolean inBackground;
    /** ms; 0 while unknown. */
    private int duration;
    /** The position (ms) when play last started, was sought or paused. */
    private long position;
    /** SystemClock.uptimeMillis() when position was taken while playing. */
    private long positionTime;

    public IjkVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundColor(Color.BLACK);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /** Opens a local path, a file:// or content:// Uri, or a stream URL; prepared (or error) follows. */
    public void setVideoPath(String path) {
        release(false);
        this.path = path;
        final IjkMediaPlayer mp = new IjkMediaPlayer();
        player = mp;
        handler.post(new Runnable() {
            @Override
            public void run() {
                open(mp);
            }
        });
    }

    private void open(IjkMediaPlayer mp) {
        if (mp != player) {
            // Released or replaced meanwhile.
            return;
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        boolean local = scheme == null || "file".equals(scheme);
        if (local && !new File(uri.getPath()).isFile()) {
            if (onErrorListener != null) {
                onErrorListener.onError(mp, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            }
            return;
        }
        if (local) {
            mp.setDataSource(uri.getPath());
        } else {
            mp.setDataSource(getContext(), uri, null);
        }
        mp.prepareAsync();
        duration = (int) mp.getDuration();
        prepared = true;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        if (seekWhenPrepared != 0) {
            seekTo(seekWhenPrepared);
        }
        if (startWhenPrepared) {
            start();
        }
    }

    public void start() {
        startWhenPrepared = true;
        if (!prepared || playing) {
            return;
        }
        if (duration > 0 && position >= duration) {
            // Started again after the end: from the beginning.
            position = 0;
        }
        playing = true;
        positionTime = SystemClock.uptimeMillis();
        player.start();
        scheduleCompletion();
        if (!renderingStarted) {
            renderingStarted = true;
            if (onInfoListener != null) {
                onInfoListener.onInfo(player, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            player.pause();
            handler.removeCallbacks(completion);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** ms; 0 while unknown. */
    public int getDuration() {
        return duration;
    }

    /** ms. */
    public int getCurrentPosition() {
        long now = playing ? position + SystemClock.uptimeMillis() - positionTime : position;
        return (int) (duration > 0 ? Math.min(now, duration) : now);
    }

    /** ms; before the video is prepared, it is sought once prepared. */
    public void seekTo(int msec) {
        if (!prepared) {
            seekWhenPrepared = msec;
            return;
        }
        seekWhenPrepared = 0;
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        positionTime = SystemClock.uptimeMillis();
        if (playing) {
            scheduleCompletion();
        }
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (duration > 0) {
            handler.postDelayed(completion, duration - getCurrentPosition());
        }
    }

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            startWhenPrepared = false;
            player.pause();
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(player);
            }
        }
    };

    /** Stops and closes the video. */
    public void stopPlayback() {
        release(true);
    }

    /** Closes the video; clearTargetState also forgets a start() asked for before it was prepared. */
    public void release(boolean clearTargetState) {
        handler.removeCallbacks(completion);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playing = false;
        renderingStarted = false;
        duration = 0;
        position = 0;
        seekWhenPrepared = 0;
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }

    /**
     * Playing on with the screen closed is a setting of the player library that this app offers
     * nowhere, so it stays off.
     */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    /** The video plays on after its screen is gone, until stopBackgroundPlay(). */
    public void enterBackground() {
        inBackground = true;
    }

    /** Ends a playback that went on in the background. */
    public void stopBackgroundPlay() {
        if (inBackground) {
            inBackground = false;
            release(true);
        }
    }
}
