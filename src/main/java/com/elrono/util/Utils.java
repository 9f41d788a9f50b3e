package com.elrono.util;

import android.content.Context;

public class Utils {
	/**
	 * Turns a size in dp into pixels by the display density.
	 */
	public static float dpToPixel(Context context, int dp) {
		// For example, 10 dp at density 1.5 gives 15.0. The result is not rounded.
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
