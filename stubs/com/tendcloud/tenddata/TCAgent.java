// Plain stand-in for the TalkingData analytics SDK (an analytics service, not rebuilt): it only logs.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * TalkingData's SDK reports these calls to its servers; here nothing leaves the device.
 */
public class TCAgent {

    private static final String TAG = "TCAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> data) {
        Log.d(TAG, "onEvent " + eventId + " " + label + " " + data);
    }
}
