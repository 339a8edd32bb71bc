/*
 * Converts vivo's fixed notch height from dp to pixels for the activity's screen density.
 */
package com.calvomex.utils.notch.impl;

import android.app.Activity;

public class VivoNotchScreen {
    /**
     * Vivo gives its notch height as 27dp.
     */
    private static final int NOTCH_HEIGHT_DP = 27;

    public static int getNotchHeight(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: at xxhdpi (density 3.0), 27 × 3 + 0.5 =
        // 81.5 truncates to 81.
        return (int) (NOTCH_HEIGHT_DP * density + 0.5f);
    }
}
