/*
 * okhttp 2 helpers built on one shared client, so all calls share its connection pool and
 * timeouts. Synchronous calls block their thread. The async calls report an invalid URL through
 * the same callback a network failure uses, but on the caller's thread instead of the client's
 * dispatcher thread.
 */
package com.zalrevio.mobilecheckroom.http;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * okhttp 2 的请求工具：GET、文件下载、multipart 文件上传
 */
public class OkHttpUtil {

    private static final OkHttpClient sClient = new OkHttpClient();

    static {
        // Connecting is given 15 seconds; reading and writing get 60 seconds each for downloads
        // and uploads.
        sClient.setConnectTimeout(15, TimeUnit.SECONDS);
        sClient.setReadTimeout(60, TimeUnit.SECONDS);
        sClient.setWriteTimeout(60, TimeUnit.SECONDS);
    }

    /**
     * 同步 GET
     */
    public static Response get(String url) throws IOException {
        // This blocks, so it must not run on the main thread. The caller owns the response and
        // must close its body.
        return sClient.newCall(new Request.Builder().url(url).build()).execute();
    }

    /**
     * 异步 GET；地址无效时同样经 callback.onFailure 告知
     */
    public static void getAsync(String url, Callback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // Request.Builder.url throws IllegalArgumentException for a null or unparseable URL.
            // There is no request yet, so null is passed as the request.
            callback.onFailure(null, new IOException(e.getMessage(), e));
            return;
        }
        sClient.newCall(request).enqueue(callback);
    }

    /**
     * 将响应内容写入 localPath；失败时删除写了一半的文件
     */
    public static void handleDownloadFile(String localPath, Response response) throws IOException {
        File file = new File(localPath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the folder still is missing, the
            // FileOutputStream below fails and the catch handles it.
            parent.mkdirs();
        }
        // The body can be read only once, so the response must not have been consumed before this
        // call.
        InputStream is = response.body().byteStream();
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
        } catch (IOException e) {
            // Any read or write error deletes the partial file before the error is rethrown, so no
            // truncated file is left at localPath.
            file.delete();
            throw e;
        } finally {
            if (os != null) {
                os.close();
            }
            // Closing the body stream also releases the response's connection.
            is.close();
        }
    }

    /**
     * 同步上传文件（multipart），params 作为表单字段一并提交
     */
    public static Response post(String url, String name, File file, String contentType, Map<String, String> params)
            throws IOException {
        // Blocking upload; params may be null, and the file part is always sent.
        return sClient.newCall(uploadRequest(url, name, file, contentType, params)).execute();
    }

    /**
     * 异步上传文件（multipart）
     */
    public static void postAsync(String url, String name, File file, String contentType, Callback callback) {
        Request request;
        try {
            request = uploadRequest(url, name, file, contentType, null);
        } catch (IllegalArgumentException e) {
            callback.onFailure(null, new IOException(e.getMessage(), e));
            return;
        }
        sClient.newCall(request).enqueue(callback);
    }

    private static Request uploadRequest(String url, String name, File file, String contentType,
            Map<String, String> params) {
        // The form type sends the request as multipart form data.
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The fields are added before the file, so the server receives them first.
                builder.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        // The part's file name is the local file's name, and the bytes are read from disk when the
        // request is sent.
        builder.addFormDataPart(name, file.getName(), RequestBody.create(MediaType.parse(contentType), file));
        return new Request.Builder().url(url).post(builder.build()).build();
    }
}
