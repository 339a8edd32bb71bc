/*
 * Base class for the app's Robolectric tests: before each test it resets the static state and
 * launches the launcher activity, which subclasses then drive through the protected fields.
 */
package com.calvomex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calvomex.base.Unity;
import com.calvomex.utils.GetDeviceId;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

/**
 * Starts the app as Android does: the Application from the manifest, then the launcher activity.
 * Unity and GetDeviceId keep their state in statics, which outlive a test, so each test starts
 * them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected Activity activity;

    @Before
    public void startApp() throws Exception {
        // Unity's constructor is private, so reflection builds the fresh instance that replaces
        // Unity.ins.
        Constructor<Unity> unity = Unity.class.getDeclaredConstructor();
        unity.setAccessible(true);
        Unity.ins = unity.newInstance();
        // UnityPlayer.messages collects every message sent to Unity as {object, method, argument};
        // clearing it lets each test see only its own.
        UnityPlayer.messages.clear();
        // Clears the cached device id so no test sees one set by another.
        GetDeviceId.SP_DEVICES_ID = "";
        app = RuntimeEnvironment.getApplication();
        activity = launch();
    }

    protected Activity launch() throws Exception {
        // The launcher is looked up from the manifest rather than named, so the tests follow
        // whatever activity the manifest declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the activity visible, as a real launch
        // would.
        return Robolectric.buildActivity(launcherClass, launcher).setup().get();
    }

    protected String[] lastUnityMessage() {
        // Returns the most recent message; with none sent, get(-1) throws
        // IndexOutOfBoundsException.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }
}
