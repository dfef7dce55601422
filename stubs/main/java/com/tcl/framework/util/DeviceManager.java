// Stand-in for the maker's framework device helper (com.tcl.framework.util.DeviceManager).
package com.tcl.framework.util;

import android.content.Context;

public class DeviceManager {

    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
