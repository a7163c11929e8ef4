/*
 * Scales dp by the display density and rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
 * which Math.round makes 5.
 */
package com.evnevo.Utilities;

import android.content.Context;

public class DpPixel {

	/**
	 * Converts density-independent pixels to whole pixels for the context's display.
	 */
	public static int dpToPixel(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
