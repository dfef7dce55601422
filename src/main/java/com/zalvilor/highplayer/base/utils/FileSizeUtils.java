package com.zalvilor.highplayer.base.utils;

import android.content.Context;
import android.util.TypedValue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class FileSizeUtils {
	private static final String TAG = FileSizeUtils.class.getSimpleName();

	/**
	 * Change a byte count to a formatted string
	 *
	 * @param size
	 *            the value to be formatted
	 * @return A string of the form "12.5MB"
	 */
	public static String formatFileSize(long size) {
		float convertedSize = 0;
		String suffix;
		// Switches unit at 1000 of the lower unit, so 1024000 bytes shows as "0.98MB" instead of a
		// four-digit KB value.
		if (size >= 1000 * 1024 * 1024) {
			suffix = "GB";
			convertedSize = (float) (size / 1073741824.0);
		} else if (size >= 1000 * 1024) {
			suffix = "MB";
			convertedSize = (float) (size / 1048576.0);
		} else {
			suffix = "KB";
			convertedSize = (float) (size / 1024.0);
		}

		// Fewer decimals for larger values: 150.4 gives "150", 12.34 gives "12.3", and 1.234 gives
		// "1.23".
		String precision = "#0.00";
		if (convertedSize > 100) {
			precision = "#0";
		} else if (convertedSize > 10) {
			precision = "#0.0";
		}
		final DecimalFormat dF = new DecimalFormat(precision);

		// Force '.' as the decimal separator regardless of locale.
		final DecimalFormatSymbols symbols = dF.getDecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		dF.setDecimalFormatSymbols(symbols);
		return dF.format(convertedSize).replaceAll("-", ".") + suffix;
	}

	/**
	 * This method converts dp unit to equivalent pixels, depending on device density.
	 *
	 * @param dip
	 *            A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return An int value to represent px equivalent to dp depending on device density
	 */
	public static int dipToPixels(Context context, int dip) {
		// applyDimension returns a float, and the cast truncates rather than rounds, unlike
		// ResourceUtils.dpToPixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}
}
