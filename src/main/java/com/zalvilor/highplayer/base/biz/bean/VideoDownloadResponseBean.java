/*
 * Pairs the common BaseBean reply with one VideoDownloadBean rather than a list.
 */
package com.zalvilor.highplayer.base.biz.bean;

import com.zalvilor.highplayer.base.bean.BaseBean;

public class VideoDownloadResponseBean extends BaseBean {
  public VideoDownloadBean data;

    @Override
    public String toString() {
        return "VideoDownloadResponseBean{" +
                "data=" + data +
                '}';
    }
}
