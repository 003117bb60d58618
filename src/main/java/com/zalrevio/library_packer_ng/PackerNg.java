/*
 * Opens the installed APK at sourceDir as a zip archive and returns its archive comment, trimmed,
 * as the channel. getChannel turns read failures into null.
 */
package com.zalrevio.library_packer_ng;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * The market channel that packing writes into the APK: the comment of the installed APK's zip.
 */
public final class PackerNg {

    private PackerNg() {
    }

    /**
     * @return the channel, or null when the APK holds none or cannot be read
     */
    public static String getChannel(Context context) {
        try {
            return getChannelOrThrow(context);
        } catch (IOException e) {
            // Here null means either that no channel was written or that the APK could not be
            // opened.
            return null;
        }
    }

    /**
     * @return the channel, or null when the APK holds none
     */
    public static String getChannelOrThrow(Context context) throws IOException {
        ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
        try {
            String comment = apk.getComment();
            // A comment of only spaces passes the emptiness check and comes back as an empty
            // string.
            return TextUtils.isEmpty(comment) ? null : comment.trim();
        } finally {
            // The zip is closed even when reading the comment throws.
            apk.close();
        }
    }
}
