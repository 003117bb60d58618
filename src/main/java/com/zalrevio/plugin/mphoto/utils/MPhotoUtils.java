/*
 * Static media helpers: a YUV preview region becomes a Bitmap, a video yields its duration and an
 * early frame saved as JPEG, and bitmaps are saved as JPEG with a size-triggered second pass.
 * Large images are decoded with a power-of-two downsample chosen by inSampleSize. getDateTime and
 * setDateTime together copy the EXIF DateTime tag from one image to another.
 */
package com.zalrevio.plugin.mphoto.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaMetadataRetriever;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.zalrevio.L;
import com.zalrevio.core.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MPhotoUtils {

    private static final String TAG = "MPhotoUtils";

    /**
     * Round-trips the region through an in-memory JPEG at quality 100, then decodes it; the result
     * is null if decoding fails.
     */
    public static Bitmap getBitmapFromPreview(int left, int top, int width, int height, YuvImage image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(left, top, width, height), 100, baos);

        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
    }

    /**
     * getFrameAtTime takes microseconds, so 1 asks for a frame at the very start. The bean keeps
     * output exactly as passed, not the resolved absolute path. It holds null when no frame came
     * back or output is empty, and the duration string may itself be null.
     */
    public static VideoSourceBean extractSourceLocal(String src, String output) throws IOException {
        long start = System.currentTimeMillis();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration;
        Bitmap sourceBitmap;
        try {
            retriever.setDataSource(src);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            L.i(TAG, "extractSource: duration=" + duration);
            sourceBitmap = retriever.getFrameAtTime(1);
        } finally {
            // Runs even when setDataSource throws, so the retriever is freed before the exception
            // propagates.
            retriever.release();
        }
        if (sourceBitmap == null || TextUtils.isEmpty(output)) {
            output = null;
        } else {
            String sourcePath = FileUtils.getAbsolutePath(output);

            File file = new File(sourcePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        }
        L.i(TAG, "extractSource, bitmap= " + (sourceBitmap == null ? null : sourceBitmap.getByteCount()));

        L.d(TAG, "extractSource() used time=" + (System.currentTimeMillis() - start) + "ms");
        return new VideoSourceBean(output, duration);
    }

    /**
     * Writes at quality 100 first and uses quality only when that file exceeds 512 * 1024 = 524288
     * bytes, overwriting the same file; e.g. a 600 KB first write is redone at quality, while a
     * 300 KB one is kept and quality is ignored. IO errors are printed and rethrown.
     */
    public static void bitmapSaveToFile(Bitmap bitmap, String savePath, int quality) throws IOException {
        try {
            File file = new File(savePath);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            float filesize = file.length();
            if (filesize > 512 * 1024) {///如果图片文件大于512kb则进一步压缩
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 计算最靠近预压缩宽高的size值
     */
    public static int inSampleSize(int rawSize) {
        // Rounds up to a power of two. The loop leaves pow as the largest power of two not above
        // rawSize, and one more doubling applies if that was inexact. Trace 3: pow 2, which is not
        // 3, so 4. Trace 4: pow 4, returned as is. 1 stays 1, and 0 or negative input gives 2.
        int powIndex = rawSize;
        int pow = 1;
        while (powIndex > 1) {
            powIndex = powIndex >> 1;
            pow = pow << 1;
        }
        if (pow != rawSize) { //not pow of 2
            pow = pow << 1;
        }
        return pow;
    }


    public static Bitmap decode(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        options.inMutable = true;
        BitmapFactory.decodeFile(imagePath, options);

        // 宽或高超过1024时按2的幂缩小
        if (options.outWidth > 1024)
            options.inSampleSize = inSampleSize(Math.round(1.0f * options.outWidth / 1024));
        // The larger of the two factors wins; e.g. 3000x2000 gives round(2.93)=3→4 and
        // round(1.95)=2→2, so sample 4 decodes at 750x500. Sides up to 1024 keep sample 1.
        if (options.outHeight > 1024)
            options.inSampleSize = Math.max(options.inSampleSize, inSampleSize(Math.round(1.0f * options.outHeight / 1024)));

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

        return bitmap;
    }


    /**
     * 读取图片的DateTime数据
     *
     * @param copyPath 图片路径
     */
    public static String getDateTime(String copyPath) {
        // Null when the file cannot be read or lacks the tag; the IOException is only printed.
        String srcDateTime = null;
        try {
            ExifInterface srcEfi = new ExifInterface(copyPath);
            srcDateTime = srcEfi.getAttribute(ExifInterface.TAG_DATETIME);
            Timber.d("srcDateTime:%s", srcDateTime);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return srcDateTime;
    }

    public static String getDateTime(InputStream inputStream) {
        String srcDateTime = null;
        try {
            ExifInterface srcEfi = new ExifInterface(inputStream);
            srcDateTime = srcEfi.getAttribute(ExifInterface.TAG_DATETIME);
            Timber.d("srcDateTime:%s", srcDateTime);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return srcDateTime;
    }

    public static void setDateTime(String pastePath, String srcDateTime) {
        // Null or empty srcDateTime leaves the file alone. Otherwise saveAttributes rewrites
        // pastePath in place, and failures are printed, not thrown.
        if (!TextUtils.isEmpty(srcDateTime)) {
            try {
                ExifInterface copyExifInterface = new ExifInterface(pastePath);
                copyExifInterface.setAttribute(ExifInterface.TAG_DATETIME, srcDateTime);
                copyExifInterface.saveAttributes();
                Timber.d("copyDateTime:%s", copyExifInterface.getAttribute(ExifInterface.TAG_DATETIME));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static class VideoSourceBean {
        public final String path;
        public final String duration;

        public VideoSourceBean(String path, String duration) {
            this.path = path;
            this.duration = duration;
        }

        /**
         * org.json's put removes a key given a null value, so a bean without a frame serialises
         * with no previewPath.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("duration", duration);
            object.put("previewPath", path);

            return object;
        }
    }
}
