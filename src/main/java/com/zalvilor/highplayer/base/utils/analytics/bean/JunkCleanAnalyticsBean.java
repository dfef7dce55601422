/*
 * Carries cache sizes per junk category as strings; with no SerializedName, each JSON key follows
 * its field name.
 */
package com.zalvilor.highplayer.base.utils.analytics.bean;

import com.google.gson.annotations.Expose;

public class JunkCleanAnalyticsBean {
    @Expose
    public String adCache;
    @Expose
    public String appCache;
    @Expose
    public String apkCache;
    @Expose
    public String uninstallCache;
    @Expose
    public String memoryCache;
    @Expose
    /** 系统缓存 */
    public String systemCache;
}
