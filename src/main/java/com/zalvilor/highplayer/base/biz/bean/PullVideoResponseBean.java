/*
 * Pairs the common BaseBean reply with the list of videos returned by the pull videos call.
 */
package com.zalvilor.highplayer.base.biz.bean;

import com.zalvilor.highplayer.base.bean.BaseBean;

import java.util.List;

public class PullVideoResponseBean extends BaseBean {
    public List<PullVideoBean> data;

    @Override
    public String toString() {
        return "PullVideoResponseBean{" +
                "data=" + data +
                '}';
    }
}
