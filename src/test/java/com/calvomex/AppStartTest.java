/*
 * Checks the start-up Android performs for the app: the manifest's Application, its one-time
 * OpenInstall setup in the main process only, and the launcher activity filling the shared notch
 * data. OpenInstall.initContexts and PlatformUtil.notchScreenInfo are statics read after
 * AppTestBase has started the app, so each assertion describes what start-up left behind.
 */
package com.calvomex;

import android.app.ActivityManager;
import android.os.Process;
import android.view.WindowManager;

import com.calvomex.app.JZApplication;
import com.calvomex.app.MainActivity;
import com.calvomex.base.PlatformUtil;
import com.fm.openinstall.OpenInstall;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

public class AppStartTest extends AppTestBase {

    @Test
    public void applicationFromManifestInitialisesOpenInstallOnce() {
        assertTrue(app instanceof JZApplication);
        // AppTestBase has already created the app once, so exactly one init call with it is
        // expected.
        assertEquals(1, Collections.frequency(OpenInstall.initContexts, app));
        assertEquals(1, PlatformUtil.getVersionCode());
    }

    @Test
    public void otherProcessesDoNotInitialiseOpenInstall() {
        // The only running process listed is a :push process with this pid, so this onCreate must
        // not initialise OpenInstall.
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":push", Process.myPid(), null);
        ActivityManager am = (ActivityManager) app.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Collections.singletonList(push));
        app.onCreate();
        // Now the main process name belongs to another pid and this pid has no entry; the second
        // onCreate must skip initialisation too, so the count stays at the one from start-up.
        push.pid = Process.myPid() + 1;
        push.processName = app.getPackageName();
        app.onCreate();
        assertEquals(1, Collections.frequency(OpenInstall.initContexts, app));
    }

    @Test
    public void launcherIsUnityActivityAndFillsNotchInfo() {
        assertTrue(activity instanceof MainActivity);
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // The notch values are read only after the main looper has run any posted work.
        idleMainLooper();
        assertTrue(PlatformUtil.notchScreenInfo.hasNotch);
        // Under the default qualifiers hasNotch is true, yet getNotchInfo reports 0.
        assertEquals(0, PlatformUtil.getNotchInfo());
    }

    @Test
    public void vivoWithoutCutoutTakesVivoHeightOnTallScreenOnly() throws Exception {
        // A vivo device falls back to VivoNotchScreen's height: 27 dp at xxhdpi is 81 px on the
        // 360x780 dp screen, while the 360x640 dp screen gets 0.
        ShadowBuild.setManufacturer("vivo");
        RuntimeEnvironment.setQualifiers("w360dp-h780dp-xxhdpi");
        // Each launch builds a new MainActivity, so start-up runs again under the qualifiers just
        // set.
        launch();
        idleMainLooper();
        assertEquals(81, PlatformUtil.getNotchInfo());
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        launch();
        idleMainLooper();
        assertEquals(0, PlatformUtil.getNotchInfo());
    }
}
