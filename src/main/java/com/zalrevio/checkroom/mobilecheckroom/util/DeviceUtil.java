package com.zalrevio.checkroom.mobilecheckroom.util;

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

import com.zalrevio.checkroom.mobilecheckroom.common.aes.AesUtil;
import com.zalrevio.checkroom.mobilecheckroom.model.MySoftCommonDataManager;

/**
 * 获取设备信息,封装device参数
 * 
 */
public class DeviceUtil {

	public final static String HEADER_DEVICE_TYPE = "Phone";

	public final static String PARAM_HTTP_APP_NAME = "MobilePlatform";

	public static final String HEAD_KEY = "AuthenticationHeader";
	public static final String HEADER_SEPERATOR_STRING = "\u0003";
	public static final int HEADER_LENGTH_PREF = 256;

	public static String createAESHeader(Context ctx, String userCode, String passWord) {
		StringBuffer buffer = new StringBuffer(HEADER_LENGTH_PREF);
		String mDeviceModel = Build.MODEL;
		String mDeviceOSVersion = Build.VERSION.RELEASE;
		String mDeviceName = Build.MANUFACTURER;
		String mDeviceId = null;
		String mDeviceToken = null;

		buffer.append(userCode).append(HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", "用户名=" + HEADER_SEPERATOR_STRING);

		buffer.append(passWord).append(HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", "密码=" + HEADER_SEPERATOR_STRING);

		buffer.append(PARAM_HTTP_APP_NAME).append(HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", "应用程序名=" + HEADER_SEPERATOR_STRING);

		mDeviceToken = SpfUtil.getValue(ctx, "deviceToken", "").toString();
		if (TextUtils.isEmpty(mDeviceToken)) {
			mDeviceToken = UUID.randomUUID().toString();
			SpfUtil.setValue(ctx, "deviceToken", mDeviceToken);
		}

		String strMAC = getLocalMacAddress(ctx);
		if (!TextUtils.isEmpty(strMAC)) {
			mDeviceId = Encrypt.getMD5Str(strMAC);
		} else {
			mDeviceId = Encrypt.getMD5Str(mDeviceToken);
		}
		MySoftCommonDataManager.getInstance().setDeviceID(mDeviceId);
		MySoftCommonDataManager.getInstance().setDeviceToken(mDeviceToken);
		MySoftCommonDataManager.getInstance().setDeviceName(mDeviceName);

		buffer.append(mDeviceId).append(HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", "设备标识=" + HEADER_SEPERATOR_STRING);

		buffer.append(HEADER_DEVICE_TYPE).append(HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", "设备类型=" + HEADER_SEPERATOR_STRING);

		buffer.append(mDeviceName).append(HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", " 设备名称=" + HEADER_SEPERATOR_STRING);

		buffer.append(mDeviceOSVersion).append(HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", " OS版本=" + HEADER_SEPERATOR_STRING);

		buffer.append(mDeviceModel).append(HEADER_SEPERATOR_STRING);
		Log.i("createAESHeader", "设备型号=" + HEADER_SEPERATOR_STRING);

		buffer.append(mDeviceToken).append(HEADER_SEPERATOR_STRING);

		String appVersion = GetApkInfoUtil.getAppVersion(ctx);
		Log.i("createAESHeader", "应用版本号=" + HEADER_SEPERATOR_STRING);
		buffer.append(appVersion);

		AesUtil aesUtil = new AesUtil();
		byte[] aesByteArray = aesUtil.encrypt(buffer.toString());

		return Base64.encodeToString(aesByteArray, Base64.NO_WRAP);
	}

	public static String getDeviceId(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String mDeviceId = null;

		String strMAC = getLocalMacAddress(ctx);

		if (!TextUtils.isEmpty(strMAC)) {
			mDeviceId = Encrypt.getMD5Str(strMAC);
		} else {
			mDeviceId = Encrypt.getMD5Str(tm.getDeviceId());
		}
		return mDeviceId;
	}

	private static String getLocalMacAddress(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

		return wifiInfo.getMacAddress();
	}

	/**
	 * 判断是否存在SD卡
	 */
	public static boolean isExistsSDCard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

}
