/*
 * Empty abstract base type that joins NoNeedProguard and ViewTypeProvider for content beans to
 * extend.
 */
package com.zalvilor.highplayer.main.bean;

import com.zalvilor.highplayer.base.NoNeedProguard;
import com.zalvilor.highplayer.main.ui.content.ViewTypeProvider;

public abstract class ContentBean implements NoNeedProguard, ViewTypeProvider {

}
