/*
 * Base64 over android.util.Base64: encode emits one line with no breaks, and decode accepts the
 * default alphabet with or without line breaks.
 */
package com.zalrevio.plugin.security;

import android.util.Base64;

public class Base64Utils {

    /** Base64 text on one line. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Reads Base64 text; line breaks are allowed. */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
