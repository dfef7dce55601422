/*
 * Holds the startup configuration: a language, an initial tab index, splash entries and
 * directories to scan. toString prints every field, including the nested lists through their own
 * toString.
 */
package com.zalvilor.highplayer.base.biz.bean;

import java.util.List;

public class InitBean {
    public String language;
    public int initTab;

    public List<SplashsBean> splashs;

    public List<ScanDirectorysBean> scanDirectorys;

    @Override
    public String toString() {
        return "InitBean{" +
                "language='" + language + '\'' +
                ", initTab=" + initTab +
                ", splashs=" + splashs +
                ", scanDirectorys=" + scanDirectorys +
                '}';
    }
}
