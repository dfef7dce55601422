/*
 * Records a package name, an integer status and a time string for serialization.
 */
package com.zalvilor.highplayer.base.utils.analytics.bean;

import com.google.gson.annotations.Expose;

public class InstallInfoAnalyticsBean {
    @Expose
    public String packageName;
    @Expose
    public int status;
    @Expose
    public String time;
}
