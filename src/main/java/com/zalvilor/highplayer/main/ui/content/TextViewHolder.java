/*
 * Bare XViewHolder subclass whose only addition is reporting view-holder type 0.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.content.Context;
import android.view.View;

public class TextViewHolder extends XViewHolder {


    public TextViewHolder(View itemView, Context mContext) {
        super(itemView, mContext);
    }

    @Override
    public int getViewHolderType() {
        return 0;
    }
}
