/*
 * ImageView that wraps each drawable it is given in a stateful layer, so the image darkens while
 * pressed and fades while disabled without separate state drawables. The view passes its drawable
 * state to the layer, and the layer's onStateChange picks a color filter and an alpha.
 */
package com.zalvilor.highplayer.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 监听状态自动变换背景色
 */

public class AutoBgImageView extends ImageView {

	public AutoBgImageView(Context context) {
		super(context);
	}

	public AutoBgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoBgImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// Every drawable is wrapped so it reacts to pressed and disabled states; null clears the image.
		super.setImageDrawable(drawable == null ? null : new StateTintDrawable(drawable));
	}

	/**
	 * Single-layer LayerDrawable that reports itself as stateful, so the view forwards state
	 * changes to it.
	 */
	protected static class StateTintDrawable extends LayerDrawable
	{
		/**
		 * Each RGB channel is multiplied by 0x88 out of 0xFF, about 53%, and then 1 is added, so a
		 * white pixel becomes grey 0x89.
		 */
		protected ColorFilter pressedFilter = new LightingColorFilter(0xFF888888, 0x1);
		/**
		 * 灰色设置为UI量的效果
		 */
		protected int disabledAlpha = 100;
		public StateTintDrawable(Drawable d)
		{
			super(new Drawable[]{d});
		}

		@Override
		protected boolean onStateChange(int[] states)
		{
			boolean pressed = false;
			boolean enabled = false;
			// Only the enabled and pressed flags are read, and a state set without state_enabled
			// counts as disabled.
			for(int testState : states)
			{
				if(testState == android.R.attr.state_enabled)
					enabled = true;
				else if(testState == android.R.attr.state_pressed)
					pressed = true;
			}

			// mutate gives this drawable its own state, so the filter and alpha set below do not
			// spread to other drawables that share the same constant state.
			mutate();
			// Full opacity unless the disabled branch lowers it, so an image enabled again is
			// no longer faded.
			setAlpha(0xFF);
			if(enabled && pressed)
				setColorFilter(pressedFilter);
			else if(!enabled)
			{
				setColorFilter(null);
				// A disabled image is drawn untinted at alpha 100 of 255, about 39% opacity.
				setAlpha(disabledAlpha);
			}
			else
				setColorFilter(null);
			invalidateSelf();

			// The layer's own result is returned; invalidateSelf above has already asked for a
			// redraw.
			return super.onStateChange(states);
		}

		@Override
		public boolean isStateful()
		{
			return true;
		}
	}
}
