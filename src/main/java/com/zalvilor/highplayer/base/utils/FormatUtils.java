/*
 * Turns raw numbers into display strings for video lists: durations, relative dates, megabyte
 * sizes and names without an extension. It also has two helpers, one picking the newest download's
 * path and one reading the short-video filter setting. Weekday names are loaded from resources
 * once, when the class loads.
 */
package com.zalvilor.highplayer.base.utils;

import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FormatUtils {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0. Entries are "" if
     * the application context wasn't available at class load, because ResourceUtils.getString
     * falls back to that.
     */
    private static String[] WEEK_DAY_NAMES= new String[]{
            ResourceUtils.getString(R.string.day_of_week_sun),
            ResourceUtils.getString(R.string.day_of_week_mon),
            ResourceUtils.getString(R.string.day_of_week_tue),
            ResourceUtils.getString(R.string.day_of_week_wed),
            ResourceUtils.getString(R.string.day_of_week_thr),
            ResourceUtils.getString(R.string.day_of_week_fri),
            ResourceUtils.getString(R.string.day_of_week_sat),
    };

    public static String formatDurationMillis(String duration){
        long longDuration = 0;
        try {
            longDuration = Long.parseLong(duration);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        // GMT treats the value as elapsed time rather than a local clock time. An unparsable
        // string becomes 0 and prints 00:00:00. HH wraps past a day, so 90061000 ms (25 h 1 min 1
        // s) prints 01:01:01.
        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return formatter.format(longDuration);
    }

    public static String formatRelativeDate(long time) {
        String sDate;
        Calendar calendarNow = Calendar.getInstance();
        Date now = calendarNow.getTime();
        long todayTime = now.getTime();
        long deltaTime = todayTime - time;
        // Counts whole elapsed 24-hour periods, not calendar days, so 30 hours ago counts as
        // yesterday. A time up to a day in the future truncates to 0 and shows as a clock time.
        // Anything further ahead gives a negative deltaDays and falls to the date form.
        long deltaDays = deltaTime / (24 * 3600 * 1000);
        if(0<=deltaDays && deltaDays<1) {
            sDate = new SimpleDateFormat("HH:mm").format(time);
        } else if(deltaDays>=1 && deltaDays<2) {
            sDate = ResourceUtils.getString(R.string.day_yesterday);
        } else if (deltaDays >= 2 && deltaDays < 7) {
            // Reuses the "now" calendar, overwriting it with the target time; it isn't read again
            // afterwards.
            Calendar calendarDate = calendarNow;
            calendarDate.setTime(new Date(time));
            int weekday = calendarDate.get(Calendar.DAY_OF_WEEK);
            sDate = WEEK_DAY_NAMES[weekday - 1];

        } else {
            sDate = new SimpleDateFormat("yy/MM/dd").format(time);
        }
        return sDate;
    }

    public static String formatSizeMb(long sizeBytes){
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
        double bytesPerMb = 1024*1024.0;

        // Divides by 1,048,576, so 1,572,864 bytes gives "1.5MB"; the decimal separator follows
        // the default locale.
        return decimalFormat.format(sizeBytes / bytesPerMb)+"MB";
    }

    /**
     * Removes everything from the last dot, so "clip.part1.mp4" becomes "clip.part1" and ".hidden"
     * becomes "". Names without a dot, null and "" come back unchanged.
     */
    public static String stripExtension (String str) {
        if(str == null || str.length()<=0)
            return str;
        int pos = str.lastIndexOf('.');
        if(pos > -1 && pos < str.length()) {
            str = str.substring(0, pos);
        }
        return str;
    }

    public static boolean isWithinOneDay(long time) {
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        long todayTime = now.getTime();
        long deltaTime = todayTime - time;
        // Future times give a negative delta, so they also count as within one day.
        return deltaTime < 1000 * 3600 * 24;
    }

    public static String getLatestFilePath(ArrayList<LocalVideoModel> videoModels) {
        LocalVideoModel latestModel = null;
        long latestTime = 0;

        for (LocalVideoModel video : videoModels) {
            final long downloadTime = video.mDownloadTime;

            // Strictly greater keeps the first of several equal times. An empty list, or one whose
            // times are all 0 or less, returns null.
            if (downloadTime > latestTime) {
                latestTime = downloadTime;
                latestModel = video;
            }
        }

        return latestModel != null ? latestModel.mFilePath : null;
    }

    public static boolean isFilterShortVideo(){
        // Reads the filterShortVideo flag from the "setting" preferences file, defaulting to false
        // when it was never stored.
        PrefsHelper helper = new PrefsHelper("setting");
        return helper.getBoolean("filterShortVideo", false);
    }
}
