/*
 * Pairs the common BaseBean reply with the list of sharpness entries returned for a video URL.
 */
package com.zalvilor.highplayer.base.biz.bean;

import com.zalvilor.highplayer.base.bean.BaseBean;

import java.util.List;

public class VideoSharpnessResponseBean extends BaseBean {
    public List<VideoSharpnessBean> data;

    @Override
    public String toString() {
        return "VideoSharpnessResponseBean{" +
                "data=" + data +
                '}';
    }
}
