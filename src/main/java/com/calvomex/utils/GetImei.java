/*
 * Returns an identifier for the device. When MiitHelper.isSupportOaid() is true it hands back
 * GetDeviceId.SP_DEVICES_ID unchanged, which can still be "". Otherwise it uses the IMEI from
 * getIMEI and falls back to ANDROID_ID when that throws or comes back null or empty.
 */
package com.calvomex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

public class GetImei {

    public static String getDeviceId(Activity activity){
        if(MiitHelper.isSupportOaid()){
            return GetDeviceId.SP_DEVICES_ID;
        }
        return getUniqueId(activity);
    }

    public static String getUniqueId(Activity activity){
        String msg="";
        try{
            msg = getIMEI(activity, true);
        }catch (Exception ex) {
            msg=getAndroidId(activity);
        }
        if(msg==null || "".equals(msg)){
            msg=getAndroidId(activity);
        }
        return msg;
    }

    /**
     * With permission granted this returns TelephonyManager.getDeviceId(). When permission is
     * denied and requestIfDenied is false it returns "". When it is true it starts an asynchronous
     * request with code 1 and then calls getDeviceId() anyway; an exception from that last call
     * reaches the caller, where getUniqueId falls back to ANDROID_ID.
     */
    public static String getIMEI(Activity activity, boolean requestIfDenied) {
        TelephonyManager telephonyManager =
                (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String READ_IMEI_PERMISSION = "android.permission.READ_PHONE_STATE";
        int REQUEST_IMEI_CODE = 1;
        try {
            if (ActivityCompat.checkSelfPermission(activity, READ_IMEI_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                return telephonyManager.getDeviceId();
            } else {
                if (!requestIfDenied) {
                    return "";
                }
                ActivityCompat.requestPermissions(activity, new String[] { READ_IMEI_PERMISSION },
                        REQUEST_IMEI_CODE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return telephonyManager.getDeviceId();
    }

    /**
     *
     * 方法描述：获取设备 AndroidId 唯一码
     */
    public static String getAndroidId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
