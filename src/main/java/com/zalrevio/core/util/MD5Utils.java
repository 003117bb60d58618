/*
 * Streams the file through an MD5 MessageDigest in 8 KB blocks, so a large file is never held
 * whole in memory, and returns the 16-byte digest as Base64 text.
 */
package com.zalrevio.core.util;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /** The MD5 digest of the file's bytes, Base64-encoded (as a Content-MD5 header carries it). */
    public static String calculateBase64Md5(String path) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Java requires every platform to provide MD5, so this branch only keeps the method to
            // a single IOException.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // NO_WRAP keeps the 24-character result free of line breaks.
        return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
    }
}
