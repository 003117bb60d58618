/*
 * Detects new screenshots by watching the internal and external MediaStore image tables. Each
 * change reads the newest row, and checkScreenShot accepts it only if it is recent, matches the
 * screen size in either orientation and has a screenshot keyword in its path. An accepted path is
 * reported once through the callback, after a background thread confirms the file decodes at the
 * expected size. start must come before detection, and stop unregisters the observers. The
 * constructor initialises RealScreenSize, which checkScreenShot reads.
 */
package com.zalrevio.plugin.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zalrevio.core.base.CallbackContextWrapper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ScreenshotMonitor {
    private static final String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT
    };

    private static final String[] KEYWORDS = {
            "screenshot",
            "screen_shot",
            "screen-shot",
            "screen shot",
            "screencapture",
            "screen_capture",
            "screen-capture",
            "screen capture",
            "screencap",
            "screen_cap",
            "screen-cap",
            "screen cap",
            "截屏",
            "截图"
    };

    /**
     * Static, so it is shared by every instance. It holds paths already handed to a checker and is
     * cleared by start and stop, so a restart can report the same path again.
     */
    private static final List<String> hasCallbackPaths = new ArrayList<>();
    private Context context;
    private MediaObserver externalObserver;
    private MediaObserver internalObserver;
    private CallbackContextWrapper callback;
    /**
     * Time in ms of the last start; rows taken before it are ignored, and stop resets it to 0.
     */
    private long startTime;

    public ScreenshotMonitor(Context context) {
        this.context = context;
        RealScreenSize.init(context);
    }

    public void setCallback(CallbackContextWrapper callback) {
        this.callback = callback;
    }

    public CallbackContextWrapper getCallback() {
        return callback;
    }

    public void start() {
        hasCallbackPaths.clear();
        startTime = System.currentTimeMillis();
        ContentResolver resolver = context.getContentResolver();

        // An observer that already exists is unregistered before being registered again, so
        // repeated start calls do not stack registrations.
        if (internalObserver == null) {
            internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        } else {
            resolver.unregisterContentObserver(internalObserver);
        }
        resolver.registerContentObserver(internalObserver.uri, false, internalObserver);

        if (externalObserver == null) {
            externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            resolver.unregisterContentObserver(externalObserver);
        }
        resolver.registerContentObserver(externalObserver.uri, false, externalObserver);
    }

    public void stop() {
        if (internalObserver != null) {
            context.getContentResolver().unregisterContentObserver(internalObserver);
        }
        if (externalObserver != null) {
            context.getContentResolver().unregisterContentObserver(externalObserver);
        }
        startTime = 0;
        hasCallbackPaths.clear();
    }

    private class MediaObserver extends ContentObserver {
        private Uri uri;

        MediaObserver(Uri uri) {
            // The main-looper Handler makes onChange, and the checks it calls, run on the main
            // thread.
            super(new Handler(Looper.getMainLooper()));
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            Cursor cursor = null;
            try {
                ContentResolver resolver = context.getContentResolver();
                // Newest first; only the first row is read. Recent platforms refuse a limit in the sort order.
                cursor = resolver.query(uri, MEDIA_PROJECTIONS, null, null, "date_added desc");
                // A null or empty result ends the check; any other failure is caught below and
                // only printed.
                if (cursor == null || !cursor.moveToFirst()) {
                    Timber.w("cursor is empty");
                    return;
                }
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int widthIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                int heightIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                String data = cursor.getString(dataIndex);
                long dateTaken = cursor.getLong(dateTakenIndex);
                int w = cursor.getInt(widthIndex);
                int h = cursor.getInt(heightIndex);

                handleMediaRowData(data, dateTaken, w, h);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        private void handleMediaRowData(String data, long dateTaken, int width, int height) {
            if (checkScreenShot(data, dateTaken, width, height)) {
                Timber.d("ScreenShot: path = %s; size = %s * %s; date = %s", data, width, height, dateTaken);
                // checkCallback records the path as it answers, so only the first change for a
                // path starts a checker; later notifications for the same file are dropped.
                if (callback != null && !checkCallback(data)) {
                    // 多次回调检查
                    new CheckImageValid(data, width, height).start();
                }
            } else {
                Timber.w("Media content changed, but not screenshot: path = %s; size = %s * %s; date = %s", data, width, height, dateTaken);
            }
        }

        private boolean checkCallback(String imagePath) {
            if (hasCallbackPaths.contains(imagePath)) {
                return true;
            } else {
                hasCallbackPaths.add(imagePath);
                return false;
            }
        }

        private boolean checkScreenShot(String data, long dateTaken, int width, int height) {
            if (TextUtils.isEmpty(data)) {
                return false;
            }

            /**
             * 判断依据一: 时间判断
             */
            if (dateTaken < startTime || System.currentTimeMillis() - dateTaken > 10000) {
                // Rejects rows taken before start or more than 10000 ms (10 s) before now; e.g. a
                // row taken 12 s ago fails here.
                return false;
            }

            /**
             * 判断依据二: 屏幕像素大小
             */
            Point region = RealScreenSize.region;
            // The row is rejected only when it matches the region in neither orientation; e.g.
            // with a 1080x2340 region, both 1080x2340 and 2340x1080 pass, while 1080x1920 fails.
            if ((width != region.x || height != region.y)
                    && (height != region.x || width != region.y)) {
                return false;
            }

            /**
             * 判断依据三: 路径中关键词
             */
            String lowerData = data.toLowerCase();
            // Lower-casing makes the Latin keywords case-insensitive; e.g. Screenshot_01.png
            // matches screenshot.
            for (String keyword : KEYWORDS) {
                if (lowerData.contains(keyword)) {
                    return true;
                }
            }

            return false;
        }

        private class CheckImageValid extends Thread {
            private int width;
            private int height;
            private String data;
            private int count = 0;

            CheckImageValid(String data, int width, int height) {
                this.data = data;
                this.width = width;
                this.height = height;
            }

            @Override
            public void run() {
                // Polls until the file decodes at the row's size. Each failed attempt sleeps 500
                // ms and recurses, and the attempt at count 10 reports an error instead. That
                // gives at most 11 decodes and about 5 s of waiting. Callbacks fire on this
                // background thread.
                Bitmap bitmap = BitmapFactory.decodeFile(data);
                if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height) {
                    callback.success(data, true);
                } else if (count == 10) {
                    callback.error("获取截图失败");
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count++;
                    run();
                }
            }
        }
    }
}
