/*
 * Converts dp to pixels, rounding to the nearest pixel: 3 dp at density 1.5 gives 4.5, which
 * rounds to 5 px.
 */
package com.lanberen.ni.utils;

import android.content.Context;

public class DimenUtils {

    /**
     * Converts dp to pixels with the display density.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
