/*
 * Exposes a Cordova plugin whose actions, reached through onExecute, cover AES file encryption,
 * RSA and HMAC-SHA256 string work, directory listing, Base64 image conversion and rotation,
 * storage and device facts, a step counter, ping, battery level and an HTTP location lookup. Each
 * action reads positional values from the JSON argument array and answers once through the
 * callback context, with success or with an error code of -1. The battery action is the exception:
 * it keeps its callback open. Actions the base class does not handle fall through to a second
 * UtilsPlugin instance created in initialize. The battery receiver is the only state kept between
 * calls, and it is released in onDestroy.
 */
package com.zalrevio.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;

import com.zalrevio.core.BaseCordovaPlugin;
import com.zalrevio.L;
import com.zalrevio.core.annotation.Action;
import com.zalrevio.core.exception.MArgumentException;
import com.zalrevio.core.http.OkHttpUtil;
import com.zalrevio.core.util.FileUtils;
import com.zalrevio.mobilecheckroom.util.MBitmapUtils;
import com.zalrevio.core.util.ResourceUtils;
import com.zalrevio.plugin.mutils.DeviceInfoUtils;
import com.zalrevio.plugin.mutils.StepClient;
import com.zalrevio.plugin.security.AESUtils;
import com.zalrevio.plugin.security.Base64Utils;
import com.zalrevio.plugin.security.RSAUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utils Api class
 */
public class MUtils extends BaseCordovaPlugin {
    static final int READ_CALL_LOG = 10500;
    /**
     * Shared by encryptFile and decryptFile, so a file encrypted here can only be decrypted
     * through this same constant.
     */
    private static final String key = "REPLACE_WITH_FILE_ENCRYPTION_KEY";    // 加密文件密钥
    /**
     * Secondary handler for actions the base dispatcher does not recognise; it stays null until
     * initialize runs, which is why onExecute checks it before delegating.
     */
    private UtilsPlugin utilsPlugin;




    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Created with this plugin's name and the same Cordova objects and preferences, so it can
        // answer actions as if it were this plugin.
        utilsPlugin = new UtilsPlugin();
        utilsPlugin.privateInitialize("MUtils", cordova, webView, preferences);
    }

    @Override
    public boolean onExecute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException, MArgumentException {
        boolean result = super.onExecute(action, args, callbackContext);
        if (utilsPlugin != null){
            // Because of the short-circuit, utilsPlugin is consulted only when the base class did
            // not handle the action, so an action is never run twice.
            result = result || utilsPlugin.execute(action, args, callbackContext);
        }
        return result;
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param b 字节数组
     * @return 16进制字符串
     */
    public static String byte2hex(byte[] b) {
        StringBuilder hs = new StringBuilder();
        for (int n = 0; b != null && n < b.length; n++) {
            // Masking with 0xFF turns the signed byte into 0..255. For example, byte -1 gives "ff"
            // and byte 10 gives "a", which is padded to "0a"; the upper-cased result is "FF0A". A
            // null array yields an empty string.
            String stmp = Integer.toHexString(b[n] & 0xFF);
            if (stmp.length() == 1) hs.append('0');
            hs.append(stmp);
        }
        return hs.toString().toUpperCase();
    }

    /**
     * 文件加密
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    @Action(value = "encryptFile")
    public void encryptFile(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String srcFile = args.getString(0);
        String destFile = args.getString(1);
        // The source is checked first, so a missing source reports that the file does not exist
        // even when the destination is also empty.
        if (!TextUtils.isEmpty(srcFile) && FileUtils.isExistFile(srcFile)) {
            if (TextUtils.isEmpty(destFile)) {
                error(callbackContext, -1, "文件加密后路径不能为空");
            } else {
                try {
                    // Any failure inside AESUtils, including I/O on either path, is turned into an
                    // error whose message carries the exception text.
                    AESUtils.encrypt(srcFile, destFile, key);
                    success(callbackContext);
                } catch (Exception e) {
                    error(callbackContext, -1, "加密失败:" + e.getMessage());
                }
            }
        } else {
            error(callbackContext, -1, "文件不存在");
        }
    }

    /**
     * 文件解密
     *
     * @param args
     * @param callbackContext
     * @throws JSONException
     */
    @Action(value = "decryptFile")
    public void decryptFile(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        String srcFile = args.getString(0);
        String destFile = args.getString(1);
        // Uses the same check order and error handling as encryptFile, mirrored for decryption
        // with the same key.
        if (!TextUtils.isEmpty(srcFile) && FileUtils.isExistFile(srcFile)) {
            if (TextUtils.isEmpty(destFile)) {
                error(callbackContext, -1, "文件解密后路径不能为空");
            } else {
                try {
                    AESUtils.decrypt(srcFile, destFile, key);
                    success(callbackContext);
                } catch (Exception e) {
                    error(callbackContext, -1, "解密失败:" + e.getMessage());
                }
            }

        } else {
            error(callbackContext, -1, "文件不存在");
        }
    }

    @Action(value = "encryptStringWithRSA")
    public void encryptStringWithRSA(JSONArray args, final CallbackContext callbackContext) throws Exception {
        String pubkey = args.getString(0);
        String content = args.getString(1);
        // The public key string passes through RSAUtils.convert before loading, whereas
        // decryptStringWithRSA loads its private key string as given.
        PublicKey publicKey = RSAUtils.loadPublicKey(RSAUtils.convert(pubkey));
        // content.getBytes() uses the platform default charset, and the ciphertext is returned as
        // Base64 text.
        byte[] bytes = RSAUtils.encryptData(content.getBytes(), publicKey);
        String afterencrypt = Base64Utils.encode(bytes);
        success(callbackContext, afterencrypt);
    }

    @Action(value = "decryptStringWithRSA")
    public void decryptStringWithRSA(JSONArray args, final CallbackContext callbackContext) throws Exception {
        String prikey = args.getString(0);
        String content = args.getString(1);
        PrivateKey privatekey = RSAUtils.loadPrivateKey(prikey);
        // Input is expected as Base64 ciphertext, the form encryptStringWithRSA produces; the
        // decrypted bytes are turned back into text with the default charset.
        byte[] decode = Base64Utils.decode(content);
        byte[] bytes = RSAUtils.decryptData(decode, privatekey);
        String decryptStr = new String(bytes);
        success(callbackContext, decryptStr);
    }

    @Action(value = "digestStringWithHMACSha256")
    public void digestStringWithHMACSha256(JSONArray args, final CallbackContext callbackContext) throws Exception {
        String secrect = args.getString(0);
        String content = args.getString(1);
        // Both the secret and the content are encoded with the default charset; the 32-byte MAC
        // becomes a 64-character upper-case hex string via byte2hex.
        SecretKeySpec signingKey = new SecretKeySpec(secrect.getBytes(), "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(signingKey);
        String hex = byte2hex(mac.doFinal(content.getBytes()));
        success(callbackContext, hex);
    }

    /**
     * 获取指定文件夹文件列表
     *
     * @param args
     * @param callbackContext
     */
    @Action(value = "getFileList")
    public void getFileList(JSONArray args, final CallbackContext callbackContext) throws Exception {
        String path = args.getString(0);
        if (TextUtils.isEmpty(path)) {
            error(callbackContext, "path is not null");
        } else {
            // FileUtils.getAbsolutePath resolves the input before the existence and directory
            // checks run.
            File file = new File(FileUtils.getAbsolutePath(path));
            if (file.exists()) {
                if (file.isDirectory()) {
                    // listFiles can return null on an I/O error; that case and an empty folder
                    // both succeed with an empty array.
                    File[] files = file.listFiles();
                    JSONArray result = new JSONArray();
                    if (files != null && files.length > 0) {
                        for (File subFile : files) {
                            result.put(fileFormaterForJson(subFile));
                        }
                    }
                    success(callbackContext, result);
                } else {
                    error(callbackContext, -1, "the path is file, not folder.");
                }
            } else {
                error(callbackContext, -1, "the path is not exist.");
            }
        }
    }

    @Action("imageWithBase64String")
    public void imageWithBase64String(JSONArray args, CallbackContext callbackContext) throws Exception {
        String base64 = args.getString(0);
        if (TextUtils.isEmpty(base64)) {
            error(callbackContext, -1, "base64不能为空");
        } else {
            String path = FileUtils.getAbsolutePath(args.getString(1));
            if (!this.checkPath(path)) {
                error(callbackContext, -1, "保存路径不合法");
            } else {
                try {
                    // Parent directories are created before writing, so a new nested destination
                    // works; decode errors and write errors share one error message.
                    FileUtils.mkdirFiles(path);
                    byte[] buffer = Base64.decode(base64, Base64.DEFAULT);
                    FileOutputStream out = new FileOutputStream(path);
                    out.write(buffer);
                    out.close();
                    success(callbackContext);
                } catch (Exception e) {
                    error(callbackContext, -1, "base64写入失败,请检查base64内容或path是否合法");
                }
            }
        }
    }


    @Action("imageToBase64String")
    public void imageToBase64String(JSONArray args, CallbackContext callbackContext) throws Exception {
        String path = args.getString(0);
        if (!TextUtils.isEmpty(path) && FileUtils.isExistFile(path)) {
            // The image is decoded and re-encoded as JPEG at quality 100, so the returned Base64
            // is of the re-encoded bytes, not of the original file.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getAbsolutePath(path));
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
            byte[] bytes = bStream.toByteArray();
            String base64String = Base64.encodeToString(bytes, Base64.DEFAULT);
            // The bitmap is recycled once its bytes are copied, since only the encoded array is
            // needed afterwards.
            MBitmapUtils.recycle(bitmap);
            success(callbackContext, base64String);
        } else {
            error(callbackContext, -1, "文件路径有误或文件不存在");
        }
    }


    /**
     * 获取SDCard存储信息
     *
     * @param args            无入参
     * @param callbackContext
     * @throws Exception
     */
    @Action("getStorageSize")
    public void getStorageSize(JSONArray args, CallbackContext callbackContext) throws Exception {
        // Only mounted external storage is measured; otherwise the caller gets an error rather
        // than zero sizes.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());
            long blockSize = sf.getBlockSize();
            long freeBlocks = sf.getAvailableBlocks();
            long totalBlocks = sf.getBlockCount();
            // The block values are held in longs, so the products are computed in long arithmetic:
            // 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes, beyond the int range.
            long freeSize = freeBlocks * blockSize;
            long totalSize = totalBlocks * blockSize;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("totalSize", totalSize);
            jsonObject.put("freeSize", freeSize);
            success(callbackContext, jsonObject);
        } else {
            error(callbackContext, -1, "无sdcard");
        }
    }


    /**
     * 获取临时目录路径
     *
     * @return 临时目录绝对路径
     */
    private String getTempDirPath() {
        ApplicationInfo applicationInfo = getContext().getApplicationInfo();
        String appName = (String) getContext().getPackageManager().getApplicationLabel(applicationInfo);
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The directory sits under external storage, inside a fixed folder, then the package name,
        // then the app's visible label, and is created when missing.
        String baseDirPath = sdcardPath + File.separator + "mysoft" + File.separator +
                getContext().getPackageName() + File.separator + appName;
        File baseDir = new File(baseDirPath);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        return baseDir.getAbsolutePath();
    }


    /**
     * 保存文件至系统相册
     *
     * @param path
     */
    private void saveFileToSystemAblum(String path) throws Exception {
        if (FileUtils.isExistFile(path)) {
            File file = new File(path);
            // A media scanner broadcast for the file makes it visible to gallery apps; a missing
            // file instead raises a NullPointerException carrying the message.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            cordova.getActivity().sendBroadcast(intent);
        } else {
            throw new NullPointerException("保存源文件不存在");
        }
    }


    /**
     * 检验输入路径是否合法
     *
     * @param path 输入路径
     * @return 合法返回true,不合法返回false
     */
    private boolean checkPath(String path) {
        return !TextUtils.isEmpty(path) && !"null".equalsIgnoreCase(path)
                && (path.startsWith("file:///") || path.startsWith("/"));
    }

    private JSONObject fileFormaterForJson(File file) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("path", file.getAbsolutePath());
        object.put("name", file.getName());
        object.put("isFile", file.isFile());
        object.put("isHidden", file.isHidden());
        object.put("isDirectory", file.isDirectory());
        object.put("lastModified", file.lastModified());
        // The length is taken from FileUtils.getDirOrFileSize for every entry, whether it is a
        // file or a folder.
        object.put("length", FileUtils.getDirOrFileSize(file));
        return object;
    }


    @Action("isSupportedRealStep")
    public void supportedRealStep(JSONArray args, CallbackContext callbackContext) {
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // Support is judged only by whether a step-detector sensor exists, and the answer is a
        // boolean.
        Sensor stp = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        success(callbackContext, stp != null);
    }

    @Action("startRealStep")
    public void startRealStep(JSONArray args, CallbackContext callbackContext){
        // The options object is optional; a missing one is replaced, so absent notification keys
        // read as empty strings through optString.
        JSONObject jsonObject = args.optJSONObject(0);
        if (jsonObject == null){
            jsonObject = new JSONObject();
        }
        String notificationTitle = jsonObject.optString("notificationTitle");
        String notificationText = jsonObject.optString("notificationText");
        // Start, count and stop all go through the same StepClient singleton, so the counter state
        // lives there and outlives this call.
        StepClient.getInstance().startStep(getContext(), notificationTitle, notificationText);
        success(callbackContext);
    }

    @Action("getRealStepCount")
    public void getRealStepCount(JSONArray args, CallbackContext callbackContext){
        // Reads whatever count the singleton currently holds; nothing here checks that counting
        // was started.
        int stepCount = StepClient.getInstance().getStepCount();
        L.d(TAG, "getRealStepCount: " +stepCount);
        success(callbackContext, stepCount);
    }

    @Action("stopRealStep")
    public    void stopRealStep(JSONArray args, CallbackContext callbackContext){
        StepClient.getInstance().stopStep(getContext());
        success(callbackContext);
    }

    @Action("startPing")
    public void startPing(final JSONArray args, final CallbackContext callbackContext){
        // ping blocks until its packets finish, so the work runs on Cordova's thread pool rather
        // than on the calling thread.
        cordova.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Defaults apply when an argument is absent: a built-in host name and 4
                    // packets.
                    String host = args.optString(0, "www.baidu.com");
                    // Hosts with a scheme, a slash or a colon are refused before anything runs, so
                    // only a bare host name or IPv4 address reaches ping.
                    if (TextUtils.isEmpty(host) || host.startsWith("http") || host.contains("/") || host.contains(":")){
                        error(callbackContext,"ping失败,请检查主机地址");
                        return;
                    }
                    int num = args.optInt(1, 4);
                    // 以参数数组执行，主机地址不会被拆分成额外的命令参数
                    String[] cmd = {"ping", "-c", String.valueOf(num), host};
                    // Passing an array keeps the host as one argument of ping rather than text for
                    // a shell.
                    Process p = Runtime.getRuntime().exec(cmd);
                    BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String str;
                    // Output is read line by line until the summary line appears; if the stream
                    // ends without it, control falls through to the final error.
                    while ((str = buf.readLine()) != null) {
                        L.d(TAG, str);
                        if (str.contains("packet loss")) {
                            // Takes the text after "received, " (8 letters plus a comma and a
                            // space, hence +10) up to and including "%". For "4 packets
                            // transmitted, 4 received, 0% packet loss" the answer is "0%".
                            int i = str.indexOf("received");
                            int j = str.indexOf("%");
                            success(callbackContext, str.substring(i + 10, j + 1));
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error(callbackContext, -1, "ping 失败:" + e.getMessage());
                    return;
                }
                // Reached only when the output held no packet-loss line, for example an unknown
                // host for which ping prints no summary.
                error(callbackContext, -1, "ping失败,请检查主机地址");
            }
        });
    }


    @Action("roateImg")
    public void roateImg(final JSONArray args, final CallbackContext callbackContext){
        try{
            // The arguments are the source path at index 0, the destination at index 1, and an
            // optional angle in degrees at index 2, which defaults to 90.
            String sourcePath = FileUtils.getAbsolutePath(args.getString(0));

            if (FileUtils.isExistFile(sourcePath)){
                Bitmap bitmap = BitmapFactory.decodeFile(sourcePath);
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(args.optInt(2,90));   //90
                    // createBitmap with the rotation matrix sizes the result to fit the rotated
                    // image, with filtering on; at 90 degrees a 400x300 image becomes 300x400.
                    Bitmap roateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // The destination's parent directories are created first, and the rotated
                    // image is written at quality 85.
                    boolean saved = MBitmapUtils.bitmapSaveToFile(roateBitmap, FileUtils.mkdirFiles(FileUtils.getAbsolutePath(args.getString(1))).getAbsolutePath(), 85);
                    // Both bitmaps are recycled before the result is reported, whether or not
                    // saving succeeded.
                    MBitmapUtils.recycle(bitmap);
                    MBitmapUtils.recycle(roateBitmap);
                    if (saved) {
                        success(callbackContext);
                    } else {
                        error(callbackContext, getErrJson("旋转图片保存失败"));
                    }
                } else {
                    error(callbackContext, getErrJson("旋转图片无法解析"));
                }
            }else{
                error(callbackContext, getErrJson("旋转图片文件不存在"));
            }
        }catch (Exception e){
            e.printStackTrace();
            error(callbackContext, getErrJson("旋转操作失败:" + e.getMessage()));
        }
    }
    
    /**
     * At most one battery receiver is registered at a time; each getBatteryLevel call replaces it,
     * and onDestroy releases it.
     */
    private BroadcastReceiver batteryLevelRcvr;


    @Action("getBatteryLevel")
    public void getBatteryLevel(final JSONArray args, final CallbackContext callbackContext){
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Unregistering the previous receiver first keeps a repeated call from leaving two
        // receivers posting to two callbacks.
        if (batteryLevelRcvr != null) {
            cordova.getActivity().unregisterReceiver(batteryLevelRcvr);
        }
        batteryLevelRcvr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The raw level extra is sent unchanged, without dividing by the scale extra; it
                // is -1 when the extra is missing.
                int rawlevel = intent.getIntExtra("level", -1);
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, rawlevel);
                // Keeping the callback lets every later battery change reach the same JavaScript
                // callback, not only the first.
                pluginResult.setKeepCallback(true);
                callbackResult(callbackContext, pluginResult);
            }
        };
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level right away
        // and then each later change.
        cordova.getActivity().registerReceiver(batteryLevelRcvr, batteryLevelFilter); //注册
    }

    @Override
    public void onDestroy() {
        // Releasing the receiver here stops updates after the plugin is destroyed and keeps the
        // activity from holding a stale receiver.
        if (batteryLevelRcvr != null) {
            cordova.getActivity().unregisterReceiver(batteryLevelRcvr);
            batteryLevelRcvr = null;
        }
        super.onDestroy();
    }
    
    private void buildNotify(int notifyId, String title, String content) throws PackageManager.NameNotFoundException {
        Context context = getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // The icon is first looked up as a drawable named icon, with a fallback to a mipmap of the
        // same name when that lookup yields 0.
        int icon = ResourceUtils.drawable("icon");
        if (icon == 0){
            icon = context.getResources().getIdentifier("icon", "mipmap", context.getPackageName());
        }
        mBuilder.setSmallIcon(icon);//必填
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setWhen(System.currentTimeMillis());//通知产生的时间
        mBuilder.setAutoCancel(true);//设置点击通知之后通知自动消失
        mBuilder.setGroup(notifyId+"");//按通知id分组
        mBuilder.setDefaults(Notification.DEFAULT_ALL); //设置通知的声音、震动及呼吸灯,需要VIBRATE权限
        Intent clickIntent = new Intent("click.notify.action." + context.getPackageName());
        // notifyId serves as the notification id, the group key and the request code, so each id
        // gets its own PendingIntent and reusing an id updates it in place; a tap broadcasts a
        // package-specific click action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        nm.notify(notifyId, mBuilder.build());
    }
    
    @Action("getLocation")
    public void getLocation(final JSONArray args, final CallbackContext callbackContext){
        // The lookup URL comes from the LocationLookupUrl preference, with a built-in default; the
        // request runs asynchronously, and both callbacks answer on OkHttp's thread.
        OkHttpUtil.getAsync(preferences.getString("LocationLookupUrl", "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json"), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callbackContext,  getErrJson(-1, "获取位置失败:" + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()){
                        // A successful body must parse as a JSON object; otherwise the catch below
                        // reports the parse message.
                        String resutl = response.body().string();
                        JSONObject jsonObject = new JSONObject(resutl);
                        success(callbackContext, jsonObject);
                    } else {
                        // The unsuccessful response is closed before its HTTP status code is
                        // reported.
                        response.close();
                        error(callbackContext,  getErrJson(-1, "获取位置失败:" + response.code()));
                    }
                }catch (Exception e){
                    error(callbackContext,  getErrJson(-1, "获取位置失败:" + e.getMessage()));
                }
            }
        });
    }

    @Action("getDeviceInfo")
    public void getDeviceInfo(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        DeviceInfoUtils.DeviceInfo deviceInfo = new DeviceInfoUtils.DeviceInfo();
        // The array returned by getSDcardInfo holds the total size at index 0 and the available
        // size at index 1.
        long[] sdcardInfo = DeviceInfoUtils.getSDcardInfo();
        deviceInfo.memorySize = DeviceInfoUtils.getMemoryClass(getContext());
        deviceInfo.availableMemorySize = DeviceInfoUtils.getMemoryInfo(getContext()).availMem;
        deviceInfo.totalStorageSize = sdcardInfo[0];
        deviceInfo.availableStorageSize = sdcardInfo[1];
        // Strictly above Lollipop, the full supported-ABI list is joined with commas, for example
        // "arm64-v8a,armeabi-v7a"; Lollipop and older report CPU_ABI and CPU_ABI2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            StringBuilder builder = new StringBuilder();
            for (String abi : Build.SUPPORTED_ABIS) {
                builder.append(abi).append(",");
            }
            if (builder.length() > 0){
                // Drops the trailing comma; an empty ABI list leaves an empty string.
                builder.deleteCharAt(builder.length()-1);
            }
            deviceInfo.cpuType = builder.toString();
        }else{
            deviceInfo.cpuType = Build.CPU_ABI + "," + Build.CPU_ABI2;
        }
        deviceInfo.isRoot = DeviceInfoUtils.isRoot();
        // The result is sent before the log lines, so logging cannot delay the answer.
        success(callbackContext, deviceInfo.toJson());
        L.i(TAG, "getDeviceInfo: deviceInfo=" + deviceInfo);
        L.i(TAG, "getDeviceInfo: deviceInfo=" + Formatter.formatFileSize(getContext(), deviceInfo.availableMemorySize));
        L.i(TAG, "getDeviceInfo: deviceInfo=" + Formatter.formatFileSize(getContext(), deviceInfo.availableStorageSize));
        L.i(TAG, "getDeviceInfo: deviceInfo=" + Formatter.formatFileSize(getContext(), deviceInfo.totalStorageSize));
    }
}
