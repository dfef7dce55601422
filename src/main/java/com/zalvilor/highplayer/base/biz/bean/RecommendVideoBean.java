/*
 * Holds one video recommended inside a content column: id, title, cover, URL, duration and
 * description, the same fields as PullVideoBean in a distinct type.
 */
package com.zalvilor.highplayer.base.biz.bean;

public class RecommendVideoBean {
    public int videoId;
    public String title;
    public String cover;
    public String url;
    public int duration;
    public String descr;

    @Override
    public String toString() {
        return "RecommendVideoBean{" +
                "videoId=" + videoId +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", url='" + url + '\'' +
                ", duration=" + duration +
                ", descr='" + descr + '\'' +
                '}';
    }
}
