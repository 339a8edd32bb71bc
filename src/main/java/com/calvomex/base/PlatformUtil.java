/*
 * Static entry points that the Unity side calls to reach Android features: clipboard, vibration,
 * install and package checks, channel and build metadata, permissions, restart, ads init and
 * WeChat actions. Each one gets the current activity or a system service through the shared
 * Unity.ins singleton, so a Unity activity must exist before any call. Many methods return "" only
 * as a reply value for the caller. The WeChat methods only forward their arguments to WeChatSDK.
 */
package com.calvomex.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.qq.e.comm.managers.GDTADManager;
import com.calvomex.utils.GetDeviceId;
import com.calvomex.utils.notch.INotchScreen;
import com.calvomex.weChat.WeChatSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class PlatformUtil {
    public static String setDefaultCallUnityObjectName(String name) {
        // Sets the GameObject that the one- and two-argument Unity.call overloads send messages
        // to.
        Unity.defaultGameObgectName = name;
        return "";
    }

    //复制到剪切板
    public static void copy2Clipboard(String text) {
        // Looper.prepare throws if the thread already has a Looper, so it is called only on a
        // thread that has none, such as a plain worker thread.
        if(Looper.myLooper()==null)
        {
            Looper.prepare();
        }
        ClipData cd = ClipData.newPlainText("data", text);
        Unity.ins.getClipboard().setPrimaryClip(cd);
    }

    // 粘贴出剪切板
    public static String pasteByClipboard() {
        ClipboardManager cManager = Unity.ins.getClipboard();
        ClipData mClipData = null;
        String temp = "";
        // Returns "" when there is no clipboard, no primary clip, or the clip is not plain text;
        // only the first item's text is read.
        if (cManager != null && cManager.hasPrimaryClip()) {
            if (cManager.getPrimaryClipDescription().hasMimeType(
                    ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                mClipData = cManager.getPrimaryClip();
                ClipData.Item item = mClipData.getItemAt(0);
                temp = item.getText().toString();
            }
        }
        return temp;
    }

    public static void vibrate(int milliseconds) {
        Vibrator vibrator = Unity.ins.getVibrator();
        // If the system gives no vibrator service, the call does nothing.
        if (null != vibrator) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void cancelVibrate() {
        Vibrator vibrator = Unity.ins.getVibrator();
        if (null != vibrator) {
            vibrator.cancel();
        }
    }

    //获取apk构建时间
    public static String getBuildTime() {
        String buildTime = "";
        try {
            Activity activity = Unity.ins.getActivity();
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the "build.time" meta-data string from the manifest; any failure, including a
            // missing metaData bundle, leaves "".
            buildTime = appInfo.metaData.getString("build.time");
        } catch (Exception e) {
        }

        return buildTime;
    }

    //微信登陆
    public static String wxLogin(String message) {
        WeChatSDK.login();
        return "";
    }

    //获取设备id
    public static String getDeviceId() {
        String deviceId = GetDeviceId.getDeviceId(Unity.ins.getActivity());
        // Null and empty ids both come back as "", so callers only need to test for empty.
        if(null!=deviceId && !"".equals(deviceId)) {
            return deviceId;
        }else{
            return "";
        }
    }

    //获取渠道号
    public static String getChannel(){
        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(Unity.ins.getActivity());
        // When no Walle channel info is found in the APK, the fixed fallback "00001" is returned.
        if (channelInfo != null) {
            return channelInfo.getChannel();
        }else {
            return "00001";
        }
    }

    //提示
    public static String toast(String message) {
        Toast.makeText(Unity.ins.getActivity(), message, Toast.LENGTH_LONG).show();
        return "";
    }

    //判断安装app
    public static String isAlipayAppInstall(String message) {
        Activity activity = Unity.ins.getActivity();
        // 传递scheme协议,判断支付宝app是否安装
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Answers "1" if some installed activity can handle the scheme URI, otherwise "0"; the
        // message argument is not read.
        ComponentName componentName = intent.resolveActivity(activity.getPackageManager());
        return componentName == null ? "0" : "1";
    }

    static public String AppEntrance = "";
    public static String getEntrance(String message) {
        // Every "app" substring is removed, e.g. "app2" becomes "2"; a null value is returned as
        // is.
        if(null!=AppEntrance) {
            return AppEntrance.replace("app","");
        }else {
            return AppEntrance;
        }
    }

    //判断指定包名的应用是否已安装
    public static boolean isAvilible(String packageName) {
        final PackageManager packageManager = Unity.ins.getActivity().getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                pName.add(pinfo.get(i).packageName);
                // pName grows in step with i, so pName.get(i) is the name just added; the scan
                // stops at the first match.
                if(pName.get(i).equals(packageName)){
                    return true;
                }
            }
        }
        return false;
    }

    //通过uri打开应用 比如"market://details?id="+包名
    public static void jumpApp(String uri) {
        Activity activity = Unity.ins.getActivity();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(uri));
        // startActivity throws ActivityNotFoundException when nothing handles the URI.
        activity.startActivity(intent);
    }

    //是否低于安卓Q版本
    public static boolean isLowVersion(){
        // Q is API level 29, so true means API 28 or lower.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //Android Q之前版本
            return true;
        } else {
            //Android Q及以后版本
            return false;
        }
    }

    //重启app
    public static String restartApplication(String msg) {
        final Activity activity = Unity.ins.getActivity();
        // The restart runs later on the UI thread, so this method returns "" before the process
        // exits.
        activity.runOnUiThread( new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                System.out.println("restart");
                // On API 23 and up, a one-shot alarm fires the launch intent 1000 ms after now;
                // below that, the app only exits and is not relaunched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                    PendingIntent mPendingIntent = PendingIntent.getActivity(activity, 0, mStartActivity, PendingIntent.FLAG_ONE_SHOT);
                    AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                }
                activity.finish();
                // Ends the process; the alarm stays registered with AlarmManager and starts the
                // app again.
                System.exit(0);
            }
        });
        return "";
    }

    static public void wechatPay(String billNo, String payMoney){
        WeChatSDK.wechatPay(billNo, payMoney);
    }

    static public void wechatLaunchMiniProgram(String userName,String path,String extData){
        WeChatSDK.wechatLaunchMiniProgram(userName, path, extData);
    }

    static public void wechatShare(String imagePath,int scene){
        WeChatSDK.wechatShare(imagePath, scene);
    }

    /**
     * Check for permissions.
     * @param perms The permission you wish to check.
     * @return hasPermissions.
     */
    static public boolean hasPermissions(String... perms) {
        Activity activity = Unity.ins.getActivity();
        // Logs each permission name at error level before the check.
        for(int i=0;i<perms.length;i++) {
            Log.e("hasPermissions", perms[i]);
        }
        return EasyPermissions.hasPermissions(activity, perms);
    }

    /**
     * Request codes that identify which permission request a result belongs to.
     */
    static public final int BASIC_PERMISSION_REQUEST_CODE = 100;
    static public final int ADS_PERMISSION_REQUEST_CODE = 101;

    @SuppressLint({"Range", "RestrictedApi"})
    static public void requestPermissions(String rationale,int requestCode,String perms) throws JSONException {
        Log.e("requestPermissions", "requestPermissions called:" + perms);
        // perms must be JSON array text, e.g. ["android.permission.CAMERA"] becomes a one-element
        // array; malformed text throws JSONException before any request is made.
        JSONArray jsonArray = new JSONArray(perms);
        String[] permArray = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); ++i) {
            permArray[i] = jsonArray.getString(i);
        }

        Activity activity = Unity.ins.getActivity();
        // Request a permission
        PermissionRequest.Builder builder = new PermissionRequest.Builder(activity,requestCode,permArray).setRationale(rationale);
        PermissionRequest request = builder.build();
        // The request goes straight to the system permission dialog with requestCode attached, so
        // the result can be matched to 100, 101 or another code.
        request.getHelper().directRequestPermissions(request.getRequestCode(), request.getPerms());
    }

    static public void goPhoneSetting(String title, String msg){
        Activity activity = Unity.ins.getActivity();
        // Shows a dialog with the given title and text that leads the user to this app's system
        // settings page.
        new AppSettingsDialog.Builder(activity)
                .setTitle(title)
                .setRationale(msg)
                .build()
                .show();
    }

    /**
     * Shared public instance; getNotchInfo returns notchHeight only while hasNotch is true,
     * otherwise 0.
     */
    public static INotchScreen.NotchScreenInfo notchScreenInfo = new INotchScreen.NotchScreenInfo();
    static public int getNotchInfo(){
        if(notchScreenInfo.hasNotch){
            return notchScreenInfo.notchHeight;
        }else{
            return 0;
        }
    }

    static public boolean isLowThanAndroidP(){
        // Unlike isLowVersion, this includes P itself: API 28 returns true.
        return Build.VERSION.SDK_INT<=Build.VERSION_CODES.P;
    }

    static public void initAppLog(final String appId, final String appName){
        initRangersAppLog(Unity.ins.getActivity(), appId, appName);
    }
    static private boolean isRangersAppLogInitialized = false;
    static public void initRangersAppLog(final Activity activity, final String appId, final String appName){
        // The first call sets the flag, and every later call returns at once.
        if(isRangersAppLogInitialized) return;
        isRangersAppLogInitialized = true;
    }
    static public void initTencentAds(final String appId, final String key){
        final Activity activity = Unity.ins.getActivity();
        // The GDT ad manager is initialized on the UI thread.
        activity.runOnUiThread( new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                GDTADManager.getInstance().initWith(activity, appId);
            }
        });
    }

    static public void initByteDanceAds(final String appId, final String appName){

    }

    static public long getElapsedRealtime(){
        // Milliseconds since boot, counting deep sleep; changes to the wall clock do not affect
        // it.
        return SystemClock.elapsedRealtime();
    }

    static public int getVersionCode(){
        final Activity activity = Unity.ins.getActivity();
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
