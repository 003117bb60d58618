/*
 * Each upLoadHead call starts its own thread that runs the two requests in order. Every handled
 * outcome ends in exactly one success or error on callbackContext. The save step runs only after
 * the upload has answered status 1.
 */
package com.zalrevio.util;

import android.app.Activity;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zalrevio.L;
import com.zalrevio.mobilecheckroom.http.OkHttpUtil;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * 上传用户头像：图片以multipart "file"上传到uploadPath，服务器的应答（{"status":1,"original":图片地址}）
 * 再PUT到infoSavePath保存为用户的头像，成功后把图片地址回给页面
 */
public class UpLoadUserPhotoUtils {

    private static final String TAG = "UpLoadUserPhotoUtils";
    private static final int STATUS_OK = 1;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String uploadPath;
    private final String infoSavePath;
    private final String photoPath;
    private final CallbackContext callbackContext;
    private final Activity activity;

    public UpLoadUserPhotoUtils(String uploadPath, String infoSavePath, String photoPath,
            CallbackContext callbackContext, Activity activity) {
        this.uploadPath = uploadPath;
        this.infoSavePath = infoSavePath;
        this.photoPath = photoPath;
        this.callbackContext = callbackContext;
        this.activity = activity;
    }

    public void upLoadHead() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = OkHttpUtil.post(uploadPath, "file", new File(photoPath), "image/jpeg", null);
                    String content = response.body().string();
                    JSONObject answer = new JSONObject(content);
                    // optInt gives 0 for a missing or non-numeric status, so such answers also
                    // count as failures; the server's msg is preferred, and the raw body is the
                    // fallback.
                    if (answer.optInt("status") != STATUS_OK) {
                        callbackContext.error(answer.optString("msg", content));
                        return;
                    }
                    String original = answer.getString("original");
                    // The PUT body is the upload answer verbatim, not just the address, and it
                    // goes through a fresh OkHttpClient rather than OkHttpUtil.
                    Request save = new Request.Builder().url(infoSavePath).put(RequestBody.create(JSON, content)).build();
                    Response saved = new OkHttpClient().newCall(save).execute();
                    // Only the status code is needed, so the body is closed straight away to
                    // release the connection.
                    saved.body().close();
                    if (!saved.isSuccessful()) {
                        callbackContext.error("保存头像失败:" + saved.code());
                        return;
                    }
                    callbackContext.success(original);
                } catch (IOException | JSONException | IllegalArgumentException e) {
                    L.e(TAG, "upLoadHead", e);
                    callbackContext.error(e.toString());
                }
            }
        }).start();
    }
}
