// Stand-in for the maker's framework locale helper (com.tcl.mig.commonframework.util.LocaleUtils).
package com.tcl.mig.commonframework.util;

import android.content.Context;

import java.util.Locale;

public class LocaleUtils {

    static Locale locale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null ? locale : Locale.getDefault();
    }

    public static String getLanguage(Context context) {
        return locale(context).getLanguage();
    }

    public static String getCountry(Context context) {
        return locale(context).getCountry();
    }
}
