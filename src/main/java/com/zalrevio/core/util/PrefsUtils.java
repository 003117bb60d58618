package com.zalrevio.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Base64;

/**
 * Objects kept in the app's preferences as the bytes of their Parcel.
 */
public class PrefsUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putParcelableObject(Context context, String key, Parcelable object) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        String value = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        parcel.recycle();
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * @return a Parcel at the start of the stored object, to be read by its CREATOR; null when
     * none is stored
     */
    public static Parcel getParcelableObject(Context context, String key) {
        String value = prefs(context).getString(key, null);
        if (value == null) {
            return null;
        }
        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }
}
