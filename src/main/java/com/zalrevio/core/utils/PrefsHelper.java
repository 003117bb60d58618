/*
 * Call init once, before any getPrefs; getPrefs then finds, by reflection, the class's public
 * constructor that takes a SharedPreferences and hands it the private file named by the class's
 * simple name.
 */
package com.zalrevio.core.utils;

import android.content.Context;

/**
 * Gives a settings class (a class with a SharedPreferences constructor) over its own preference
 * file, named after the class.
 */
public class PrefsHelper {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static <T> T getPrefs(Class<T> cls) {
        try {
            return cls.getConstructor(android.content.SharedPreferences.class)
                    .newInstance(context.getSharedPreferences(cls.getSimpleName(), Context.MODE_PRIVATE));
        } catch (Exception e) {
            // A missing constructor, a constructor that throws, or a call made before init all end
            // here, wrapped with the class name.
            throw new IllegalStateException(cls.getName(), e);
        }
    }
}
