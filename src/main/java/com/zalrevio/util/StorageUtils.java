/*
 * Resolves the app's storage directories and guards writes with free-space checks. Both images
 * getters require mounted external storage and create the dir on demand. getImagesDir adds a 20
 * MiB margin on top, and callers must handle the checked exceptions either getter throws.
 * getExceptionFile falls back to internal storage when no external dir is available.
 */
package com.zalrevio.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zalrevio.core.APPContext;
import com.zalrevio.exception.NoSdcardException;
import com.zalrevio.exception.SdcardNoSpaceException;

import java.io.File;

/**
 * Where the app keeps its files: the web files and databases in its private storage, the images
 * on the external storage.
 */
public class StorageUtils {

    /** Space the camera needs for one photo. */
    private static final long CAMERA_SPACE = 5 * 1024 * 1024;
    /** Space kept free when images are downloaded. */
    private static final long DOWNLOAD_SPACE = 20 * 1024 * 1024;

    /** The parent of the unzipped web root www/. */
    public static String getWwwDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getDatabaseDir(Context context) {
        // getDatabasePath only builds a path inside the database dir, so its parent is that dir,
        // and mkdirs makes sure it exists before its path is handed out.
        File dir = context.getDatabasePath("m").getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The images dir, for reading and for writing small files. */
    public static String getImagesDirOnlyRead(Context context) throws NoSdcardException {
        File dir = context.getExternalFilesDir("images");
        // getExternalFilesDir gives null when external storage is unavailable, and the state check
        // also rejects storage that is present but not mounted.
        if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new NoSdcardException();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The images dir, for downloads: it must have room left. */
    public static String getImagesDir(Context context) throws NoSdcardException, SdcardNoSpaceException {
        String dir = getImagesDirOnlyRead(context);
        if (getAvailableSize(dir) < DOWNLOAD_SPACE) {
            throw new SdcardNoSpaceException();
        }
        return dir;
    }

    /** The file errors are written to. */
    public static File getExceptionFile() {
        Context context = APPContext.get();
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), "exception.log");
    }

    /** True when the external storage is there with room for a photo. */
    public static boolean enoughSpaceToCamera() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        // The comparison is strictly greater, so exactly 5 MiB free counts as too little.
        return getAvailableSize(Environment.getExternalStorageDirectory().getPath()) > CAMERA_SPACE;
    }

    private static long getAvailableSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return new File(path).getUsableSpace();
        }
    }
}
