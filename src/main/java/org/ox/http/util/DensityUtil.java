/*
 * Converts dp values to whole pixels using the display density of the given context.
 */
package org.ox.http.util;

import android.content.Context;

public class DensityUtil {

	public static int dpToPx(Context context, float dp) {
		final float scale;
		try {
			scale = context.getResources().getDisplayMetrics().density;
		} catch (Exception e) {
			return (int) dp;
		}
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dp * scale + 0.5f);
	}
	
	public static int dpToPx(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

}
