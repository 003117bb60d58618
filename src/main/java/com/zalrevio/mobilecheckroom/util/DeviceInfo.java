/*
 * Caches screen and OS details in static fields. initDevice reads display metrics through the
 * application context held by MySoftCommonDataManager and records the SDK level, the release
 * string and the TelephonyManager device ID. It then logs a summary and passes width and height to
 * LayoutValue. The getters and the dp/px conversions only read these statics, so they return zero
 * or null until initDevice has run.
 */
package com.zalrevio.mobilecheckroom.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lidroid.xutils.util.LogUtils;
import com.zalrevio.mobilecheckroom.model.MySoftCommonDataManager;

/**
 * 设备参数描述
 */
public class DeviceInfo {
	private static final String CLASS_TAG = DeviceInfo.class.getSimpleName();
	private static DisplayMetrics dm = null;
	
	private static int width; // 屏幕宽度
	private static int height; // 屏幕高度
	private static float density;// 屏幕密度
	
	public static int sdkVer; //Android版本号
	public static String verString;// Android OS版本号字符串
	public static String manufacture; // 生产厂商
	public static String model; // 手机型号
	public static String imei; // 手机的IMEI码
	public static String maxMemory; // 分配给App的内存，单位为MB
	
	public static void initDevice() {
		// A non-null dm marks initialization; later calls do nothing, so the values stay as first
		// read.
		if (dm == null) {
			dm = new DisplayMetrics(); 
			Context appContext = MySoftCommonDataManager.getInstance().getContext();
			((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE))
			  .getDefaultDisplay().getMetrics(dm);

			width = dm.widthPixels;
			height = dm.heightPixels;
			density = dm.density;
			sdkVer = Build.VERSION.SDK_INT;
			verString = Build.VERSION.RELEASE;

			//获取手机IMEI
			TelephonyManager tm = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();

			LogUtils.d(CLASS_TAG + " init succeed\n" + DeviceInfo.getInfo());
			
			// 设备初始化完毕后，初始化LayoutValue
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
	
	/**
	 * Adding 0.5 before truncating rounds to nearest, e.g. density 2.75 and 10 dp give 27.5 + 0.5
	 * = 28.0, which becomes 28; before initDevice, density is 0 and the result is 0.
	 */
	public static int dpToPx(float dp){
		return (int) (density * dp + 0.5f);
	}
	
	/**
	 * Before initDevice, density is 0, so px / 0f gives Infinity for positive px, which the int
	 * cast turns into Integer.MAX_VALUE, and 0 / 0f gives NaN, which casts to 0.
	 */
	public static int pxToDp(float px){
		return (int) (px / density + 0.5f);
	}
	
	/**
	 * Only screen and OS fields are listed; manufacture, model, imei and maxMemory are left out.
	 */
	public static String getInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("CcbDeviceInfo [");
		sb.append("width=");
		sb.append(width);
		sb.append(", ");
		sb.append("height=");
		sb.append(height);
		sb.append(", ");
		sb.append("density=");
		sb.append(density);		
		sb.append(", ");
		sb.append("sdkVer=");
		sb.append(sdkVer);	
		sb.append(",");
		sb.append("verStr=");
		sb.append(verString);		
		sb.append("]");
		return sb.toString();
	}
	
}
