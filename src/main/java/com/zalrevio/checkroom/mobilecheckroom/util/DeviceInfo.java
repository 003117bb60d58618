/*
 * Reads the screen size, density and OS version once, on the first call to initDevice, and keeps
 * them in static fields. It then passes width and height to LayoutValue so the layout constants
 * match the screen. The getters and the dp/px conversions only read those fields, so they return
 * zeros until initDevice has run.
 */
package com.zalrevio.checkroom.mobilecheckroom.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zalrevio.checkroom.mobilecheckroom.model.MySoftCommonDataManager;
import com.zalrevio.core.L;

/**
 * 设备信息
 * 
 */
public class DeviceInfo {
	private static final String CLASS_TAG = DeviceInfo.class.getSimpleName();
	private static final String TAG = "DeviceInfo";
	private static DisplayMetrics dm = null;
	private static float density;
	public static int sdkVer;
	public static String verString;
	private static int width;
	private static int height;
	public static String model;
	public static String manufacture;
	public static String maxMemory;
	public static String imei;

	public static void initDevice() {
		// dm also serves as the "already initialised" flag, so repeated calls do nothing.
		if (dm == null) {
			dm = new DisplayMetrics();
			Context ctx = MySoftCommonDataManager.getInstance().getContext();
			((WindowManager) (ctx.getSystemService(Context.WINDOW_SERVICE)))
					.getDefaultDisplay().getMetrics(dm);

			width = dm.widthPixels;
			height = dm.heightPixels;
			density = dm.density;
			sdkVer = Build.VERSION.SDK_INT;
			verString = Build.VERSION.RELEASE;
			TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		    imei = telephonyManager.getDeviceId();
			L.d(TAG, CLASS_TAG + " init succeed\n" + getInfo());
			// This must run after width and height are assigned, or LayoutValue would see zeros.
			LayoutValue.initLayoutParams(width, height);
		}
	}

	public static DisplayMetrics getDeviceInfo_display() {
		return dm;
	}

	public static int getWidth() {
		return width;
	}

	public static int getHeight() {
		return height;
	}

	public static float getDensity() {
		return density;
	}

	public static int dpToPx(float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 11dp at density 1.5 gives
		// 16.5 + 0.5 = 17.
		return (int) (dpValue * density + 0.5f);
	}

	public static int pxToDp(float pxValue) {
		// Before initDevice, density is 0, so a positive px value divides to Infinity and casts to
		// Integer.MAX_VALUE.
		return (int) (pxValue / density + 0.5f);
	}
	
	public static String getInfo(){
		return "CcbDeviceInfo [width=" + width + ", height=" + height + ", density=" + density
				+ ", sdkVer=" + sdkVer + ",verStr=" + verString + "]";
	}
}
