/*
 * Looks up resources through the application context from BaseApplication, so callers need no
 * Context of their own. Each lookup catches any exception and returns a fallback instead: "" for
 * strings, 0 for colors and dimensions, and null for color lists and drawables. Callers must read
 * these values as "not found".
 */
package com.zalvilor.highplayer.base.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.tcl.framework.log.NLog;
import com.tcl.mig.commonframework.base.BaseApplication;

public class ResourceUtils {

    public static final String getString(int resId) {
        Context context = BaseApplication.getContext();
        // Only the two string methods check this up front. The others rely on their catch block,
        // where a null context ends in the same fallback.
        if (context == null || context.getResources() == null) {
            return "";
        }

        String resUrl = "";
        try {
            resUrl = context.getResources().getString(resId);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return resUrl;
    }

    public static final String getFormattedString(int resId, Object... formatArgs) {
        Context context = BaseApplication.getContext();
        if (context == null || context.getResources() == null) {
            return "";
        }
        String formattedString = "";
        try {
            // formatArgs fill the resource's format specifiers; if they don't fit, the exception
            // is logged and "" is returned.
            formattedString =  context.getResources().getString(resId, formatArgs);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        } 
        return formattedString;
    }

    public static final int getColor(int resId) {

        Context context = BaseApplication.getContext();
        int color = 0;
        try {
            color = context.getResources().getColor(resId);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return color;
    }

    @SuppressWarnings("deprecation")
	public static final ColorStateList getColorStateList(int resId) {
    	
        Context context = BaseApplication.getContext();
        ColorStateList colorStateList = null;
        try {
        	colorStateList = context.getResources().getColorStateList(resId);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	
        return colorStateList;
    }

    @SuppressWarnings( "deprecation" )
    public static final Drawable getDrawable(int resId) {

        Context context = BaseApplication.getContext();
        Drawable drawable = null;
        try {
            drawable = context.getResources().getDrawable(resId);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return drawable;
    }
    
    @SuppressWarnings( "deprecation" )
    public static int getDimensionOffset(int resId) {

        Context context = BaseApplication.getContext();
        int dimensionPixelOffset = 0;
        try {
        	// Converts the dimension to whole pixels for the current display metrics; 0 on
        	// failure.
        	dimensionPixelOffset = context.getResources().getDimensionPixelOffset(resId);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return dimensionPixelOffset;
    }

    /**
     * Converts Dp to pixels according to the screen density.
     *
     * @param dp  A value in dp
     * @return Equivalent pixels depending on device density
     */
    public static int dpToPixels(float dp)
    {
        Context context = BaseApplication.getContext();
        // The fallback assumes a density of 1, so 10 dp gives 10 px when the metrics can't be
        // read.
        int pixels = (int) (dp + 0.5f);
        try {
            // Get the screen's density scale
            final float scale = context.getResources().getDisplayMetrics().density;
            // Convert the dps to pixels, based on density scale
            pixels = (int) (dp * scale + 0.5f);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return pixels;
    }
}
