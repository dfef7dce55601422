/*
 * Runs a pull-style header made of a status text, an arrow, a progress bar and a success icon, and
 * shows one indicator at a time. The three-argument a stores a height, and the other a compares
 * each incoming position against it: at or below the height the arrow sits unrotated with the
 * pull_to_refresh text, and above it the arrow turns with the release_refresh text. The
 * arrowRotated flag makes each rotation start once per crossing rather than on every position. a()
 * shows the progress bar, c() the success icon and d() hides all three; c() and d() clear the
 * flag.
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
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.videoplayer.you.media.R;

public class ClassicRefreshHeaderView extends RelativeLayout implements d {

    private TextView statusText;
    private ImageView arrowView;
    private ProgressBar progressBar;
    private ImageView successView;
    /**
     * True once the up-rotation has started, until the down-rotation or c() or d() clears it; it
     * decides which animation a crossing of headerHeight plays.
     */
    private boolean arrowRotated = false;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    /**
     * Zero until the three-argument a runs, so before that any positive position counts as past
     * the threshold.
     */
    private int headerHeight;

    public ClassicRefreshHeaderView(Context context) {
        this(context, null);
    }

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(ResourceUtils.getColor(R.color.content_type_one_bg));
        inflate(context, R.layout.item_irecyclerview_classic_refresh_header_view, this);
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
        // With isComplete true nothing changes, and the indicators set by a(), c() or d() stay as
        // they are.
        if (!isComplete) {
            arrowView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            successView.setVisibility(GONE);
            // Example with headerHeight 100: position 100 keeps the pull text, 101 switches the
            // text and plays rotate_up once, and dropping back to 90 plays rotate_down once;
            // further positions on the same side start no animation.
            if (currentPos <= headerHeight) {
                if (arrowRotated) {
                    // Cancelling first keeps a half-finished opposite rotation from overlapping
                    // the new one.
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
        // Unlike c(), this leaves statusText showing its previous text.
        arrowRotated = false;
        successView.setVisibility(GONE);
        arrowView.clearAnimation();
        arrowView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }
}
