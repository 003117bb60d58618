/*
 * Hooks matching the Application's attachBaseContext and onCreate steps.
 */
package com.zalrevio.core.base;

import android.app.Application;
import android.content.Context;

/**
 * Start-up work a module hands to the Application.
 */
public interface AppInit {
    void attachBaseContext(Context base);

    void onCreate(Application context);
}
