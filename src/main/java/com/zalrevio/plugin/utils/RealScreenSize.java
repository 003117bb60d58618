/*
 * Holds one shared Point that init fills in place with the default display's real size; it reads
 * (0,0) until init runs, and each call overwrites it.
 */
package com.zalrevio.plugin.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * The screen's full size in pixels, bars included, as {@link #init} last read it.
 */
public class RealScreenSize {

    public static final Point region = new Point();

    public static void init(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(region);
    }
}
