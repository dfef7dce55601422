/*
 * Draws a two-state slide toggle on top of CompoundButton, which keeps the checked state, while
 * progress holds where the thumb is drawn, from 0 to 1. setChecked animates progress toward the
 * new end over 200 ms when the state really changes and the view is attached, and otherwise jumps
 * there. setCheckedImmediately cancels any running animation before jumping. onDraw reads progress
 * both to place the thumb and to pick the track color, and onMeasure asks for 48 by 28 dp unless
 * the parent's spec says otherwise.
 */
package com.zalvilor.highplayer.settings.setting.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Slide toggle of the settings rows: a rounded track with a round thumb that slides to the right
 * when checked. A tap toggles it and the thumb slides over; setCheckedImmediately sets the state
 * with the thumb already in place.
 */
public class SlideSwitchButton extends CompoundButton {

    /**
     * Track colors: TRACK_ON once the thumb is past the halfway point, TRACK_OFF before it.
     */
    private static final int TRACK_ON = 0xFF1E88E5;
    private static final int TRACK_OFF = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    /**
     * Kept so that a new toggle or setCheckedImmediately can cancel a slide still running; null
     * before the first animation and after setCheckedImmediately.
     */
    private ValueAnimator animator;
    /** Thumb position, 0 = left (off) to 1 = right (on). */
    private float progress;

    public SlideSwitchButton(Context context) {
        this(context, null);
    }

    public SlideSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // The thumb starts at the end that matches the checked state the superclass constructor
        // left.
        progress = isChecked() ? 1f : 0f;
    }

    @Override
    public void setChecked(boolean checked) {
        // Read before super.setChecked changes the state; setting the same value again skips the
        // animation and only snaps the thumb.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // Not attached means no frames would be drawn, so the thumb jumps straight to its end.
        if (changed && isAttachedToWindow()) {
            if (animator != null) {
                animator.cancel();
            }
            // Starts from the current progress rather than 0 or 1, so a tap during a slide
            // reverses from where the thumb is, e.g. at 0.4 toggling off runs 0.4 to 0 over the
            // full 200 ms.
            animator = ValueAnimator.ofFloat(progress, checked ? 1f : 0f).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            progress = checked ? 1f : 0f;
            invalidate();
        }
    }

    public void setCheckedImmediately(boolean checked) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Calling super.setChecked bypasses the override above, so no animator is created here.
        super.setChecked(checked);
        progress = checked ? 1f : 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps 48 by 28 dp when the spec allows it, e.g. 96 by 56 px at density 2,
        // capped under AT_MOST and replaced under EXACTLY.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        // Half the content height, so the track ends are semicircles and the thumb fits between
        // them.
        float r = h / 2;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(progress > 0.5f ? TRACK_ON : TRACK_OFF);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The thumb centre moves from left + r to left + w - r; e.g. w = 96 and h = 56 give r =
        // 28, so the centre is 28 px past track.left at progress 0 and 68 px past it at 1.
        float cx = track.left + r + (w - 2 * r) * progress;
        // The thumb is 2 dp smaller in radius than the track ends, leaving a 2 dp ring of track
        // color around it.
        canvas.drawCircle(cx, track.centerY(), r - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
