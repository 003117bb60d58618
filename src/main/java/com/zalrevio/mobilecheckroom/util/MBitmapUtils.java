/*
 * Bitmap helpers around BitmapFactory: decoding to a plain or drawable bitmap, decoding together
 * with the file's stored size, saving as JPEG, and recycling that tolerates null or repeated
 * calls. Callers own the bitmaps returned and free them through recycle once done.
 */
package com.zalrevio.mobilecheckroom.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MBitmapUtils {

    /** A decoded bitmap with the width and height of the image file. */
    public static class BitmapEntity {
        public Bitmap bitmap;
        /**
         * outWidth and outHeight come from a bounds-only pass, so they are -1 when the file cannot
         * be read as an image.
         */
        public int outWidth;
        public int outHeight;
    }

    /** Decodes the image file; mutable gives a bitmap that can be drawn on. */
    public static Bitmap decodeFile(String path, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // inMutable is only a request; if the decoder still returns an immutable bitmap, it is
        // copied as ARGB_8888 and the original recycled so only one stays in memory.
        if (bitmap != null && mutable && !bitmap.isMutable()) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            bitmap = copy;
        }
        return bitmap;
    }

    /** Decodes the image file and reads its size; the bitmap is null when it cannot be decoded. */
    public static BitmapEntity decodeFileEntity(String path) {
        BitmapEntity entity = new BitmapEntity();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds no pixels are decoded; only outWidth and outHeight are filled,
        // which is cheap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        entity.outWidth = options.outWidth;
        entity.outHeight = options.outHeight;
        // This full decode uses default options, so the bitmap can be null while the sizes are
        // set.
        entity.bitmap = BitmapFactory.decodeFile(path);
        return entity;
    }

    /** Writes the bitmap as a JPEG of the given quality. */
    public static boolean bitmapSaveToFile(Bitmap bitmap, String path, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(path));
            // compress returns false when writing fails; quality runs from 0 to 100.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void recycle(Bitmap bitmap) {
        // Checking isRecycled first lets callers pass the same bitmap twice, or null, without an
        // error.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
