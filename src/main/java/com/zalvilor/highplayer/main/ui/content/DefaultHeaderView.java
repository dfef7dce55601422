/*
 * Renders the header above a pulled list, switching among an arrow, a progress bar and a success
 * icon under one status text inflated from lay_def_header. The height passed to the three-argument
 * a becomes the threshold for the position passed to the other a. Crossing above it swaps to the
 * release_refresh text and plays rotate_up, and coming back plays rotate_down with the
 * pull_to_refresh text. arrowRotated records which way the arrow last turned, so each crossing
 * animates once. a() brings up the progress bar, c() shows the success icon with the complete
 * text, and d() hides all three indicators.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.d;
import com.zalvilor.videoplayer.you.media.R;

public class DefaultHeaderView extends RelativeLayout implements d {

    private TextView statusText;
    private ImageView arrowView;
    private ProgressBar progressBar;
    private ImageView successView;
    /**
     * Reset to false only by c() and d(), not by a().
     */
    private boolean arrowRotated = false;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    private int headerHeight;

    public DefaultHeaderView(Context context) {
        this(context, null);
    }

    public DefaultHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.lay_def_header, this);
        statusText = findViewById(R.id.tvRefresh);
        arrowView = findViewById(R.id.ivArrow);
        successView = findViewById(R.id.ivSuccess);
        progressBar = findViewById(R.id.progressbar);
        rotateUpAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
        rotateDownAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
    }

    @Override
    public void a(boolean automatic, int height, int maxHeight) {
        headerHeight = height;
        progressBar.setIndeterminate(false);
    }

    @Override
    public void a(boolean isComplete, boolean automatic, int currentPos) {
        // Positions reported while isComplete is true are ignored.
        if (!isComplete) {
            arrowView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            successView.setVisibility(GONE);
            // Example with headerHeight 80: position 80 counts as below and 81 as above, so a run
            // of 50, 90, 95, 70 plays rotate_up at 90 and rotate_down at 70 only.
            if (currentPos <= headerHeight) {
                if (arrowRotated) {
                    // Stopping a still-running rotation lets the new one start from its own
                    // beginning.
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateDownAnimation);
                    arrowRotated = false;
                }
                statusText.setText(R.string.pull_to_refresh);
            } else {
                statusText.setText(R.string.release_refresh);
                if (!arrowRotated) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(rotateUpAnimation);
                    arrowRotated = true;
                }
            }
        }
    }

    @Override
    public void a() {
        successView.setVisibility(GONE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        statusText.setText(R.string.refreshing);
    }

    @Override
    public void b() {

    }

    @Override
    public void c() {
        arrowRotated = false;
        successView.setVisibility(VISIBLE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        statusText.setText(R.string.complete);
    }

    @Override
    public void d() {
        // Leaves statusText untouched, so it keeps its previous text.
        arrowRotated = false;
        successView.setVisibility(GONE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }
}
