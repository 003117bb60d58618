package com.zalrevio.core.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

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
            // An IOException passes unchanged and any other exception is wrapped, so callers
            // handle one type.
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Where downloads are kept until they are unpacked: &lt;cache&gt;/download. */
    public static File getTempDownloadDir(Context context) {
        return new File(context.getCacheDir(), "download");
    }

    /** The file path of a path the page gives, which may be a file:// URL. */
    public static String getAbsolutePath(String path) {
        if (path != null && path.startsWith("file://")) {
            return Uri.parse(path).getPath();
        }
        // Any other path, null included, is returned unchanged.
        return path;
    }

    /** A URI other apps may open the file by: the app's FileProvider from Android 7 on. */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider throws IllegalArgumentException unless a provider with this authority
            // is declared and its paths cover the file.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
