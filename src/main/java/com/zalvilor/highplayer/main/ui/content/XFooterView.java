/*
 * A footer for a pull-to-load-more list that shows a hint line and a progress indicator matching
 * one of four load states. The view inflates its layout once. setState changes the text and the
 * progress visibility only when the state actually changes. The bottom-margin methods and
 * show/hide act on the inflated content rather than on this wrapper.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.videoplayer.you.media.R;

public class XFooterView extends LinearLayout {

    private View rootView;
    private View progressBar;
    private TextView hintText;
    // 0 = normal, 1 = ready, 2 = loading, 3 = load failed
    private int state = 0;

    public XFooterView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.vw_footer, null);
        // Inflating with a null parent drops the layout's own root parameters. LinearLayout
        // parameters are therefore set here, and setBottomMargin and getBottomMargin rely on that
        // type when they cast.
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(rootView);

        progressBar = rootView.findViewById(R.id.footer_progressbar);
        hintText = rootView.findViewById(R.id.footer_hint_text);
    }

    /**
     * Passing the current state again does nothing. State 2 shows both the progress bar and the
     * hint. Every other value shows only the hint, and a value outside 0 to 3 keeps the previous
     * text.
     */
    public void setState(int state) {
        if (state != this.state) {
            if (state == 2) {
                progressBar.setVisibility(VISIBLE);
                hintText.setVisibility(VISIBLE);
            } else {
                hintText.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
            }

            switch (state) {
                case 0:
                    hintText.setText(R.string.p2refresh_head_load_more);
                    break;
                case 1:
                    if (this.state != 1) {
                        hintText.setText(R.string.p2refresh_head_load_more);
                    }
                    break;
                case 2:
                    hintText.setText(R.string.p2refresh_doing_end_refresh);
                    break;
                case 3:
                    progressBar.setVisibility(GONE);
                    hintText.setText(R.string.p2refresh_end_load_more_fail);
                    break;
                default:
                    break;
            }

            // The new state is stored only after the views are updated, so the case 1 check
            // compares against the previous state.
            this.state = state;
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Sets the bottom margin of the footer content; negative values are ignored.
     *
     * @param bottomMargin the new bottom margin in pixels
     */
    public void setBottomMargin(int bottomMargin) {
        // A negative margin is ignored, so the content can be pushed up but never overlap below
        // its slot.
        if (bottomMargin < 0) {
            return;
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        rootView.setLayoutParams(layoutParams);
    }

    /**
     * Returns the bottom margin of the footer content.
     *
     * @return the bottom margin in pixels
     */
    public int getBottomMargin() {
        return ((LinearLayout.LayoutParams) rootView.getLayoutParams()).bottomMargin;
    }

    /**
     * Hiding collapses only the inflated content. The wrapper stays in the list with no height
     * taken by its content.
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }
}
