/*
 * Prints, rather than asserts, what each bridge call returns once AppTestBase has started the app,
 * then lists the messages queued for Unity in the order they were sent.
 */
package com.calvomex;

import com.calvomex.base.PlatformUtil;
import com.calvomex.weChat.WeChatSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Not a test: does the Unity scripts' part. Android (Robolectric) starts the app from its
 * manifest, then the bridge is called as Unity's scripts would call it.
 * Run with: mvn -q test -Dtest=Example
 */
public class Example extends AppTestBase {

    @Test
    public void run() {
        // Lets work that start-up posted to the main looper finish before getNotchInfo is printed.
        idleMainLooper();
        show("setDefaultCallUnityObjectName", PlatformUtil.setDefaultCallUnityObjectName("GameRoot"));
        WeChatSDK.registerToWX(activity, "wx5f1c2a3b4d5e6f70");
        show("wxLogin", PlatformUtil.wxLogin(""));
        PlatformUtil.copy2Clipboard("invite-7F3K");
        show("pasteByClipboard", PlatformUtil.pasteByClipboard());
        show("getDeviceId", PlatformUtil.getDeviceId());
        show("getChannel", PlatformUtil.getChannel());
        show("getVersionCode", PlatformUtil.getVersionCode());
        show("getBuildTime", PlatformUtil.getBuildTime());
        show("getNotchInfo", PlatformUtil.getNotchInfo());
        // Prints the next intent the activity started, the one meant for WeChat.
        show("WeChat was asked for", shadowOf(activity).getNextStartedActivity());
        System.out.println("Unity received " + UnityPlayer.messages.size() + " message(s)");
        for (String[] message : UnityPlayer.messages) {
            // Each message is printed as object.method(argument).
            System.out.println("Unity received: " + message[0] + "." + message[1] + "(" + message[2] + ")");
        }
    }

    private static void show(String call, Object result) {
        // Quotes the result so that empty strings stay visible.
        System.out.println(call + " -> \"" + result + "\"");
    }
}
