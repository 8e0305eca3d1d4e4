/*
 * Converts dp to pixels with the app's screen density, rounding to nearest: 16dp at density 2.75
 * gives 44.
 */
package com.rennetor.utils;

import com.rennetor.GApp;

public class DensityUtil {

    public static int dip2px(float dp) {
        return (int) (dp * GApp.instance().getResources().getDisplayMetrics().density + 0.5f);
    }
}
