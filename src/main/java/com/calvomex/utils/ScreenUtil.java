/*
 * Reads the physical display size in pixels through getRealMetrics, which, unlike getMetrics, does
 * not subtract the status and navigation bars; the two values follow the current rotation.
 */
package com.calvomex.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * [0] is the width and [1] the height of the whole display in pixels, system bars included.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
