/*
 * Holds one video from the pulled video list: id, title, cover, URL, duration and description. It
 * has the same fields as RecommendVideoBean but is a separate class, so neither can stand in for
 * the other.
 */
package com.zalvilor.highplayer.base.biz.bean;

public class PullVideoBean {
    public int videoId;
    public String title;
    public String cover;
    public String url;
    public int duration;
    public String descr;

    @Override
    public String toString() {
        return "PullVideoBean{" +
                "videoId=" + videoId +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", url='" + url + '\'' +
                ", duration=" + duration +
                ", descr='" + descr + '\'' +
                '}';
    }
}
