/*
 * Exercises the static PlatformUtil bridge that Unity calls, one feature per test, on the app
 * started by AppTestBase. Each test calls PlatformUtil, then inspects the Robolectric shadows of
 * whatever it touched: clipboard, vibrator, alarm manager, package manager, toasts, dialogs or
 * started activities. Tests that change PlatformUtil's public statics set them back at the end.
 */
package com.calvomex;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;
import android.widget.Toast;

import com.calvomex.app.MainActivity;
import com.calvomex.base.PlatformUtil;
import com.calvomex.base.Unity;
import com.qq.e.comm.managers.GDTADManager;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.Permission;
import java.time.Duration;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class PlatformUtilTest extends AppTestBase {

    @Test
    public void unityCallsReachTheNamedGameObject() {
        // Before any name is set, calls go to the object Canvas and its method PlatformCallback,
        // with the given string as the argument.
        Unity.ins.call("first");
        assertArrayEquals(new String[]{"Canvas", "PlatformCallback", "first"}, lastUnityMessage());
        // Setting a name returns an empty string, and from then on the one-argument call targets
        // GameRoot.
        assertEquals("", PlatformUtil.setDefaultCallUnityObjectName("GameRoot"));
        Unity.ins.call("m");
        assertArrayEquals(new String[]{"GameRoot", "PlatformCallback", "m"}, lastUnityMessage());
        // With two arguments, the first is the method name and the second the argument.
        Unity.ins.call("OnPay", "ok");
        assertArrayEquals(new String[]{"GameRoot", "OnPay", "ok"}, lastUnityMessage());
        // Puts the name back to the one seen at the start of the test.
        PlatformUtil.setDefaultCallUnityObjectName("Canvas");
    }

    @Test
    public void clipboardRoundTripsTextOnly() {
        // Nothing has been copied yet, so pasting yields an empty string rather than null.
        assertEquals("", PlatformUtil.pasteByClipboard());
        PlatformUtil.copy2Clipboard("邀请码 A1b2");
        assertEquals("邀请码 A1b2", PlatformUtil.pasteByClipboard());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip holding only a URI pastes as an empty string, so only text content comes back.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com/x")));
        assertEquals("", PlatformUtil.pasteByClipboard());
    }

    @Test
    public void vibratesForTheGivenTimeThenStops() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        PlatformUtil.vibrate(300);
        // The vibrator shadow records the duration of the latest call; a second vibrate replaces
        // it (300, then 1500), and cancelVibrate stops it.
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        PlatformUtil.vibrate(1500);
        assertEquals(1500, shadowOf(vibrator).getMilliseconds());
        PlatformUtil.cancelVibrate();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void buildTimeComesFromTheManifest() {
        // Only the shape yyyy-MM-dd HH:mm:ss is checked; the assertion message shows the actual
        // value when it fails.
        assertTrue(PlatformUtil.getBuildTime(), PlatformUtil.getBuildTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void channelIsReadFromTheApkSigningBlock() throws IOException {
        // getChannel reads the APK at the application's sourceDir, so pointing sourceDir at a
        // generated file lets each case supply its own signing block.
        activity.getApplicationInfo().sourceDir = writeApk("{\"channel\":\"huawei\",\"extra\":1}").getPath();
        assertEquals("huawei", PlatformUtil.getChannel());
        activity.getApplicationInfo().sourceDir = writeApk(null).getPath();
        // With no signing block, or a block whose JSON lacks channel, the result falls back to
        // 00001.
        assertEquals("00001", PlatformUtil.getChannel());
        activity.getApplicationInfo().sourceDir = writeApk("{\"other\":\"x\"}").getPath();
        assertEquals("00001", PlatformUtil.getChannel());
    }

    /**
     * An empty ZIP, preceded by an APK Signing Block holding the channel under Walle's id when
     * channelJson is given.
     */
    private File writeApk(String channelJson) throws IOException {
        // With no JSON the block stays empty, and the file is just the 22-byte end record.
        byte[] block = new byte[0];
        if (channelJson != null) {
            byte[] value = channelJson.getBytes("UTF-8");
            // Bytes taken by the two ID-value pairs: each is an 8-byte length, a 4-byte id and its
            // value, and the first value is 3 zero bytes. For the 30-byte JSON
            // {"channel":"huawei","extra":1}, that is 8 + 4 + 30 + 8 + 4 + 3 = 57.
            int pairs = 8 + 4 + value.length + 8 + 4 + 3;
            // The block adds an 8-byte leading size and, after the pairs, an 8-byte size plus the
            // 16-byte magic: 8 + 57 + 24 = 89 bytes in the example.
            ByteBuffer b = ByteBuffer.allocate(8 + pairs + 24).order(ByteOrder.LITTLE_ENDIAN);
            // As the APK Signing Block format requires, both size fields count everything except
            // the leading size field itself: 57 + 24 = 81 in the example.
            b.putLong(pairs + 24);
            // Each pair's length covers only its id and value, 4 + 3 = 7 here.
            b.putLong(7).putInt(0x7109871a).put(new byte[3]);
            b.putLong(4 + value.length).putInt(0x71777777).put(value);
            b.putLong(pairs + 24).put("APK Sig Block 42".getBytes("US-ASCII"));
            block = b.array();
        }
        ByteBuffer eocd = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
        // The end-of-central-directory record has no entries and an empty central directory at
        // offset block.length, so the signing block ends exactly where the central directory
        // begins; the last two bytes, the comment length, stay zero from allocate.
        eocd.putInt(0x06054b50).putInt(0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(block.length);
        File apk = File.createTempFile("app", ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(block);
        out.write(eocd.array());
        out.close();
        return apk;
    }

    @Test
    public void toastIsLongWithTheMessage() {
        // toast returns an empty string to its caller, while the shadow shows the text, non-ASCII
        // included.
        assertEquals("", PlatformUtil.toast("网络异常"));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        PlatformUtil.toast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Only the latest toast's duration is checked, and it must be LENGTH_LONG.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void alipayInstalledWhenAnAppHandlesItsScheme() {
        assertEquals("0", PlatformUtil.isAlipayAppInstall(""));
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "com.eg.android.AlipayGphone.Launcher";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        assertEquals("1", PlatformUtil.isAlipayAppInstall(""));
    }

    @Test
    public void entranceDropsEveryApp() {
        // Every occurrence of app is removed, so app1001app gives 1001; null passes through as
        // null.
        PlatformUtil.AppEntrance = "app1001app";
        assertEquals("1001", PlatformUtil.getEntrance(""));
        PlatformUtil.AppEntrance = null;
        assertNull(PlatformUtil.getEntrance(""));
        // Resets the public static so that later tests see an empty entrance.
        PlatformUtil.AppEntrance = "";
    }

    @Test
    public void findsInstalledAppsAndOpensUris() {
        // The app's own package is installed under Robolectric; any other package counts only
        // after the package manager shadow installs it.
        assertTrue(PlatformUtil.isAvilible(activity.getPackageName()));
        assertFalse(PlatformUtil.isAvilible("com.tencent.mm"));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        assertTrue(PlatformUtil.isAvilible("com.tencent.mm"));

        // jumpApp starts a VIEW intent carrying the given URI unchanged.
        PlatformUtil.jumpApp("market://details?id=com.tencent.mm");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.tencent.mm"), started.getData());
    }

    @Test
    public void versionFactsFollowTheSdkLevel() {
        // At Robolectric's default SDK level, both version checks report false.
        assertFalse(PlatformUtil.isLowVersion());
        assertFalse(PlatformUtil.isLowThanAndroidP());
        long before = PlatformUtil.getElapsedRealtime();
        // Elapsed realtime follows the Robolectric clock, so idling the main looper for 5 s moves
        // it by exactly 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(before + 5000, PlatformUtil.getElapsedRealtime());
        assertEquals(1, PlatformUtil.getVersionCode());
    }

    @Test
    public void restartSetsAnAlarmForTheLauncherAndExits() {
        // restartApplication ends with System.exit. This manager turns the exit into a
        // SecurityException the test can catch, while checkPermission allows everything else,
        // including removing the manager again in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            PlatformUtil.restartApplication("");
            fail("the process should exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The alarm is expected about one second from now, with 500 ms of slack for the time the
        // test itself takes.
        assertEquals(System.currentTimeMillis() + 1000, alarm.getTriggerAtMs(), 500);
        // The PendingIntent shadow exposes the intent it wraps, which must name MainActivity.
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsAreCheckedAndRequestedAsListed() throws JSONException {
        // hasPermissions is true only when every listed permission is granted.
        assertFalse(PlatformUtil.hasPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertFalse(PlatformUtil.hasPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE));
        assertTrue(PlatformUtil.hasPermissions(Manifest.permission.CAMERA));

        // The permissions arrive as a JSON array string and are requested in array order under the
        // given request code.
        PlatformUtil.requestPermissions("need it", PlatformUtil.ADS_PERMISSION_REQUEST_CODE,
                "[\"android.permission.READ_PHONE_STATE\",\"android.permission.WRITE_EXTERNAL_STORAGE\"]");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PlatformUtil.ADS_PERMISSION_REQUEST_CODE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        try {
            // A plain permission name is not a JSON array, and the JSONException reaches the
            // caller.
            PlatformUtil.requestPermissions("need it", 100, "android.permission.CAMERA");
            fail("not a JSON array");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void settingsDialogShowsTheGivenTextOrItsDefaults() {
        // Given text is shown as is; an empty title and message fall back to the easypermissions
        // library's default strings.
        assertDialog("开启权限", "请在设置中开启存储权限", "开启权限", "请在设置中开启存储权限");
        assertDialog("", "", activity.getString(pub.devrel.easypermissions.R.string.title_settings_dialog),
                activity.getString(pub.devrel.easypermissions.R.string.rationale_ask_again));
    }

    private void assertDialog(String title, String msg, String shownTitle, String shownMsg) {
        PlatformUtil.goPhoneSetting(title, msg);
        // goPhoneSetting starts AppSettingsDialogHolderActivity, and the dialog exists only once
        // that activity is built and set up.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), intent.getComponent().getClassName());
        AppSettingsDialogHolderActivity holder =
                Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(shownTitle, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(shownMsg, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Finishing the holder closes it before the second case starts another.
        holder.finish();
    }

    @Test
    public void tencentAdsAreInitialisedOnTheUiThread() throws InterruptedException {
        // initTencentAds is called from a thread other than the main one, as Unity scripts would
        // call it.
        Thread unityThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PlatformUtil.initTencentAds("1110", "k");
            }
        });
        unityThread.start();
        unityThread.join();
        // Right after the call the app id is still unset, because the work was posted to the main
        // looper; it lands only once the looper is idled.
        assertNotEquals("1110", GDTADManager.getInstance().appId);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1110", GDTADManager.getInstance().appId);
    }
}
