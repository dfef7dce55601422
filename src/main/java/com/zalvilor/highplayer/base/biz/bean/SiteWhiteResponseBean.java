/*
 * Pairs the common BaseBean reply with the list of site whitelist entries.
 */
package com.zalvilor.highplayer.base.biz.bean;

import com.zalvilor.highplayer.base.bean.BaseBean;

import java.util.List;

public class SiteWhiteResponseBean extends BaseBean {
    public List<SiteWhiteBean> data;

    @Override
    public String toString() {
        return "SiteWhiteResponseBean{" +
                "data=" + data +
                '}';
    }
}
