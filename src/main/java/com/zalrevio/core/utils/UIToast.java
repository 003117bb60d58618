/*
 * Posts the toast's creation and display onto the main looper's queue, so the toast appears later,
 * after the caller returns, on the thread that toasts require.
 */
package com.zalrevio.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UIToast {

    /** Shows a short toast; callable from any thread. */
    public static void show(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
