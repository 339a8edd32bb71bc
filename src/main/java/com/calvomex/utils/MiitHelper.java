/*
 * Decides whether the OAID should serve as device id, which holds whenever
 * PlatformUtil.isLowVersion() reports false.
 */
package com.calvomex.utils;

import com.calvomex.base.PlatformUtil;

public class MiitHelper {

    /**
     * From Android Q on apps can no longer read the IMEI, and the OAID takes its place.
     */
    public static boolean isSupportOaid() {
        return !PlatformUtil.isLowVersion();
    }
}
