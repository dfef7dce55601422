/*
 * Base class for the holders XRecyclerViewAdapter creates by reflection; subclasses need a public
 * (View, Context) constructor. ViewHolderInfo pairs a holder class with its layout resource for
 * the adapter's type registry.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.content.Context;
import android.view.View;

import com.aspsine.irecyclerview.IViewHolder;
import com.zalvilor.highplayer.base.NoNeedProguard;
import com.zalvilor.highplayer.main.bean.ContentBean;

public abstract class XViewHolder<T extends ContentBean> extends IViewHolder implements NoNeedProguard, ViewTypeProvider {
    protected int mType;
    protected Context mContext;

    /**
     * Records the bean's view type; subclasses that override this should call super, or
     * getViewHolderType keeps reporting the old value.
     */
    public void bindData(T entry, Context context) {
        mType = entry.getViewHolderType();
    }

    public XViewHolder(View itemView, Context context) {
        super(itemView);
        this.mContext = context;
    }

    @Override
    public int getViewHolderType() {
        return mType;
    }

    public static class ViewHolderInfo<T extends XViewHolder> {
        public Class<T> viewHolderClass;
        public Integer  layoutResId;

        public ViewHolderInfo(Class<T> viewHolderClass, int layoutResId) {
            this.viewHolderClass = viewHolderClass;
            this.layoutResId = layoutResId;
        }

        public Class<T> getViewHolderClass() {
            return viewHolderClass;
        }

        public Integer getLayoutResId() {
            return layoutResId;
        }
    }
}
