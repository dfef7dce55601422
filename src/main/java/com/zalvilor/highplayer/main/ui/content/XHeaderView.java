/*
 * A pull-to-refresh header whose inflated body starts at zero height and grows as the list is
 * dragged, with a hint line and a progress bar for three states. The owner calls setVisibleHeight
 * while dragging and setState as the drag crosses thresholds or a refresh starts. Gravity BOTTOM
 * anchors the content to the lower edge, so it is revealed from below as the body grows.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvilor.videoplayer.you.media.R;

public class XHeaderView extends LinearLayout {

    private LinearLayout body;

    private TextView hintText;
    private ProgressBar progressBar;

    // 0 = normal, 1 = ready to release, 2 = refreshing
    private int state = 0;

    private boolean refreshPending = false;
    private int visibleHeight;
    private int marginTop;


    public XHeaderView(Context context) {
        super(context);
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        // A height of zero keeps the header hidden until setVisibleHeight opens it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);

        body = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vw_header, null);
        addView(body, lp);
        setGravity(Gravity.BOTTOM);

        // These lookups run on this view after addView, so they find the hint and the progress bar
        // inside the inflated body.
        hintText = findViewById(R.id.header_hint_text);
        progressBar = findViewById(R.id.header_progressbar);
    }

    public int getState() {
        return state;
    }

    /**
     * Only state 2 shows the progress bar. Other states make it INVISIBLE, which keeps its space
     * so the hint text does not shift.
     */
    public void setState(int s) {
        if (s == state && refreshPending) {
            refreshPending = true;
            return;
        }

        if (s == 2) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (s) {
            case 0:
                hintText.setText(R.string.p2refresh_pull_to_refresh);
                break;

            case 1:
                // The release hint is set only when entering state 1, not on every repeated call
                // while the drag stays past the threshold.
                if (state != 1) {
                    hintText.setText(R.string.p2refresh_release_refresh);
                }
                break;
            case 2:
                hintText.setText(R.string.p2refresh_doing_head_refresh);
                break;
            default:
                hintText.setVisibility(View.VISIBLE);
        }

        state = s;
    }

    /**
     * The requested value is stored before clamping. For example, -5 is remembered as -5 while the
     * body's layout height becomes 0, and a following call with 0 still updates the layout.
     */
    public void setVisibleHeight(int height) {
        if (visibleHeight != height) {
            visibleHeight = height;
            if (height < 0)
                height = 0;

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) body.getLayoutParams();
            lp.height = height;
            body.setLayoutParams(lp);
        }
    }

    /**
     * Returns the body's measured height from the last layout pass. This can lag behind the value
     * last given to setVisibleHeight.
     */
    public int getVisibleHeight() {
        return body.getHeight();
    }

    /**
     * Only positive values are applied, so passing zero or a negative number leaves the current
     * top margin unchanged.
     */
    public void setMarginTop(int top) {
        if (top > 0 && marginTop != top) {
            marginTop = top;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) body.getLayoutParams();
            lp.topMargin = top;
            body.setLayoutParams(lp);
        }
    }

    public int getMarginTop() {
        return ((LinearLayout.LayoutParams) body.getLayoutParams()).topMargin;
    }
}
