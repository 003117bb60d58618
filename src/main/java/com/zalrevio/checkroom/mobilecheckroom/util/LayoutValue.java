/*
 * Holds static layout constants: the BAIDU_ scale and zoom factors, an info-window offset and the
 * login icon margins. The static block gives them defaults. initLayoutParams then replaces them
 * with the set chosen for the screen's pixel dimensions. DeviceInfo.initDevice triggers that once
 * with the display size.
 */
package com.zalrevio.checkroom.mobilecheckroom.util;

import com.zalrevio.core.L;

public class LayoutValue {

	private static final String TAG = "LayoutValue";
	public static float BAIDU_SCALEX;
	public static float BAIDU_SCALEY;
	public static float BAIDU_ZOOMX;
	public static float BAIDU_ZOOMY;
	public static int BAIDU_INFOWINDOW_LOCATION;
	public static int LOGIN_ICON_LEFT_MARGIN;
	public static int LOGIN_ICON_RIGHT_MARGIN;
	
	static {
		// These defaults stay in force on screens that reach the unprepared branch, provided no
		// earlier call replaced them.
		BAIDU_SCALEX = 0.01f;
		BAIDU_SCALEY = 0.75f;
		BAIDU_ZOOMX = 0.55f;
		BAIDU_ZOOMY = 0.72f;
		BAIDU_INFOWINDOW_LOCATION = -36;
		LOGIN_ICON_LEFT_MARGIN = 100;
		LOGIN_ICON_RIGHT_MARGIN = 100;
	}
	
	public static void initLayoutParams(int width, int height) {
		// Using the short and long side makes the choice independent of orientation, so 1920x1080
		// and 1080x1920 pick the same set.
		int minValue = width < height ? width : height;
		int maxValue = width < height ? height : width;

		// Branches are tested top to bottom and the first match wins, keyed mainly on the short
		// side. For example, 768x1024 has min 768, which is below 800 but at least 720, and max
		// 1024, which is below 1280, so it lands in initDisplayAt720_1180.
		if (minValue >= 1080) { // 1080*1920
			initDisplayAt1080_1920();
		} else if (minValue >= 800) { // 800*1280
			initDisplayAt800_1280();
		} else if (minValue >= 720 && maxValue >= 1280) { // 720*1280
			initDisplayAt720_1280();
		} else if (minValue >= 720 && maxValue < 1280) { // 720*1180
			initDisplayAt720_1180();
		} else if (minValue >= 640) { // 640*960
			initDisplayAt640_960();
		} else if (minValue >= 540) { // 540*960
			initDisplayAt540_960();
		} else if (minValue >= 480 && maxValue >= 854) { // 480*854
			initDisplayAt480_854();
		} else if (minValue >= 480 && maxValue >= 800) { // 480*800
			initDisplayAt480_800();
		} else {
			initDisplayAtUnPrepared();
		}
	}

	private static void initDisplayAt1080_1920() {
		L.d(TAG, "use 1080*1920");
		LayoutValue.BAIDU_SCALEX = 0.01f;
		LayoutValue.BAIDU_SCALEY = 0.75f;
		LayoutValue.BAIDU_ZOOMX = 0.55f;
		LayoutValue.BAIDU_ZOOMY = 0.72f;
		// The 1080, 800 and 720 sets share every value except the login margins, which are 200
		// here and 130 in the others.
		LayoutValue.BAIDU_INFOWINDOW_LOCATION = -70;
		LayoutValue.LOGIN_ICON_LEFT_MARGIN = 200;
		LayoutValue.LOGIN_ICON_RIGHT_MARGIN = 200;
	}

	private static void initDisplayAt800_1280() {
		L.d(TAG, "use 800*1280");
		LayoutValue.BAIDU_SCALEX = 0.01f;
		LayoutValue.BAIDU_SCALEY = 0.75f;
		LayoutValue.BAIDU_ZOOMX = 0.55f;
		LayoutValue.BAIDU_ZOOMY = 0.72f;
		LayoutValue.BAIDU_INFOWINDOW_LOCATION = -70;
		LayoutValue.LOGIN_ICON_LEFT_MARGIN = 130;
		LayoutValue.LOGIN_ICON_RIGHT_MARGIN = 130;
	}

	private static void initDisplayAt720_1280() {
		L.d(TAG, "use 720*1280");
		LayoutValue.BAIDU_SCALEX = 0.01f;
		LayoutValue.BAIDU_SCALEY = 0.75f;
		LayoutValue.BAIDU_ZOOMX = 0.55f;
		LayoutValue.BAIDU_ZOOMY = 0.72f;
		LayoutValue.BAIDU_INFOWINDOW_LOCATION = -70;
		LayoutValue.LOGIN_ICON_LEFT_MARGIN = 130;
		LayoutValue.LOGIN_ICON_RIGHT_MARGIN = 130;
	}

	private static void initDisplayAt720_1180() {
		L.d(TAG, "use 720*1180");
		LayoutValue.BAIDU_SCALEX = 0.01f;
		LayoutValue.BAIDU_SCALEY = 0.75f;
		LayoutValue.BAIDU_ZOOMX = 0.55f;
		LayoutValue.BAIDU_ZOOMY = 0.72f;
		LayoutValue.BAIDU_INFOWINDOW_LOCATION = -70;
		LayoutValue.LOGIN_ICON_LEFT_MARGIN = 130;
		LayoutValue.LOGIN_ICON_RIGHT_MARGIN = 130;
	}

	private static void initDisplayAt640_960() {
		L.d(TAG, "use 640*960");
		LayoutValue.BAIDU_SCALEX = 0.01f;
		LayoutValue.BAIDU_SCALEY = 0.75f;
		LayoutValue.BAIDU_ZOOMX = 0.55f;
		LayoutValue.BAIDU_ZOOMY = 0.72f;
		LayoutValue.BAIDU_INFOWINDOW_LOCATION = -46;
		LayoutValue.LOGIN_ICON_LEFT_MARGIN = 100;
		LayoutValue.LOGIN_ICON_RIGHT_MARGIN = 100;
	}
	
	private static void initDisplayAt540_960() {
		L.d(TAG, "use 540*960");
		LayoutValue.BAIDU_SCALEX = 0.01f;
		LayoutValue.BAIDU_SCALEY = 0.75f;
		LayoutValue.BAIDU_ZOOMX = 0.55f;
		LayoutValue.BAIDU_ZOOMY = 0.72f;
		LayoutValue.BAIDU_INFOWINDOW_LOCATION = -46;
		LayoutValue.LOGIN_ICON_LEFT_MARGIN = 100;
		LayoutValue.LOGIN_ICON_RIGHT_MARGIN = 100;
	}
	
	private static void initDisplayAt480_854() {
		L.d(TAG, "use 480*854");
		LayoutValue.BAIDU_SCALEX = 0.01f;
		LayoutValue.BAIDU_SCALEY = 0.75f;
		// This is the only set with ZOOMX 0.50, and it shares its uneven 180/70 login margins with
		// the 480x800 set.
		LayoutValue.BAIDU_ZOOMX = 0.50f;
		LayoutValue.BAIDU_ZOOMY = 0.72f;
		LayoutValue.BAIDU_INFOWINDOW_LOCATION = -36;
		LayoutValue.LOGIN_ICON_LEFT_MARGIN = 180;
		LayoutValue.LOGIN_ICON_RIGHT_MARGIN = 70;
	}

	private static void initDisplayAt480_800() {
		L.d(TAG, "use 480*800");
		LayoutValue.BAIDU_SCALEX = 0.01f;
		LayoutValue.BAIDU_SCALEY = 0.75f;
		LayoutValue.BAIDU_ZOOMX = 0.55f;
		// This is the only set with ZOOMY 0.68.
		LayoutValue.BAIDU_ZOOMY = 0.68f;
		LayoutValue.BAIDU_INFOWINDOW_LOCATION = -36;
		LayoutValue.LOGIN_ICON_LEFT_MARGIN = 180;
		LayoutValue.LOGIN_ICON_RIGHT_MARGIN = 70;
	}
	
	/**
	 * The body is empty, so whatever values are currently held (the static defaults, or those from
	 * an earlier call) are kept unchanged.
	 */
	private static void initDisplayAtUnPrepared() {
		
	}
}
