package com.zalrevio.core.utils;

import android.content.Context;

import com.zalrevio.mobilecheckroom.util.ZipUtils;

import java.io.File;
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

    /** Unzips the zip file into the folder. */
    public static void unZip(String zipPath, String outDir) throws IOException {
        try {
            ZipUtils.UnZipFolder(new FileInputStream(zipPath), outDir);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Where downloads are kept until they are unpacked: &lt;cache&gt;/download. */
    public static File getTempDownloadDir(Context context) {
        return new File(context.getCacheDir(), "download");
    }
}
