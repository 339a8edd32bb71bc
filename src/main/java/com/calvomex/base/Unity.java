/*
 * Singleton bridge between Java and the Unity player. It lazily fetches and caches the current
 * Unity activity, and from it the clipboard and vibrator services, and sends string messages to a
 * named GameObject.
 */
package com.calvomex.base;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

public class Unity {
    private Unity() {
    }

    public static Unity ins = new Unity();

    /**
     * PlatformUtil.setDefaultCallUnityObjectName replaces this name.
     */
    static public String defaultGameObgectName = "Canvas";

    private ClipboardManager clipboard = null;

    public ClipboardManager getClipboard() {
        if (clipboard == null) {
            clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return clipboard;
    }

    private Vibrator vibrator = null;

    public Vibrator getVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    private Activity activity;

    public Activity getActivity() {
        // Once set, the activity is kept, so the services derived from it also come from this
        // first activity.
        if (activity == null) {
            try {
                activity = UnityPlayer.currentActivity;
            } catch (Exception e) {
            }
        }

        return activity;
    }

    //调用unity的函数
    public boolean call(String msg) {
        return call(defaultGameObgectName, "PlatformCallback", msg);
    }

    //调用unity的函数
    public boolean call(String method, String msg) {
        return call(defaultGameObgectName, method, msg);
    }

    public boolean call(String srcGameObject, String method, String msg) {
        // Returns false only if UnitySendMessage throws; delivery to the object is not confirmed.
        try {
            UnityPlayer.UnitySendMessage(srcGameObject, method, msg);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
