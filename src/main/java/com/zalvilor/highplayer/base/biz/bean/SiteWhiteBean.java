/*
 * Holds one entry from the site whitelist call: a title, a domain and a remark, all strings.
 */
package com.zalvilor.highplayer.base.biz.bean;

public class SiteWhiteBean {
    public String title;
    public String domain;
    public String remark;

    @Override
    public String toString() {
        return "SiteWhiteBean{" +
                "title='" + title + '\'' +
                ", domain='" + domain + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
