/*
 * Checks runtime permissions for storage, phone state and Wi-Fi state, and can optionally ask the
 * user for them. Below API 23 (M) every check returns true. From API 23 a check returns true only
 * if the permission is already granted. Otherwise, with requestIfDenied set, it launches the
 * system dialog and returns false, and the outcome arrives later in the activity's
 * onRequestPermissionsResult.
 */
package com.calvomex.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {

	/**
	 * All three requests use code 1, so a result handler must tell them apart by the permission
	 * names it receives.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Both read and write are requested together, although only WRITE_EXTERNAL_STORAGE is checked.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * 检查是否开启读写存储权限
	 * @param requestIfDenied  true:如果没有开启，尝试开启
	 *                         false:如果没有开启,不尝试开启
	 * @return 表示是否已经开启
	 */
	public static boolean verifyStoragePermissions(Activity activity,boolean requestIfDenied) {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			return  true;
		}
		try {
			//检测写存储的权限
			int permission = ActivityCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permission == PackageManager.PERMISSION_GRANTED) {
				return  true;
			} else {
				if(!requestIfDenied) return  false;
				//申请权限
				ActivityCompat.requestPermissions(activity,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Reached after a request has been launched or after an exception, so false here means
		// "not granted yet".
		return  false;
	}

	/**
	 * Same flow as the storage check, for READ_PHONE_STATE; GetImei.getIMEI relies on that
	 * permission to read the IMEI.
	 */
	public static boolean verifyPhoneStatePermissions(Activity activity,boolean requestIfDenied) {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			return  true;
		}
		try {
//检测操作状态的权限
			int permission = ActivityCompat.checkSelfPermission(activity,
					Manifest.permission.READ_PHONE_STATE);
			if (permission == PackageManager.PERMISSION_GRANTED) {

				return  true;
			} else {
				if(!requestIfDenied) return  false;
				//申请权限
				String []perms = {Manifest.permission.READ_PHONE_STATE};
				// Reuses the storage request code.
				ActivityCompat.requestPermissions(activity,perms,REQUEST_EXTERNAL_STORAGE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return  false;
	}
	/**
	 * 检查是否开启WIFI状态权限
	 * @return  表示有无权限
	 */
	public static boolean verifyUseWifiStatePermissions(Activity activity,boolean requestIfDenied) {
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			return  true;
		}
		try {
//检测操作状态的权限
			int permission = ActivityCompat.checkSelfPermission(activity,
					Manifest.permission.ACCESS_WIFI_STATE);
			if (permission == PackageManager.PERMISSION_GRANTED) {
				return  true;
			} else {
				if(!requestIfDenied) return  false;
				//申请权限
				String []perms = {Manifest.permission.ACCESS_WIFI_STATE};
				ActivityCompat.requestPermissions(activity,perms,REQUEST_EXTERNAL_STORAGE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return  false;
	}
}
