/*
 * Keeps the Application in a static field; get returns null until init has run, so callers must
 * come after the application's start-up.
 */
package com.zalrevio.core;

import android.app.Application;

/**
 * The application, for code that has no context of its own; set by the Application class.
 */
public final class APPContext {

    private static Application application;

    private APPContext() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Application get() {
        return application;
    }
}
