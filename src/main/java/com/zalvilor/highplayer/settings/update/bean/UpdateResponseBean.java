package com.zalvilor.highplayer.settings.update.bean;

import com.zalvilor.highplayer.base.bean.BaseBean;

/**
 * Base response fields plus the newest version, null when there is none.
 */
public class UpdateResponseBean extends BaseBean {
    public UpdateBean data;
}
