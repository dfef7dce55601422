/*
 * Holds one tag of a content column: an integer id, a title, a url and an icon, all printed by
 * toString.
 */
package com.zalvilor.highplayer.base.biz.bean;

public class TagBean {
    public int tagId;
    public String title;
    public String url;
    public String icon;

    @Override
    public String toString() {
        return "TagBean{" +
                "tagId=" + tagId +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }
}
