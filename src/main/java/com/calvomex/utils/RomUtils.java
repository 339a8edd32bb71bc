/*
 * Detects a vivo device by its manufacturer or its brand, either one matching without regard to
 * case.
 */
package com.calvomex.utils;

import android.os.Build;

public class RomUtils {

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || "vivo".equalsIgnoreCase(Build.BRAND);
    }
}
