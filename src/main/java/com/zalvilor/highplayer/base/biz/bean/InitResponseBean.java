/*
 * Pairs the common BaseBean reply with the InitBean payload of the init call.
 */
package com.zalvilor.highplayer.base.biz.bean;

import com.zalvilor.highplayer.base.bean.BaseBean;

public class InitResponseBean extends BaseBean {
    public InitBean data;

    @Override
    public String toString() {
        return "InitResponseBean{" +
                "data=" + data +
                '}';
    }
}
