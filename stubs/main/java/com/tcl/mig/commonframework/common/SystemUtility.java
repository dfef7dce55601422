// Stand-in for the maker's framework system helper (com.tcl.mig.commonframework.common.SystemUtility).
package com.tcl.mig.commonframework.common;

import com.tcl.mig.commonframework.base.BaseApplication;

public class SystemUtility {

    public static int getScreenWidth() {
        return BaseApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }
}
