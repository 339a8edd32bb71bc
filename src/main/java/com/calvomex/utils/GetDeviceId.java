/*
 * Works out a device identifier string for the app, drawing on the telephony IMEI, on an ID kept
 * in a file on external storage, or on Settings.Secure.ANDROID_ID. getDeviceId1 owns the
 * file-backed ID. It returns the cached SP_DEVICES_ID if present, otherwise reads the file through
 * readDeviceID, and otherwise hashes a random seed with getMD5 and persists it through
 * saveDeviceID. getIMIEStatus, reached from getDeviceId, prefers the IMEI, then that cached ID,
 * then ANDROID_ID. getDevicesFile supplies the file only while external storage is mounted.
 */
package com.calvomex.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.calvomex.base.PlatformUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

public class GetDeviceId {
	/**
	 * Process-wide cache of the file-backed ID, where empty means not loaded yet; it is public and
	 * mutable, and getIMIEStatus and GetImei read it directly.
	 */
	public static String SP_DEVICES_ID = "";

	/**
	 * Returns "" only if getIMIEStatus throws; otherwise it gives the IMEI, the cached ID or
	 * ANDROID_ID, in that order of preference.
	 */
	public static String getDeviceId(Activity activity){
		String deviceId = "";
        try {
			deviceId = getIMIEStatus(activity);
        }catch (Exception e){
			e.printStackTrace();
		}

		return  deviceId;
	}

	public static String getDeviceId1(Activity activity){
		if(SP_DEVICES_ID!=null&&!"".equals(SP_DEVICES_ID))
			return SP_DEVICES_ID ;
		String deviceId = "";
		// When write permission is missing this may open the system permission dialog and still
		// returns "", so the caller has to call again after the grant.
		if(!PermissionUtil.verifyStoragePermissions(activity,true)) return deviceId;

        // A missing file or unmounted storage yields "", and a read error yields null; both fall
        // through to generating a fresh ID.
        deviceId = readDeviceID(activity);
		System.out.println("deviceId:"+deviceId);
        if(deviceId!=null&&!"".equals(deviceId)){
			SP_DEVICES_ID = deviceId;
			return SP_DEVICES_ID;
		}

		// 随机UUID加当前时间戳
		StringBuffer stringBuffer = new StringBuffer();
		if (stringBuffer.length() <= 0) {

			// The seed is the UUID text followed by the current millisecond count, so two calls
			// practically never produce the same seed.
			UUID uuid =UUID.randomUUID();
			stringBuffer.append(uuid.toString());
			stringBuffer.append(System.currentTimeMillis() + "");
		}

		// The result is always 32 lower-case hex characters, because bytesToHex pads every digest
		// byte to two digits.
		deviceId = getMD5(stringBuffer.toString(), false);
		// The ID is cached only after it is written, so a failed write returns "" and the next
		// call generates a new ID rather than keeping one that would not survive a restart.
		if(!saveDeviceID(deviceId,activity)) return  "";
		SP_DEVICES_ID = deviceId;
		System.out.println("deviceId md5:"+SP_DEVICES_ID);
		return deviceId;
	}

	/**
	 * Reads the whole file as UTF-8 one char at a time and returns it untrimmed, so exactly what
	 * saveDeviceID wrote comes back.
	 */
	public static String readDeviceID(Context context){
		File myFile = getDevicesFile(context);
		if(myFile==null){
			return  "";
		}
		try {
			StringBuffer sb = new StringBuffer();
			if (!myFile.exists()) {
				return "";
			}
			FileInputStream fis = new FileInputStream(myFile);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			try (BufferedReader br = new BufferedReader(isr)) {
				int ch = 0;
				while ((ch = br.read()) > -1) {
					sb.append((char) ch);
				}
			}
			return  sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			// Unlike the missing-file case this returns null, which getDeviceId1 treats the same
			// as "".
			return  null;
		}
	}

	private static String getIMIEStatus(Context context) {
		String deviceId = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if(tm==null){
			return deviceId;
		}
		try{
			// The IMEI is only asked for when isLowThanAndroidP() is true and READ_PHONE_STATE is
			// granted; otherwise deviceId stays "".
			if (PlatformUtil.isLowThanAndroidP()){
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					deviceId = tm.getDeviceId();
				}
			}
			if (deviceId!=null&&!"".equals(deviceId)){
				return deviceId;
			}
			if(!SP_DEVICES_ID.equals("")){
				return SP_DEVICES_ID;
			}
			else {//android id
				if (deviceId==null||"".equals(deviceId)){
					deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				return deviceId;
			}
		}catch(Exception e ){
			System.out.println("========================teleph"+ e.getMessage());
			e.printStackTrace();
			if (!SP_DEVICES_ID.equals(""))
				return SP_DEVICES_ID;
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

	/**
	 * Tries eth1, then wlan0, and formats each byte as two upper-case hex digits joined by colons;
	 * for example, bytes 0x0A and -1 give "0A:FF", because %X renders a negative byte unsigned.
	 */
	private static  String getLocalMac(Context context){
		StringBuffer  sb = new StringBuffer();
		try {
			NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
			if (networkInterface == null)
				networkInterface = NetworkInterface.getByName("wlan0");
			if (networkInterface == null)
				return "";
			byte[] mac = networkInterface.getHardwareAddress();
			for (byte b : mac) {
				sb.append(String.format("%02X:", b));
			}
			// Drops the trailing colon; this is skipped for an empty address.
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}catch (SocketException e){
			e.printStackTrace();
			return "";
		}
		return  sb.toString();
	}


	//把ID信息保存到文件中
	public static boolean saveDeviceID(String msg,Context context){

		// FileOutputStream is opened without append, so any earlier ID is overwritten; true is
		// returned only after the writer closes without an IOException.
		try {
			File myFile = getDevicesFile(context);
			if(myFile==null)
				return false;
			if(!myFile.exists())
				myFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(myFile);
			try (OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF-8")) {
				osw.write(msg);
			}
			return true;

		}catch (IOException e){
			e.printStackTrace();
		}
		return  false;
	}

	/**
	 * The input is encoded with the platform default charset, and "" is returned when hashing
	 * fails.
	 */
	public static String getMD5(String inStr,boolean isUpper) {
		MessageDigest md5 = null;
	    String outStr = "";
		try {
			md5 = MessageDigest.getInstance("MD5");
			outStr = bytesToHex(md5.digest(inStr.getBytes()),isUpper);
		}catch (Exception e){
			e.printStackTrace();
		}


	    return outStr;
	}

	/**
	 * Emits two hex digits per byte; for example {10, -1} becomes "0aff", or "0AFF" when isUpper
	 * is set.
	 */
	public static String bytesToHex(byte[] bytes,boolean isUpper) {
	    StringBuffer md5str = new StringBuffer();
	    //把数组每一字节换成16进制连成md5字符串
	    int digital;
	    for (int i = 0; i < bytes.length; i++) {
	        digital = bytes[i];

	        // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255; -1 becomes 255,
	        // which is "ff".
	        if (digital < 0) {
	            digital += 256;
	        }
	        // toHexString drops the leading zero, so 10 would print "a" without this pad.
	        if (digital < 16) {
	            md5str.append("0");
	        }
	        md5str.append(Integer.toHexString(digital));
	    }
	    if(isUpper){
	    	return md5str.toString().toUpperCase();
	    }

	    return md5str.toString().toLowerCase();
	}

	private static final String DEVICES_DIR = "";
	private static final String DEVICES_FILE_NAME = ".devicesxywl";

	/**
	 * Returns null unless the storage state is MEDIA_MOUNTED; it creates the directory if needed
	 * but leaves creating the file to saveDeviceID.
	 */
	private static File getDevicesFile(Context context) {
		//判断有无SD卡
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			System.out.println("使用外部存储");
			File dir = new File(Environment.getExternalStorageDirectory(), DEVICES_DIR);
			if (!dir.exists()) {//文件目录是否存在
				boolean created = dir.mkdirs();
				System.out.println("文件目录不存在，开始创建："+created);
			}
			return new File(dir,DEVICES_FILE_NAME);
		} else {
			System.out.println("不存在外部存储");
		}

		return null;
	}


}
