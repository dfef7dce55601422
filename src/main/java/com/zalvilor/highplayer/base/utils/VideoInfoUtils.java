/*
 * Reads a media file's duration by opening it in a throwaway IjkMediaPlayer and polling until a
 * nonzero duration appears. getVideoDuration loads the native libraries, sets player options and
 * the data source, starts preparation, then waits briefly, releasing the player afterwards. The
 * result is the duration as a decimal string, or an empty string on any failure.
 */
package com.zalvilor.highplayer.base.utils;

import android.net.Uri;
import android.os.Build;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.tcl.framework.log.NLog;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoInfoUtils {

    private static final String TAG = VideoInfoUtils.class.getSimpleName();

    private VideoInfoUtils() {
    }

    public static String getVideoDuration(String uriStr) {
        String playTime = "";
        NLog.d(TAG, "getPlayTimeByUriStrByijkMediaPlayer");
        // A null uri, a native library load failure, an exception during setup or polling, and a
        // duration still 0 after polling all return the empty string.
        if (uriStr == null) {
            return playTime;
        }
        try {
            // 加载so库
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Throwable t) {
            NLog.d(TAG, "load so fail");
            NLog.printStackTrace(t);
            return playTime;
        }

        // Created only after the library load succeeded; from here on the finally block releases
        // it on every path.
        IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        // 设置像素格式 FCC_RV32
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",
                IjkMediaPlayer.SDL_FCC_RV32);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10 * 1000 * 1000);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        try {
            Uri uri = Uri.parse(uriStr);
            // Devices above API 14 pass the application context and a parsed Uri, older ones only
            // the uri string.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mediaPlayer.setDataSource(HighPlayerApplication.c(), uri, null);
            } else {
                mediaPlayer.setDataSource(uri.toString());

            }
            mediaPlayer.start();
            mediaPlayer.prepareAsync();
            // poll the duration up to 10 times, 100 ms apart
            for (int i = 0; i < 10; i++) {
                long pt = mediaPlayer.getDuration();
                if (pt != 0) {
                    playTime = String.valueOf(pt);
                    NLog.d(TAG, playTime);
                    break;
                } else {
                    // Sleeping blocks the calling thread for up to about one second in total; an
                    // interrupt lands in the catch below and yields the empty string.
                    Thread.sleep(100);
                }
            }
            if (playTime.isEmpty()) {
                NLog.d(TAG, "scan fail");
            }
        } catch (Exception ex) {
            NLog.printStackTrace(ex);
            NLog.d(TAG, "scan fail");
        } finally {
            mediaPlayer.release();
        }
        return playTime;
    }
}
