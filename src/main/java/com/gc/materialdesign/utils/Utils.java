package com.gc.materialdesign.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

    /** Converts dp to whole pixels with the display density of res. */
    public static int dpToPx(float dp, Resources res) {
        // The cast truncates toward zero, so 1.5dp at density 1.0 gives 1 pixel, not 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
