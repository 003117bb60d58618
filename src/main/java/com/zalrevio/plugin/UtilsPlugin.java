/*
 * A Cordova plugin that serves many unrelated native utilities to page code, each chosen by action
 * name in onExecute and answered through the same callback wrapper. Most actions finish at once.
 * Screenshot monitoring and call-log reading first store their callback in a helper and request
 * permissions. The permission result then returns through granted, refusal or cancel under the
 * same request code, and those methods resume or fail the stored work. Saving media runs off the
 * main thread, is bound to the plugin lifecycle and uses LoadObserver to show and hide a loading
 * dialog. Status bar text is not drawn here; it is posted as TopWidget.Params on the EventBus.
 */
package com.zalrevio.plugin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lzy.okgo.utils.IOUtils;
import com.zalrevio.core.base.CallbackContextWrapper;
import com.zalrevio.core.rxlifecycle_cordova.RxBaseCordovaPlugin;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.GsonInit;
import com.zalrevio.core.utils.NotificationController;
import com.zalrevio.core.utils.SystemHelper;
import com.zalrevio.core.utils.UIToast;
import com.zalrevio.core.utils.permission.AppPermission;
import com.zalrevio.library_packer_ng.PackerNg;
import com.zalrevio.plugin.utils.CallLogReader;
import com.zalrevio.plugin.utils.MediaHelper;
import com.zalrevio.plugin.utils.PermissionChecker;
import com.zalrevio.plugin.utils.RealScreenSize;
import com.zalrevio.plugin.utils.ScreenshotMonitor;
import com.zalrevio.plugin.utils.TopWidget;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilsPlugin extends RxBaseCordovaPlugin {
    private enum Action {
        monitorScreenshot, removeMonitorScreenshot, screenshot, getCallLogInfo, getChannel,
        setCookiesEnabled, setCookie, getCookie, clearCookies, clearWebViewCache, toast, appScore,
        openUrlInBrowser, openPrefsSettings, openSinglePrefsSetting, openPdf, goHome, installApp, saveTextToClipboard,
        getAppID, getAppVersion, getDeviceScreenResolution, setKeyboardModel, checkPermission, isBluetoothEnable,
        sendLocalNotification, removeLocalNotification, savePicToAlbum, saveVideoToPhotosAlbum, setStatusBarText, clearStatusBarText
    }

    /**
     * Created lazily and kept, so repeated monitorScreenshot calls reuse one monitor and only swap
     * its callback.
     */
    private ScreenshotMonitor screenshotMonitor;
    /**
     * Holds the callback and params between getCallLogInfo and the permission result that starts
     * the read.
     */
    private CallLogReader callLogReader;
    /**
     * Only the AppPermission from the latest checkPermission call is kept and sent raw permission
     * results.
     */
    private AppPermission checkerPermission;

    @Override
    protected boolean onExecute(final String actionName, final JSONArray params, final CallbackContextWrapper contextCallback) throws JSONException {
        Action action;
        try {
            action = Action.valueOf(actionName);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        switch (action) {
            // 监听截屏操作
            case monitorScreenshot:
                // The callback is set before the permission request so the monitor already reports
                // to it when granted starts it under code 10508.
                if (screenshotMonitor == null) screenshotMonitor = new ScreenshotMonitor(activity);
                screenshotMonitor.setCallback(contextCallback);
                requestPermission(10508, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            // 移除监听截屏操作
            case removeMonitorScreenshot:
                // Calling this when monitoring never started is still answered with success.
                if (screenshotMonitor != null) screenshotMonitor.stop();
                contextCallback.success();
                break;
            case screenshot:
                String screenPath = params.optString(0);
                if (TextUtils.isEmpty(screenPath)) {
                    contextCallback.error("path must not be empty");
                    break;
                }
                // A missing options object falls back to the view size and a quality of 80.
                JSONObject payload = params.optJSONObject(1);
                if (payload == null) payload = new JSONObject();
                try {
                    int width = webView.getView().getWidth();
                    int height = webView.getView().getHeight();
                    int w = payload.optInt("width", width);
                    int h = payload.optInt("height", height);
                    int ratio = payload.optInt("ratio", 80);
                    // The parent folder is created first so the FileOutputStream can open the
                    // file.
                    File file = new File(FileManager.getAbsolutePath(screenPath));
                    IOUtils.createFolder(file.getParent());
                    // The view is always drawn at its own size and only then scaled to the
                    // requested width and height.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    webView.getView().draw(canvas);
                    // Width and height default independently, so on a 1080x1920 view {width:540}
                    // gives 540x1920 and the aspect ratio is not kept.
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    FileOutputStream out = new FileOutputStream(file);
                    // ratio is the JPEG quality from 0 to 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, ratio, out);
                    out.close();
                    bitmap.recycle();
                    // Answers with the path as the page passed it, not the resolved absolute path.
                    contextCallback.success(screenPath);
                } catch (Exception e) {
                    // Any failure while drawing or writing is reported as error -1 with the
                    // exception message.
                    contextCallback.error(-1, e.getMessage());
                }
                break;
            case getCallLogInfo:
                if (callLogReader == null) callLogReader = new CallLogReader(activity);
                // The reader keeps this callback and params; no answer is sent here, because it
                // comes only after the permission outcome.
                callLogReader.init(contextCallback, params);
                requestPermission(
                        MUtils.READ_CALL_LOG,
                        Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.READ_CONTACTS
                );
                break;
            case getChannel:
                try {
                    String channel = PackerNg.getChannelOrThrow(activity);
                    // An empty channel is reported as success with a placeholder text, not as an
                    // error. Only an IOException from reading it gives an error.
                    contextCallback.success(TextUtils.isEmpty(channel) ? "未配置渠道" : channel);
                } catch (IOException e) {
                    e.printStackTrace();
                    contextCallback.error(e.getMessage());
                }
                break;
            case setCookiesEnabled:
                boolean enableCookie = params.optBoolean(0, false);
                webView.getCookieManager().setCookiesEnabled(enableCookie);
                // flush writes the cookie store right away so the change survives even if the app
                // is killed soon after.
                webView.getCookieManager().flush();
                contextCallback.success();
                break;
            case setCookie:
                // Missing arguments become empty strings and are passed to the cookie manager as
                // they are.
                String url = params.optString(0, "");
                String cookie = params.optString(1, "");
                webView.getCookieManager().setCookie(url, cookie);
                webView.getCookieManager().flush();
                contextCallback.success();
                break;
            case getCookie:
                String cookieUrl = params.optString(0, "");
                String cookieString = webView.getCookieManager().getCookie(cookieUrl);
                // Both null and an empty cookie string are reported as an error.
                if (TextUtils.isEmpty(cookieString)) {
                    contextCallback.error("cookie is null");
                } else {
                    contextCallback.success(cookieString);
                }
                break;
            case clearCookies:
                webView.getCookieManager().clearCookies();
                webView.getCookieManager().flush();
                contextCallback.success();
                break;
            case clearWebViewCache:
                // Clears the WebView cache and its back history together.
                webView.clearCache();
                webView.clearHistory();
                contextCallback.success();
                break;
            case toast:
                String msg = params.optString(0, "");
                UIToast.show(activity, msg);
                contextCallback.success();
                break;
            case appScore:
                try {
                    final String appName = activity.getPackageName();
                    Uri uri = Uri.parse("market://details?id=" + appName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    contextCallback.success();
                } catch (Exception e) {
                    contextCallback.error(-1, "未安装应用市场");
                }
                break;
            case openUrlInBrowser:
                try {
                    String link = params.optString(0, "");
                    Uri uri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    contextCallback.success();
                } catch (Exception e) {
                    contextCallback.error(-1, "未安装浏览器");
                }
                break;
            case openPrefsSettings:
                try {
                    final String appName = activity.getPackageName();
                    // Builds a package: URI so the system settings page for this app opens.
                    Uri uri = Uri.fromParts("package", appName, null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    contextCallback.success();
                } catch (Exception e) {
                    contextCallback.error(-1, "无法跳转到设置页面");
                }
                break;
            case openSinglePrefsSetting:
                String path = params.optString(0);
                if (TextUtils.isEmpty(path)) {
                    contextCallback.error(-1, "path不能为空");
                } else {
                    try {
                        // The argument is used directly as the Intent action, for example
                        // "android.settings.WIFI_SETTINGS".
                        Intent prefsIntent = new Intent(path);
                        prefsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(prefsIntent);
                        contextCallback.success();
                    } catch (Exception e) {
                        contextCallback.error(-1, "跳转失败");
                    }
                }
                break;
            case openPdf:
                String filePath = params.optString(0);
                // path2File has already sent the error when it returns null, so the case only
                // breaks.
                File pdfFile = path2File(filePath, contextCallback);
                if (pdfFile == null) break;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The read grant lets whichever viewer the user picks in the chooser open the
                    // URI from FileManager.getUriForFile.
                    intent.setDataAndType(FileManager.getUriForFile(activity, pdfFile), "application/pdf");
                    activity.startActivity(Intent.createChooser(intent, "打开" + pdfFile.getName()));
                    contextCallback.success();
                } catch (Exception e) {
                    contextCallback.error(-1, "PDF无法打开");
                }
                break;
            case goHome:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                activity.startActivity(intent);
                contextCallback.success();
                break;
            case installApp:
                String apkPath = params.optString(0);
                File apkFile = path2File(apkPath, contextCallback);
                if (apkFile == null) break;
                // The file is checked to exist and to be a regular file before installation
                // starts; success is sent as soon as installApk returns.
                SystemHelper.installApk(activity, apkFile);
                contextCallback.success();
                break;
            case saveTextToClipboard:
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    String text = params.optString(0, "");
                    // The same text is used as both the clip label and its content.
                    ClipData clipData = ClipData.newPlainText(text, text);
                    cm.setPrimaryClip(clipData);
                    contextCallback.success();
                } else {
                    contextCallback.error(-1, "复制失败");
                }
                break;
            case getAppID:
                contextCallback.success(activity.getPackageName());
                break;
            case getAppVersion:
                String versionName = SystemHelper.getVersionName(activity);
                if (TextUtils.isEmpty(versionName)) {
                    contextCallback.error(-1, "版本号为空");
                } else {
                    contextCallback.success(versionName);
                }
                break;
            case getDeviceScreenResolution:
                // init fills the static region, so it must run before region is read.
                RealScreenSize.init(activity);
                Point point = RealScreenSize.region;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("width", point.x);
                jsonObject.put("height", point.y);
                contextCallback.success(jsonObject);
                break;
            case setKeyboardModel:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only 1 selects resize; any other value, and the default 2, select pan.
                        int type = params.optInt(0, 2);
                        if (type == 1) {
                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        } else {
                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        }
                    }
                });
                break;
            case checkPermission:
                // The checker answers the callback itself; a later checkPermission replaces it.
                checkerPermission = PermissionChecker.execute(this, params, contextCallback);
                break;
            case isBluetoothEnable:
                // 设备不支持蓝牙时适配器为null
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Unsupported and switched-off Bluetooth both give false.
                contextCallback.success(bluetoothAdapter != null && bluetoothAdapter.isEnabled());
                break;
            case sendLocalNotification:
                JSONObject options = params.optJSONObject(0);
                if (options == null) {
                    contextCallback.error("推送信息不能为空");
                    break;
                }
                int id = options.optInt("id", 0);
                String title = options.optString("title", "");
                String content = options.optString("body", "");
                String scheme = String.format(Locale.getDefault(), "mic_scheme://%s/notify#Intent;launchFlags=0x24000000;end", activity.getPackageName());
                // The title is passed twice, once for each of the two title-like parameters.
                NotificationController.send(activity, scheme, id, title, title, content);
                contextCallback.success();
                break;
            case removeLocalNotification:
                int removeID = params.optInt(0);
                // -1 cancels all notifications; a missing argument gives 0, which cancels only id
                // 0.
                if (removeID == -1) {
                    NotificationController.cancel(activity);
                } else {
                    NotificationController.cancel(activity, removeID);
                }
                contextCallback.success();
                break;
            case savePicToAlbum:
                String imageSrc = params.optString(0);
                if (TextUtils.isEmpty(imageSrc)) {
                    contextCallback.error("path must not be empty");
                } else {
                    // The copy runs on the io scheduler, and the result comes back on the main
                    // thread. bindToLifecycle ends the stream with the plugin.
                    MediaHelper.savePhotoToAlbum(imageSrc).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(this.<File>bindToLifecycle())
                            .subscribe(new LoadObserver<File>(contextCallback) {
                                @Override
                                public void onNext(final File file) {
                                    // The media scanner is told about the new file so it shows up
                                    // in the gallery before success is sent.
                                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                    contextCallback.success();
                                }
                            });
                }
                break;
            case saveVideoToPhotosAlbum:
                String videoSrc = params.optString(0);
                if (TextUtils.isEmpty(videoSrc)) {
                    contextCallback.error("path must not be empty");
                } else {
                    MediaHelper.saveVideoToAlbum(videoSrc).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(this.<File>bindToLifecycle())
                            .subscribe(new LoadObserver<File>(contextCallback) {
                                @Override
                                public void onNext(final File file) {
                                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                    contextCallback.success();
                                }
                            });
                }
                break;
            case setStatusBarText:
                JSONObject paramsObject = params.getJSONObject(0);
                if (paramsObject == null) paramsObject = new JSONObject();
                TopWidget.Params topbarParams = GsonInit.fromJson(paramsObject.toString(), TopWidget.Params.class);
                // A null parse result or missing text is rejected, and nothing is posted.
                if (topbarParams != null && !TextUtils.isEmpty(topbarParams.text)) {
                    // show is forced true so any subscriber displays the text whatever the page
                    // sent.
                    topbarParams.show = true;
                    EventBus.getDefault().post(topbarParams);
                    contextCallback.success();
                } else {
                    contextCallback.error("text不能为空");
                }
                break;
            case clearStatusBarText:
                // A fresh Params with only show=false is posted to hide the text; no other field
                // is set.
                TopWidget.Params clearParams = new TopWidget.Params();
                clearParams.show = false;
                EventBus.getDefault().post(clearParams);
                contextCallback.success();
                break;
        }

        return true;
    }

    /**
     * Returns the resolved file only when it exists and is a regular file. In every other case it
     * has already sent error -1 and returns null.
     */
    private File path2File(String path, CallbackContextWrapper contextCallback) {
        File file = null;
        if (TextUtils.isEmpty(path)) {
            contextCallback.error(-1, "path不能为空");
        } else {
            file = new File(FileManager.getAbsolutePath(path));
            if (!file.exists()) {
                contextCallback.error(-1, "文件不存在");
                file = null;
            } else if (!file.isFile()) {
                contextCallback.error(-1, "非文件路径");
                file = null;
            }
        }
        return file;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Base handling runs first. The stored checker then receives every result, whatever the
        // request code.
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        if (checkerPermission != null) {
            checkerPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void granted(int requestCode) {
        switch (requestCode) {
            case MUtils.READ_CALL_LOG:
                if (callLogReader != null) {
                    // The read runs on the io scheduler. This LoadObserver has no callback, so an
                    // exception from execute only hides the dialog.
                    Observable.create(new ObservableOnSubscribe<Object>() {
                        @Override
                        public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                            callLogReader.execute();
                            emitter.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(this.bindToLifecycle())
                            .subscribe(new LoadObserver());
                }
                break;
            // Matches the code used by monitorScreenshot; monitoring only starts once storage
            // access is granted.
            case 10508:
                if (screenshotMonitor != null) {
                    screenshotMonitor.start();
                }
                break;
        }
    }

    @Override
    protected void refusal(int requestCode, String[] permissions) {
        switch (requestCode) {
            case MUtils.READ_CALL_LOG:
                if (callLogReader != null) callLogReader.getCallback().error(-2, "用户拒绝授权");
                break;
        }
    }

    @Override
    public void cancel(int requestCode) {
        switch (requestCode) {
            case MUtils.READ_CALL_LOG:
                if (callLogReader != null) callLogReader.getCallback().error(-2, "用户取消授权");
                break;
        }
    }

    /**
     * Shows a loading dialog for the length of a stream and hides it on completion or error.
     * Errors go to the callback when one was given.
     */
    private class LoadObserver<T> implements Observer<T> {
        private CallbackContextWrapper callback;

        /**
         * Used where results go out by another route, so errors only hide the dialog.
         */
        LoadObserver() {
            super();
        }

        LoadObserver(CallbackContextWrapper callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // onSubscribe runs on the subscribing thread rather than the observeOn thread, so
            // showing the dialog is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadDialog();
                }
            });
        }

        /**
         * Does nothing by default; the media saves override it to send success.
         */
        @Override
        public void onNext(T t) {
        }

        @Override
        public void onError(Throwable e) {
            // Runs on the main thread because of observeOn, so the dialog is hidden directly
            // before the error -1 is sent.
            hideLoadDialog();
            if (callback != null) callback.error(-1, e.getMessage());
        }

        @Override
        public void onComplete() {
            hideLoadDialog();
        }
    }
}
