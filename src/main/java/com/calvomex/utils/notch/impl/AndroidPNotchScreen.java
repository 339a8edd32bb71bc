/*
 * Notch handling for Android 9 and later. setDisplayInNotch lets the window draw into the cutout
 * and lays the content behind the system bars. getNotchRect runs later on the decor view's message
 * queue and reports the top safe inset of the cutout. When no cutout is reported on a vivo device
 * with a tall screen, it reports the vivo notch height instead. In every other case it reports 0.
 */
package com.calvomex.utils.notch.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.calvomex.utils.RomUtils;
import com.calvomex.utils.ScreenUtil;
import com.calvomex.utils.notch.INotchScreen;

@TargetApi(Build.VERSION_CODES.P)
public class AndroidPNotchScreen implements INotchScreen {
    @Override
    public void setDisplayInNotch(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        //去掉黑色边框
        wlp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(wlp);
        //应用布局到刘海区
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//布局延伸
    }

    @Override
    public void getNotchRect(final Activity activity, final NotchSizeCallback callback) {
        final View contentView = activity.getWindow().getDecorView();
        // The read is deferred to the view's queue because getRootWindowInsets returns null until
        // the decor view is attached.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets windowInsets = contentView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        Log.e("notch screen", String.format("android p, top:%d, left:%d, right:%d, bottom:%d",
                                displayCutout.getSafeInsetTop(),
                                displayCutout.getSafeInsetLeft(),
                                displayCutout.getSafeInsetRight(),
                                displayCutout.getSafeInsetBottom()
                        ));
                        // Only the top inset is delivered to the caller; the left, right and
                        // bottom values are only logged.
                        callback.onResult(displayCutout.getSafeInsetTop());
                        return;
                    } else {
                        Log.e("notch screen", "cutout is null");

                        if (RomUtils.isVivo()) {
                            int[] screenSize = ScreenUtil.getScreenSize(activity);
                            // The cast keeps the division fractional. For example, entries 1080
                            // and 2280 give 2.11, which passes the 2.1 check, while integer
                            // division would give 2 and fail it.
                            float aspect = (float) screenSize[1] / screenSize[0];
                            Log.e("notch screen", String.format("vivo aspect:%f", aspect));
                            if (aspect >= 2.1f) {
                                callback.onResult(VivoNotchScreen.getNotchHeight(activity));
                                return;
                            }
                        }
                    }
                } else {
                    Log.e("notch screen", "cutout is null");
                }
                // This is reached when the insets are null, the cutout is null on a non-vivo
                // device, or the aspect ratio is below 2.1.
                callback.onResult(0);
            }
        });
    }

    @Override
    public boolean hasNotch(Activity activity) {
        // Returns true without inspecting the activity; the actual height comes only from
        // getNotchRect.
        return true;
    }
}
