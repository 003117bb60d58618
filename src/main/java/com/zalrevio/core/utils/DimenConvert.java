/*
 * Adds 0.5 before truncating to round: 10 dp at density 2.75 gives 28 px.
 */
package com.zalrevio.core.utils;

import android.content.res.Resources;

public class DimenConvert {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
