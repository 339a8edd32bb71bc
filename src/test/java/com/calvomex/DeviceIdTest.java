/*
 * Checks how the app picks a device id. PlatformUtil.getDeviceId and GetImei.getDeviceId choose
 * between a cached id, the IMEI and ANDROID_ID by SDK level and permissions.
 * GetDeviceId.getDeviceId1 keeps a generated id in a file on external storage, and PermissionUtil
 * checks, and on request asks for, the permissions involved. The IMEI branches only apply below Q,
 * so onAndroidP fakes the SDK level for those steps.
 */
package com.calvomex;

import android.Manifest;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calvomex.base.PlatformUtil;
import com.calvomex.utils.GetDeviceId;
import com.calvomex.utils.GetImei;
import com.calvomex.utils.PermissionUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceIdTest extends AppTestBase {
    /**
     * Order matters, because requested permissions are compared as arrays.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ShadowTelephonyManager setAndroidIdAndImei() {
        // Both ids are fixed through the settings provider and the telephony shadow; permission to
        // read the IMEI is left to each test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class));
        telephony.setDeviceId("860000000000001");
        return telephony;
    }

    /** Runs body as if the device ran Android P (28), where the IMEI can still be read. */
    private void onAndroidP(Runnable body) {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, which Robolectric's ReflectionHelpers can still
        // overwrite.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            body.run();
        } finally {
            // Restored in finally so that a failing assertion does not leave later tests running
            // on P.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void deviceIdIsCachedIdElseAndroidIdAfterP() {
        setAndroidIdAndImei();
        // Even with the permission and an IMEI present, the default SDK level yields ANDROID_ID,
        // because the IMEI branch applies only to P and below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("a1b2c3d4", PlatformUtil.getDeviceId());
        // A cached id takes precedence over ANDROID_ID.
        GetDeviceId.SP_DEVICES_ID = "cachedid";
        assertEquals("cachedid", PlatformUtil.getDeviceId());
    }

    @Test
    public void deviceIdIsImeiBelowQWithPhonePermission() {
        final ShadowTelephonyManager telephony = setAndroidIdAndImei();
        onAndroidP(new Runnable() {
            @Override
            public void run() {
                // Without READ_PHONE_STATE the IMEI is not read and ANDROID_ID is used.
                assertEquals("a1b2c3d4", PlatformUtil.getDeviceId());
                shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
                assertEquals("860000000000001", PlatformUtil.getDeviceId());
                telephony.setDeviceId(null); // no IMEI, as on a Wi-Fi-only tablet
                // A null IMEI falls back to ANDROID_ID as well.
                assertEquals("a1b2c3d4", PlatformUtil.getDeviceId());
            }
        });
    }

    @Test
    public void storedDeviceIdIsSavedAndReadBack() throws IOException {
        // Without storage permission the result is an empty string, and both storage permissions
        // are requested.
        assertEquals("", GetDeviceId.getDeviceId1(activity));
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String id = GetDeviceId.getDeviceId1(activity);
        // A generated id is 32 lowercase hex digits, stored as UTF-8 text in .devicesxywl at the
        // root of external storage.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        File saved = new File(Environment.getExternalStorageDirectory(), ".devicesxywl");
        assertEquals(id, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        // Clearing the cached copy forces a read from the file, which must return the same id.
        GetDeviceId.SP_DEVICES_ID = "";
        assertEquals(id, GetDeviceId.getDeviceId1(activity));
    }

    @Test
    public void storedDeviceIdNeedsMountedStorage() {
        shadowOf(app).grantPermissions(STORAGE);
        // With the permission granted but storage unmounted, no id is created, read or cached.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("", GetDeviceId.getDeviceId1(activity));
        assertEquals("", GetDeviceId.SP_DEVICES_ID);
    }

    @Test
    public void imeiIdIsOaidCacheFromQElseImeiElseAndroidId() {
        final ShadowTelephonyManager telephony = setAndroidIdAndImei();
        // From Q on, GetImei returns the cached id first.
        GetDeviceId.SP_DEVICES_ID = "oaid-cached";
        assertEquals("oaid-cached", GetImei.getDeviceId(activity));
        onAndroidP(new Runnable() {
            @Override
            public void run() {
                // On P the cache is skipped: without phone-state access the result falls back to
                // ANDROID_ID, and with both the shadow's flag and the granted permission it is the
                // IMEI.
                telephony.setReadPhoneStatePermission(false);
                assertEquals("a1b2c3d4", GetImei.getDeviceId(activity));
                telephony.setReadPhoneStatePermission(true);
                shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
                assertEquals("860000000000001", GetImei.getDeviceId(activity));
            }
        });
    }

    @Test
    public void permissionChecksAskOnlyWhenTold() {
        // With the flag false the check only reports false and requests nothing.
        assertFalse(PermissionUtil.verifyStoragePermissions(activity, false));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(PermissionUtil.verifyStoragePermissions(activity, true));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Storage requests use request code 1; the other two requests are checked for their
        // permission only.
        assertEquals(1, request.requestCode);
        assertFalse(PermissionUtil.verifyPhoneStatePermissions(activity, true));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(PermissionUtil.verifyUseWifiStatePermissions(activity, true));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_WIFI_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // READ_EXTERNAL_STORAGE stays ungranted, yet the storage check passes, so
        // WRITE_EXTERNAL_STORAGE alone decides it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        assertTrue(PermissionUtil.verifyStoragePermissions(activity, false));
        assertTrue(PermissionUtil.verifyPhoneStatePermissions(activity, false));
        assertTrue(PermissionUtil.verifyUseWifiStatePermissions(activity, false));
    }
}
