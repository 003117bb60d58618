/*
 * Picks the typed put or get from the runtime type of the value or of the default, all in the
 * private file named by NAME. A value must be read back with a default of the type it was stored
 * with, since the typed getters do not convert and throw ClassCastException on a mismatch.
 */
package com.zalrevio.mobilecheckroom.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's shared preferences, stored and read by the type of the value or of the
 * default.
 */
public class SpfUtil {

    private static final String NAME = "mobilecheckroom";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as Double, is stored as its toString text; null stores null,
            // which removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }

    public static Object getValue(Context context, String key, Object defValue) {
        SharedPreferences sp = prefs(context);
        if (defValue instanceof Boolean) {
            // The typed result comes back boxed, so callers cast it: getValue(ctx, "k", 5) returns
            // an Integer.
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // Every other default lands here, so a default that is neither null nor a String, such as
        // a Double, fails at the cast.
        return sp.getString(key, (String) defValue);
    }
}
