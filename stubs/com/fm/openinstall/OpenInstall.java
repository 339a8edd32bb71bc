package com.fm.openinstall;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OpenInstall install-attribution SDK: init only records the context it was
 * given, one entry per call.
 */
public class OpenInstall {
    public static final List<Context> initContexts = new ArrayList<Context>();

    public static void init(Context context) {
        initContexts.add(context);
    }
}
