// Stand-in for xUtils' LogUtils (xUtils is not served): logs through android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void d(String content) {
        // Always tagged "LogUtils" here; xUtils tags each line with the calling class and method.
        Log.d("LogUtils", content);
    }
}
