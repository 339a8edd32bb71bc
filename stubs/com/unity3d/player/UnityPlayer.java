package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer: it keeps the current activity and records each
 * message sent to Unity, as {gameObject, method, message}, instead of delivering it to a scene.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        messages.add(new String[]{gameObject, method, message});
    }
}
