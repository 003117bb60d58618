/*
 * Looks up resource ids by name with getIdentifier in the app's own package. A name that has no
 * resource of that type gives the id 0, and the value readers check for that 0 before they read.
 */
package com.zalrevio.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Looks resources up by name, for code that runs whether the app holds them or not.
 */
public class ResFinder {

    public static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int layoutId(Context context, String name) {
        return id(context, name, "layout");
    }

    /** The bool resource's value; false when there is none. */
    public static boolean bool(Context context, String name) {
        int id = id(context, name, "bool");
        return id != 0 && context.getResources().getBoolean(id);
    }

    /** The string resource's value; null when there is none. */
    public static String string(Context context, String name) {
        int id = id(context, name, "string");
        return id == 0 ? null : context.getString(id);
    }

    public static View findViewById(Activity activity, String name) {
        // The name is looked up among the "id" resources, as opposed to layout or string
        // resources.
        return activity.findViewById(id(activity, name, "id"));
    }

    public static int generateViewId() {
        // Ids from this call do not clash with the R.id values that are made at build time, so
        // they can be used on views created in code.
        return View.generateViewId();
    }
}
