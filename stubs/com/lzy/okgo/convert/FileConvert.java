// Part of the OkGo replacement (stubs): writes a response body into a file.
package com.lzy.okgo.convert;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileConvert {
    /** Least time between two progress reports. */
    private static final long REFRESH_MS = 300;

    private final String folder;
    private final String fileName;
    private Callback<File> callback;

    /** Into the download folder of the external storage, under the URL's last segment. */
    public FileConvert() {
        this(null, null);
    }

    public FileConvert(String folder, String fileName) {
        this.folder = folder != null ? folder
                : new File(Environment.getExternalStorageDirectory(), "download").getPath();
        this.fileName = fileName;
    }

    public void setCallback(Callback<File> callback) {
        this.callback = callback;
    }

    public File convertResponse(okhttp3.Response response) throws Throwable {
        String name = fileName;
        // Here only the URL's last segment names the file, or "download" when it is empty; OkGo's
        // FileConvert first takes the name from a Content-Disposition header.
        if (name == null) {
            List<String> segments = response.request().url().pathSegments();
            name = segments.get(segments.size() - 1);
            if (name.isEmpty()) name = "download";
        }
        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        File file = new File(dir, name);
        long total = response.body().contentLength();
        long current = 0;
        long lastReport = 0;
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= REFRESH_MS || current == total) {
                    lastReport = now;
                    report(current, total);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    private void report(long current, long total) {
        if (callback == null) return;
        final Progress progress = new Progress();
        progress.currentSize = current;
        progress.totalSize = total;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.downloadProgress(progress);
            }
        });
    }
}
