/*
 * Wraps the default shared preferences, committing every write synchronously. Objects are stored
 * by marshalling their Parcel and Base64-encoding the bytes on one line; reading reverses this and
 * hands back a Parcel rewound to position 0. The caller builds the object from it with the
 * matching CREATOR and owns the returned Parcel.
 */
package com.zalrevio.mobilecheckroom.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Base64;

/**
 * Strings, and objects as the bytes of their Parcel, kept in the app's default shared preferences.
 */
public class PrefsUtils {

    public static void putString(Context context, String key, String value) {
        // commit blocks until the value is stored, so a following read sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        // null means the key was never stored or was removed.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void remove(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
    }

    public static void putParcelableObject(Context context, String key, Parcelable object) {
        Parcel parcel = Parcel.obtain();
        // Flags 0 means a plain write, not a return value.
        object.writeToParcel(parcel, 0);
        String value = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        // The Parcel is recycled once its bytes are taken; the Base64 text no longer depends on
        // it.
        parcel.recycle();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * @return a Parcel at the start of the stored object, to be read by its CREATOR; null when
     * none is stored
     */
    public static Parcel getParcelableObject(Context context, String key) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (value == null) {
            return null;
        }
        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        // unmarshall leaves the position at the end of the data, so setDataPosition(0) is needed
        // before the CREATOR can read it.
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }
}
