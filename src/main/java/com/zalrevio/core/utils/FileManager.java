package com.zalrevio.core.utils;

import android.content.Context;

import com.zalrevio.mobilecheckroom.util.ZipUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class FileManager {

    /** The web root the host loads: &lt;files&gt;/www. */
    public static String getWwwDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/www";
    }

    /** Unzips the stream into the folder; false when it fails. */
    public static boolean unZip(InputStream input, String outDir) {
        try {
            ZipUtils.UnZipFolder(input, outDir);
            return true;
        } catch (Exception e) {
            Timber.e(e, "unZip");
            return false;
        }
    }

    public static boolean unZip(String zipPath, String outDir) {
        try {
            return unZip(new FileInputStream(zipPath), outDir);
        } catch (IOException e) {
            Timber.e(e, "unZip");
            return false;
        }
    }
}
