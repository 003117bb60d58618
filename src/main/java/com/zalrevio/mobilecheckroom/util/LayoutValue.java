/*
 * Holds screen-dependent layout numbers in mutable static fields that other code reads after
 * initLayoutParams has been given the display size in pixels. That call first sorts the two sides,
 * so orientation doesn't matter. It then picks one size bucket from the shorter and longer side,
 * and the matching private method overwrites every field at once. Until that call, or when no
 * bucket matches, the fields keep their declared or last-set values.
 */
package com.zalrevio.mobilecheckroom.util;

import com.lidroid.xutils.util.LogUtils;

public class LayoutValue {
	/**
	 * These declared values are what readers get before initLayoutParams runs, and they match no
	 * single bucket's set.
	 */
	public static float BAIDU_SCALEX = 0.01f;
	public static float BAIDU_SCALEY = 0.75f;
	public static float BAIDU_ZOOMX = 0.55f;
	public static float BAIDU_ZOOMY = 0.72f;
	public static int   BAIDU_INFOWINDOW_LOCATION = -36;
	public static int   LOGIN_ICON_LEFT_MARGIN = 100;
	public static int   LOGIN_ICON_RIGHT_MARGIN = 100;
	
	
	/**
	 * Width and height may come in either order: 1920×1080 and 1080×1920 both give smallValue 1080
	 * and bigValue 1920.
	 */
	public static void initLayoutParams(int widthPixel, int heightPixel){
		int smallValue ;
		if(widthPixel < heightPixel ){
			smallValue  = widthPixel;
		}else{
			smallValue  = heightPixel;
		}
		
		int bigValue ;
		if(widthPixel < heightPixel){
			bigValue = heightPixel;
		}else{
			bigValue = widthPixel;
		}
		
		
		// Buckets are tested from the largest shorter side down, so the first match wins.
		// 1200×1920 lands in the 1080 bucket. 720×1184 goes to initDisplayAt720_1180 because 1184
		// is below 1280. 600×1024 goes to initDisplayAt540_960. 480×780 misses both 480 checks and
		// falls to the last branch.
		if (smallValue >= 1080 ){
			initDisplayAt1080_1920();
		} else if (smallValue >= 800) {
			initDisplayAt800_1280();
		} else if (smallValue >=720 && bigValue >= 1280) {
			initDisplayAt720_1280();
		} else if (smallValue >=720 && bigValue < 1280) {
			initDisplayAt720_1180();
		} else if (smallValue >=640) {
			initDisplayAt640_960();
		} else if (smallValue >=540) {
			initDisplayAt540_960();
		} else if (smallValue >=480 && bigValue >=854) {
			initDisplayAt480_854();
		} else if (smallValue >=480 && bigValue >=800) {
			initDisplayAt480_800();
		} else {
			// Shorter sides below 480, and 480-wide screens shorter than 800, end here; nothing is
			// assigned, so the previous values stay.
			initDisplayAtUnPrepared();
		}
	}

	private static void initDisplayAt1080_1920() {
		LogUtils.d("use 1080*1920");
		BAIDU_SCALEX = 0.01f;
		BAIDU_SCALEY = 0.75f;
		BAIDU_ZOOMX = 0.55f;
		BAIDU_ZOOMY = 0.72f;
		BAIDU_INFOWINDOW_LOCATION = -70;
		LOGIN_ICON_LEFT_MARGIN = 200;
		LOGIN_ICON_RIGHT_MARGIN = 200;
	}
	
	private static void initDisplayAt800_1280() {
		LogUtils.d("use 800*1280");
		BAIDU_SCALEX = 0.01f;
		BAIDU_SCALEY = 0.75f;
		BAIDU_ZOOMX = 0.55f;
		BAIDU_ZOOMY = 0.72f;
		BAIDU_INFOWINDOW_LOCATION = -70;
		LOGIN_ICON_LEFT_MARGIN = 130;
		LOGIN_ICON_RIGHT_MARGIN = 130;
	}
	
	private static void initDisplayAt720_1280() {
		LogUtils.d("use 720*1280");
		BAIDU_SCALEX = 0.01f;
		BAIDU_SCALEY = 0.75f;
		BAIDU_ZOOMX = 0.55f;
		BAIDU_ZOOMY = 0.72f;
		BAIDU_INFOWINDOW_LOCATION = -70;
		LOGIN_ICON_LEFT_MARGIN = 130;
		LOGIN_ICON_RIGHT_MARGIN = 130;
	}
	
	private static void initDisplayAt720_1180() {
		LogUtils.d("use 720*1180");
		BAIDU_SCALEX = 0.01f;
		BAIDU_SCALEY = 0.75f;
		BAIDU_ZOOMX = 0.55f;
		BAIDU_ZOOMY = 0.72f;
		BAIDU_INFOWINDOW_LOCATION = -70;
		LOGIN_ICON_LEFT_MARGIN = 130;
		LOGIN_ICON_RIGHT_MARGIN = 130;
	}
	
	private static void initDisplayAt640_960() {
		LogUtils.d("use 640*960");
		BAIDU_SCALEX = 0.01f;
		BAIDU_SCALEY = 0.75f;
		BAIDU_ZOOMX = 0.55f;
		BAIDU_ZOOMY = 0.72f;
		BAIDU_INFOWINDOW_LOCATION = -46;
		LOGIN_ICON_LEFT_MARGIN = 100;
		LOGIN_ICON_RIGHT_MARGIN = 100;
	}

	private static void initDisplayAt540_960() {
		LogUtils.d("use 540*960");
		BAIDU_SCALEX = 0.01f;
		BAIDU_SCALEY = 0.75f;
		BAIDU_ZOOMX = 0.55f;
		BAIDU_ZOOMY = 0.72f;
		BAIDU_INFOWINDOW_LOCATION = -46;
		LOGIN_ICON_LEFT_MARGIN = 100;
		LOGIN_ICON_RIGHT_MARGIN = 100;
	}
	
	/**
	 * Unlike its neighbours, this set uses 0.50 for BAIDU_ZOOMX and uneven login margins of 180
	 * and 70.
	 */
	private static void initDisplayAt480_854() {
		LogUtils.d("use 480*854");
		BAIDU_SCALEX = 0.01f;
		BAIDU_SCALEY = 0.75f;
		BAIDU_ZOOMX = 0.50f;
		BAIDU_ZOOMY = 0.72f;
		BAIDU_INFOWINDOW_LOCATION = -36;
		LOGIN_ICON_LEFT_MARGIN = 180;
		LOGIN_ICON_RIGHT_MARGIN = 70;
	}
	
	private static void initDisplayAt480_800() {
		LogUtils.d("use 480*800");
		BAIDU_SCALEX = 0.01f;
		BAIDU_SCALEY = 0.75f;
		BAIDU_ZOOMX = 0.55f;
		BAIDU_ZOOMY = 0.68f;
		BAIDU_INFOWINDOW_LOCATION = -36;
		LOGIN_ICON_LEFT_MARGIN = 180;
		LOGIN_ICON_RIGHT_MARGIN = 70;
	}
	
	private static void initDisplayAtUnPrepared() {
	    
	}
}
