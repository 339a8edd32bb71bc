/*
 * Launcher activity built on Unity's player activity: on Android P and later it lets the window
 * draw into the display cutout, then stores in the shared PlatformUtil.notchScreenInfo whether the
 * screen has a notch and how tall it is, for other code to read.
 */
package com.calvomex.app;

import android.os.Build;
import android.os.Bundle;

import com.calvomex.base.PlatformUtil;
import com.calvomex.utils.notch.INotchScreen;
import com.calvomex.utils.notch.impl.AndroidPNotchScreen;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            INotchScreen notchScreen = new AndroidPNotchScreen();
            notchScreen.setDisplayInNotch(this);
            PlatformUtil.notchScreenInfo.hasNotch = notchScreen.hasNotch(this);
            // The height is written only when onResult runs; below P neither field is touched
            // here, so both keep whatever values they already had.
            notchScreen.getNotchRect(this, new INotchScreen.NotchSizeCallback() {
                @Override
                public void onResult(int notchHeight) {
                    PlatformUtil.notchScreenInfo.notchHeight = notchHeight;
                }
            });
        }
    }
}
