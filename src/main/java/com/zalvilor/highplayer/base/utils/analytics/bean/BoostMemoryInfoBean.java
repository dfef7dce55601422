/*
 * Holds total, used and available memory as strings for serialization, keyed by field name.
 */
package com.zalvilor.highplayer.base.utils.analytics.bean;

import com.google.gson.annotations.Expose;

public class BoostMemoryInfoBean {
    @Expose
    public String total;
    @Expose
    public String used;
    @Expose
    public String available;
}
