/*
 * Pairs the common BaseBean reply with the list of play records; it defines no toString.
 */
package com.zalvilor.highplayer.base.biz.bean;

import com.zalvilor.highplayer.base.bean.BaseBean;

import java.util.List;

public class RullVideoPlayRecordResponseBean extends BaseBean {
    public List<PullVideoPlayRecordBean> data;
}
