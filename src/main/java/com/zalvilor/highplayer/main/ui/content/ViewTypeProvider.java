/*
 * Contract for anything that reports which registered view type it uses.
 */
package com.zalvilor.highplayer.main.ui.content;

public interface ViewTypeProvider {
    int getViewHolderType();
}
