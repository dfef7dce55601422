// Stand-in for the maker's framework locale helper (com.tcl.mig.commonframework.utils.LocaleUtils).
package com.tcl.mig.commonframework.utils;

import android.content.Context;

public class LocaleUtils {

    public static String getLanguage(Context context) {
        return com.tcl.mig.commonframework.util.LocaleUtils.getLanguage(context);
    }
}
