/*
 * Holds one splash entry from the init configuration: a title, a picture, a type and a url, all
 * strings and all printed by toString.
 */
package com.zalvilor.highplayer.base.biz.bean;

public class SplashsBean {
    public String title;
    public String picture;
    public String type;
    public String url;

    @Override
    public String toString() {
        return "SplashsBean{" +
                "title='" + title + '\'' +
                ", picture='" + picture + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
