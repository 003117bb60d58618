// Stand-in for xUtils' HttpUtils: downloads a file over HttpURLConnection on a small thread pool and answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)\"?");
    private static final long LOADING_RATE = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int timeout;
    private int retryCount = 3;
    private int threadPoolSize = 3;
    private ExecutorService executor;

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    public HttpUtils configRequestRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
        return this;
    }

    /** Downloads url into target; autoResume asks only for the missing bytes, autoRename takes the server's file name. */
    public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
            final RequestCallBack<File> callBack) {
        // Returns nothing here, so a started download can't be cancelled; xUtils' download returns
        // an HttpHandler for that.
        if (executor == null) {
            ThreadPoolExecutor pool = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            pool.allowCoreThreadTimeOut(true);
            executor = pool;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpException error = null;
                for (int i = 0; i <= retryCount; i++) {
                    try {
                        final ResponseInfo<File> info = fetch(url, new File(target), autoResume, autoRename, callBack);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(info);
                            }
                        });
                        return;
                    } catch (HttpException e) {
                        error = e;
                        break;
                    } catch (IOException e) {
                        error = new HttpException(e);
                    }
                }
                final HttpException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(failure, failure.getMessage());
                    }
                });
            }
        });
    }

    private ResponseInfo<File> fetch(String url, File file, boolean autoResume, boolean autoRename,
            final RequestCallBack<File> callBack) throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            long current = autoResume && file.isFile() ? file.length() : 0;
            if (current > 0) {
                conn.setRequestProperty("Range", "bytes=" + current + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416) { // the file is already whole
                return new ResponseInfo<File>(file, code, current);
            }
            if (code >= 300) {
                throw new HttpException(code, code + " " + conn.getResponseMessage());
            }
            if (code != 206) {
                current = 0;
            }
            final long total = conn.getContentLength() < 0 ? -1 : conn.getContentLength() + current;
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, current > 0);
            try {
                byte[] buffer = new byte[8192];
                long last = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - last >= LOADING_RATE || current == total) {
                        last = now;
                        final long loaded = current;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(total, loaded, false);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            String disposition = conn.getHeaderField("Content-Disposition");
            if (autoRename && disposition != null) {
                Matcher m = FILE_NAME.matcher(disposition);
                File renamed = m.find() ? new File(dir, new File(m.group(1)).getName()) : null;
                if (renamed != null && file.renameTo(renamed)) {
                    file = renamed;
                }
            }
            return new ResponseInfo<File>(file, code, total);
        } finally {
            conn.disconnect();
        }
    }
}
