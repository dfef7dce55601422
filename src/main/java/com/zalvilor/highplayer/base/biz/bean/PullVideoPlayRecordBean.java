/*
 * Holds one play record as returned by the server; with no toString of its own, it prints in the
 * default Object form.
 */
package com.zalvilor.highplayer.base.biz.bean;

public class PullVideoPlayRecordBean {
    public String title;
    public int playTimeLen;
    public String url;
    public String createTime;
    public String thumbnail;
}
