// Stand-in for the maker's framework logger (com.tcl.framework.log.NLog): printf-style messages to android.util.Log.
package com.tcl.framework.log;

import android.util.Log;

public class NLog {

    private NLog() {
    }

    private static String format(String fmt, Object... args) {
        if (fmt == null || args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            StringBuilder sb = new StringBuilder(fmt);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    public static void d(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void i(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void w(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void e(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void printStackTrace(Throwable t) {
        Log.e("NLog", String.valueOf(t), t);
    }
}
