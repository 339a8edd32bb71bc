package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the Tencent GDT ad SDK's manager: initWith only records the app id it was given.
 */
public class GDTADManager {
    private static final GDTADManager instance = new GDTADManager();

    public String appId;

    public static GDTADManager getInstance() {
        return instance;
    }

    public boolean initWith(Context context, String appId) {
        this.appId = appId;
        return true;
    }
}
