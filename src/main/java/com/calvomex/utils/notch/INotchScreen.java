/*
 * Declares how an activity is laid out into a display cutout, how the cutout height is measured
 * and sent back through a callback, and how its presence is checked.
 */
package com.calvomex.utils.notch;

import android.app.Activity;

public interface INotchScreen {

    void setDisplayInNotch(Activity activity);

    void getNotchRect(Activity activity, NotchSizeCallback callback);

    boolean hasNotch(Activity activity);

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    class NotchScreenInfo {
        public boolean hasNotch;
        public int notchHeight;
    }

    interface NotchSizeCallback {
        void onResult(int notchHeight);
    }

    interface HasNotchCallback {
        void onResult(boolean hasNotch);
    }
}
