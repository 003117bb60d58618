/*
 * Builds the encrypted authentication header and device identifiers. createAESHeader joins the
 * username, password, app name, a device ID, device type, manufacturer, OS release, model, a
 * persisted device token and the app version with HEADER_SEPERATOR_STRING. It stores the ID, token
 * and manufacturer in MySoftCommonDataManager, then AES-encrypts the joined string with AesUtil
 * and Base64-encodes the result. The device ID is Encrypt's MD5 of the Wi-Fi MAC address when one
 * is reported and of the token otherwise; getDeviceId instead falls back to the telephony device
 * ID.
 */
package com.zalrevio.mobilecheckroom.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.util.UUID;

import com.zalrevio.mobilecheckroom.common.aes.AesUtil;
import com.zalrevio.mobilecheckroom.model.MySoftCommonDataManager;

/**
 * 设备工具类
 */
public class DeviceUtil {
	public static final String HEAD_KEY = "AuthenticationHeader";
	/**
	 * This is only the buffer's starting capacity; the buffer grows as needed for longer fields.
	 */
	public static final int HEADER_LENGTH_PREF = 256;
	public static final String HEADER_DEVICE_TYPE = "Phone";
	public static final String HEADER_SEPERATOR_STRING = "\003";

	public static final String PARAM_HTTP_APP_NAME = "MobilePlatform";

	// 创建AES认证头
	public static String createAESHeader(Context context, String username,
			String password) {
		StringBuffer strBuffer = new StringBuffer(HEADER_LENGTH_PREF);
		String mDeviceModel = Build.MODEL;
		String mDeviceOSVersion = Build.VERSION.RELEASE;
		String mDeviceName = Build.MANUFACTURER;
		// Fields are appended in a fixed order, each followed by the separator, except the final
		// app version.
		strBuffer.append(username).append(HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", "用户名=" + HEADER_SEPERATOR_STRING);
		strBuffer.append(password).append(HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", "密码=" + HEADER_SEPERATOR_STRING);
		strBuffer.append(PARAM_HTTP_APP_NAME).append(
				HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", "应用程序名=" + HEADER_SEPERATOR_STRING);
		// When no token is stored, a random UUID is generated and saved with SpfUtil under
		// deviceToken, and later calls read it back from that key.
		String mDeviceToken=SpfUtil.getValue(context, "deviceToken", "").toString();
		if(TextUtils.isEmpty(mDeviceToken))
		{
			mDeviceToken=UUID.randomUUID().toString();
			SpfUtil.setValue(context,"deviceToken",mDeviceToken);
		}
		String strMAC = getLocalMacAddress(context);// 获取mac地址
		String mDeviceID;
		// A null or empty MAC makes the token the source of the device ID.
		if (!TextUtils.isEmpty(strMAC)) {
			mDeviceID = Encrypt.getMD5Str(strMAC);
		} else {
			mDeviceID = Encrypt.getMD5Str(mDeviceToken);
		}
		MySoftCommonDataManager.getInstance().setDeviceID(mDeviceID);
		MySoftCommonDataManager.getInstance().setDeviceToken(mDeviceToken);
		MySoftCommonDataManager.getInstance().setDeviceName(mDeviceName);
		strBuffer.append(mDeviceID).append(HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", "设备标识=" + HEADER_SEPERATOR_STRING);
		strBuffer.append(DeviceUtil.HEADER_DEVICE_TYPE).append(
				HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", "设备类型=" + HEADER_SEPERATOR_STRING);
		strBuffer.append(mDeviceName).append(HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", " 设备名称=" + HEADER_SEPERATOR_STRING);
		strBuffer.append(mDeviceOSVersion).append(HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", " OS版本=" + HEADER_SEPERATOR_STRING);
		strBuffer.append(mDeviceModel).append(HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", "设备型号=" + HEADER_SEPERATOR_STRING);
		strBuffer.append(mDeviceToken).append(HEADER_SEPERATOR_STRING);
		// getAppVersion may return null, which StringBuffer appends as the four characters null.
		String appVersion = GetApkInfoUtil.getAppVersion(context);
		Log.i("createAESHeader", "应用版本号=" + HEADER_SEPERATOR_STRING);
		strBuffer.append(appVersion);
		AesUtil aesUtil = new AesUtil();
		
		// NO_WRAP keeps the Base64 output on one line so it fits in a single header value.
		return Base64.encodeToString(aesUtil.encrypt(strBuffer.toString()),
				Base64.NO_WRAP);
	}

	  /**
     * 判断 SDCard 是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     */
    public static boolean isExistsSDCard() {
        // Any state other than MEDIA_MOUNTED, including a read-only mount, returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }else{
            return false;
        }
    }
	/**
	 * Unlike createAESHeader, the fallback here hashes the telephony device ID rather than the
	 * stored token, so the two can give different IDs on a device that reports no MAC.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String strMAC = getLocalMacAddress(context);// 获取mac地址
		String mDeviceID;

		if (!TextUtils.isEmpty(strMAC)) {
			mDeviceID = Encrypt.getMD5Str(strMAC);
		} else {
			mDeviceID = Encrypt.getMD5Str(tm.getDeviceId());
		}
		return mDeviceID;
	}

	/**
	 * 获取MAC地址
	 */
	private static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

}
