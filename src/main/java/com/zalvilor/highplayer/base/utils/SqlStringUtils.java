package com.zalvilor.highplayer.base.utils;

import android.text.TextUtils;

public class SqlStringUtils {
    /**
     * Append {@code format}, formatted with {@code args}, to the {@code where} builder.
     * Use a new StringBuffer if {@code where} is {@code null}.
     *
     * @param where The builder to put the result in; if is {@code null}, then a new StringBuffer is
     *     created
     * @param format Format string to append
     * @param args Arguments for the format string
     * @return The potentially newly-created StringBuffer, or {@code null} if {@code format} is empty
     */
    public static StringBuffer appendFormatted(StringBuffer where,
        String format, Object... args) {
        if (where == null) {
            where = new StringBuffer();
        }
        // An empty or null format returns null even when a non-null where was passed; that builder
        // is left unchanged. format goes to String.format, so a literal percent sign must be
        // written as %%.
        if (!TextUtils.isEmpty(format)) {
            where.append(String.format(format, args));
        } else {
            where = null;
        }
        return where;
    }
}
