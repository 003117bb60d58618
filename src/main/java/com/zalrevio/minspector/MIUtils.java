/*
 * Cordova plugin that maps action names to Action values and dispatches them. It covers avatar
 * download and change, app version, database file names, data reset, image deletion and lookup,
 * debug upload, and per-user problem-filter caching. execute stores the callback and activity in
 * fields before dispatching, and most helpers reply through mCallbackContext rather than a
 * parameter. Changing the avatar is a chain: changeAvatar shows a popup, onClick starts the camera
 * or the picker, and onActivityResult crops camera shots and then uploads. The camera file path is
 * carried between those steps in the "photoUrl" preference.
 */
package com.zalrevio.minspector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalrevio.L;
import com.zalrevio.exception.NoSdcardException;
import com.zalrevio.mobilecheckroom.R;
import com.zalrevio.mobilecheckroom.GuideActivity;
import com.zalrevio.mobilecheckroom.db.DbTools;
import com.zalrevio.mobilecheckroom.http.NetWorkUtil;
import com.zalrevio.mobilecheckroom.http.OkHttpUtil;
import com.zalrevio.mobilecheckroom.logical.DiagramOperateCache;
import com.zalrevio.mobilecheckroom.plugins.OssUploadPlugin;
import com.zalrevio.mobilecheckroom.util.FileUtils;
import com.zalrevio.mobilecheckroom.util.GetApkInfoUtil;
import com.zalrevio.mobilecheckroom.util.SpfUtil;
import com.zalrevio.util.MProgressDialog;
import com.zalrevio.util.StorageUtils;
import com.zalrevio.util.UpLoadUserPhotoUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIUtils extends CordovaPlugin implements View.OnClickListener {

    private static final String TAG = "MIUtils";
    /**
     * Replaced by every execute call, so asynchronous replies that read this field go to whichever
     * callback was stored last.
     */
    private CallbackContext mCallbackContext;
    private Activity activity;
    /**
     * Both paths are set from changeAvatar's arguments and handed to UpLoadUserPhotoUtils on every
     * upload started in onActivityResult.
     */
    private String infoSavePath;
    private String uploadPath;
    private PopupWindow pwMenu = null;
    private View view;
    private Button select_camera;
    private Button select_photo;
    private Button cancel;

    /**
     * Request codes are told apart in onActivityResult; the crop request is started from the
     * camera result, not by the user.
     */
    private static final int REQUEST_CODE_ALBUM = 1;
    private static final int REQUEST_CODE_CAMERA = 2;

    private static final int REQUEST_CODE_CROP = 3;
    private MProgressDialog mProgressDialog;

    private static final int SHOW_DIALOG = 34;
    private static final int CANCEL_DIALOG = 35;

    /**
     * Bound to the main looper so the progress dialog can be shown and dismissed from the worker
     * thread that runs uploadDebugData.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case  SHOW_DIALOG:
                    showDialog();
                    break;
                case  CANCEL_DIALOG:
                    cancelDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Arguments are read by position, and a missing or wrongly typed argument throws
     * JSONException, which execute turns into an error callback.
     */
    private void executeAction(Action action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        L.d(TAG,"action:"+action);
        switch (action) {
            case getAvatar:{
                getAvatar(args);
            }break;
            case openUrlInBrowser:{
                openUrlInBrowser(args);
            }break;
            case getAppVersion:{
                getAppVersion(args);
            }break;
            case getImagesLibPath:{
                getImagesLibPath(args);
            }break;
            case changeAvatar:{
                changeAvatar(args);
            }break;
            case getDBFileNames:{
                getDBFileNames(args);
            }break;
            case resetData:{
                resetData(args);
            }break;
            case deleteImages:{
                deleteImages(args);
            }break;
            case getImagePath:{
            	getImagePath(args);
            }break;
            case uploadDebugData:{
                // The upload runs off the UI thread, with dialog messages queued to the main
                // handler before and after the call, so the dialog closes once uploadDebugData
                // returns.
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(SHOW_DIALOG);
                        OssUploadPlugin.uploadDebugData(cordova.getActivity().getApplicationContext(),args,callbackContext);
                        mHandler.sendEmptyMessage(CANCEL_DIALOG);
                    }
                });
            }break;
            case getCachedProblemFilters:{
                String batchRoomId = args.getString(0);
                JSONObject optionObj = args.getJSONObject(1);
                // The key has the form tenantCode_userCode_batchRoomId, so filters are cached per
                // user and per batch room.
                String key = getKey(batchRoomId,optionObj);
                String value = DiagramOperateCache.getCacheByKey(cordova.getActivity().getApplicationContext(), key);
                L.d(TAG, "key:"+key+", value:"+value);
                // A stored value is parsed back into a JSON object; when nothing is stored, the
                // reply is an empty-string success rather than an error.
                if (!TextUtils.isEmpty(value)) {
                    JSONObject obj = new JSONObject(value);
                    callbackContext.success(obj);
                }else {
                    callbackContext.success("");
                }

            }break;
            case updateCachedProblemFilters:{
                String batchRoomId = args.getString(0);
                JSONObject value = args.getJSONObject(1);
                JSONObject optionObj = args.getJSONObject(2);
                String key = getKey(batchRoomId,optionObj);
                L.d(TAG, "key:"+key+", value:"+value);
                // Stored as the object's JSON text, overwriting any earlier value under the same
                // key.
                DiagramOperateCache.putCacheString(cordova.getActivity().getApplicationContext(), key, value.toString());
                callbackContext.success();
            }break;
            case deleteCachedProblemFilters:{
                // The call takes no key, so it is not limited to one user or batch room.
                DiagramOperateCache.deleteAll(cordova.getActivity().getApplicationContext());
                callbackContext.success();
            }
            break;
            case openWelcomeView:
            	openWelcomeView();
            	break;
            case imageExist:
            {
            	String path = args.getString(0);
            	// Replies with the integer 1 when the file exists, and 0 when it is missing or the
            	// path is empty.
            	if(!TextUtils.isEmpty(path)){
            		File f = new File(path);
            		if(f.exists()){
            			callbackContext.success(1);
            		}else{
            			callbackContext.success(0);
            		}
            	}else{
            		callbackContext.success(0);
            	}
            	break;
            }
            // Enum values without a case here, such as hasBadge, fall through and send no reply.
            default:
                break;
        }
    }

    /**
     * Constant names must match the JavaScript action strings exactly, because execute resolves
     * them with valueOf.
     */
    private enum Action {
        getAvatar,
        openUrlInBrowser,
        getAppVersion,
        getImagesLibPath,
        hasBadge,
        changeAvatar,
        getDBFileNames,
        resetData,
        deleteImages,
        getImagePath,
        uploadDebugData,
        getCachedProblemFilters,
        updateCachedProblemFilters,
        deleteCachedProblemFilters,
        openWelcomeView,
        imageExist
    }

    /**
     * Any open popup is dismissed and a fresh one is inflated on every call, so changeAvatar looks
     * up the buttons in the new view afterwards.
     */
    private void showMenu(){
		if (pwMenu != null && pwMenu.isShowing()) {
			pwMenu.dismiss();
		}
		pwMenu = null;
		if (pwMenu == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.head_popupwindos, null);
			// An alpha of 190 out of 255 makes the background partly transparent.
			view.getBackground().setAlpha(190);// 设置半透明
			// 创建一个PopuWidow对象
			pwMenu = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		pwMenu.setFocusable(true);
		pwMenu.setOutsideTouchable(true);
		// A background drawable is set so that touches outside can dismiss the focusable popup.
		pwMenu.setBackgroundDrawable(new BitmapDrawable());

		// Both offsets convert 0 dp, so they are 0 pixels on any screen density.
		int yp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                activity.getResources().getDisplayMetrics());
        int XP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
                activity.getResources().getDisplayMetrics());

		pwMenu.showAsDropDown(view, XP, yp);
	}


    @Override
    public boolean execute(String actionAsString, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        activity = cordova.getActivity();
        Action action;
        try {
            // valueOf throws for unknown names; returning false lets Cordova report the action as
            // invalid.
            action = Action.valueOf(actionAsString);
        } catch (IllegalArgumentException e) {
            L.e(TAG, "invalid action" + actionAsString);
            return false;
        }

        try {

            executeAction(action, args, callbackContext);

        } catch (JSONException e) {

            L.e(TAG, "unexpected error", e);
            callbackContext.error("JSONException:" + e.toString());
        }

        // Returns true even after a JSONException, since the error has already been sent through
        // the callback.
        return true;
    }

    /**
     * A new dialog is created on each show, and cancelDialog dismisses only the latest instance.
     */
    private void showDialog() {
        mProgressDialog = new MProgressDialog(cordova.getActivity());
        mProgressDialog.setMessage("数据上传中…");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    private void cancelDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Starts GuideActivity with an empty "appVersion" and type "web"; no callback reply is sent.
     */
    private void openWelcomeView() {
    	Intent intent = new Intent(cordova.getActivity(), GuideActivity.class);
    	intent.putExtra("appVersion", "");
		intent.putExtra("type", "web");
		cordova.getActivity().startActivity(intent);
    }

    /**
     * Example: tenantCode "t1", userCode "u1" and batchRoomId "b9" give "t1_u1_b9". A missing
     * tenantCode or userCode throws JSONException.
     */
    public static String getKey(String batchRoomId, JSONObject optionObj) throws JSONException{
        String tenantCode = optionObj.getString("tenantCode");
        String userCode = optionObj.getString("userCode");
        String key = new StringBuilder(tenantCode).append("_").append(userCode).append("_")
                .append(batchRoomId).toString();
        return key;
    }

    public void startCamera(){
        Intent intent;
        try {
            // The target file is named by the current time in milliseconds. Its path is saved
            // under "photoUrl" before launch, because the crop and upload steps read it back from
            // there.
            String saveDir = StorageUtils.getImagesDirOnlyRead(cordova.getActivity().getApplicationContext());
            File file = new File(saveDir, System.currentTimeMillis() + ".jpg");
            SpfUtil.setValue(cordova.getActivity(), "photoUrl", file.getPath());

            intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));
            cordova.startActivityForResult(this, intent, REQUEST_CODE_CAMERA);
        } catch (NoSdcardException e) {
            L.e(TAG,"",e);
            e.toast();
        }
    }

    public void startPhotoAlbum(){
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        cordova.startActivityForResult(this, intent, REQUEST_CODE_ALBUM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.i(TAG,"requestCode:"+requestCode+", resultCode:"+resultCode+", data:"+data);
        // For an album pick, the content URI is resolved to a file path through the MediaStore
        // DATA column. If no row comes back, a file: URI's own path is used, and any other scheme
        // uploads nothing.
        if (requestCode == REQUEST_CODE_ALBUM && data != null && resultCode == Activity.RESULT_OK) {

            Uri selectedImage = data.getData();
            L.d(TAG, "selectedImage uri:" + selectedImage);
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = cordova.getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                UpLoadUserPhotoUtils upLoad = new UpLoadUserPhotoUtils(uploadPath, infoSavePath, picturePath,
                        mCallbackContext, activity);
                upLoad.upLoadHead();
            } else {
                String scheme = selectedImage.getScheme();
                if(scheme.equalsIgnoreCase("file")){
                    String path = selectedImage.getPath();
                    UpLoadUserPhotoUtils upLoad = new UpLoadUserPhotoUtils(uploadPath, infoSavePath, path,
                            mCallbackContext, activity);
                    upLoad.upLoadHead();
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // If the camera returns any result other than RESULT_OK, nothing is sent to the
            // callback.
            if (resultCode == Activity.RESULT_OK) {
                // The photo path comes from the preference written in startCamera, not from data.
                String imagePath = (String) SpfUtil.getValue(cordova.getActivity(), "photoUrl", "");
                L.w(TAG,"Camera imagePath:"+imagePath);
                try {
                    Uri uri = Uri.fromFile(new File(imagePath));
                    // Crops in place with a 1:1 aspect and a 500x500 output, written back over the
                    // same file URI, so the crop result step reads the same "photoUrl" path.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);// 裁剪框比例
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 500);// 输出图片大小
                    intent.putExtra("outputY", 500);
                    intent.putExtra("noFaceDetection", true); // 去除人脸检测
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    cordova.startActivityForResult(this, intent, REQUEST_CODE_CROP);
                }catch (Exception e){
                    mCallbackContext.error(e.toString());
                }
            }
        }else if (requestCode == REQUEST_CODE_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // Uploads the cropped file, found again through the same "photoUrl" preference
                // value.
                String path = (String) SpfUtil.getValue(cordova.getActivity(), "photoUrl", "");
                L.w(TAG,"Camera imagePath:"+path);
                UpLoadUserPhotoUtils upLoad = new UpLoadUserPhotoUtils(uploadPath, infoSavePath, path,
                        mCallbackContext, activity);
                upLoad.upLoadHead();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The buttons come from the popup built in showMenu. Every branch dismisses it, and the
        // camera and album choices continue in onActivityResult.
        switch(v.getId())
        {
            case R.id.head_btn_camera:
                pwMenu.dismiss();
                startCamera();
                break;
            case R.id.head_btn_photo:
                startPhotoAlbum();
                pwMenu.dismiss();
                break;
            case R.id.head_btn_cancel:
                pwMenu.dismiss();
                break;
        }
    }

    /**
     * Arguments are an image URL and a JSON string holding tenantCode and userCode. The URL serves
     * as the preference key for the local copy's path.
     */
    private void getAvatar(JSONArray args) throws JSONException{
        final String url = args.getString(0);
        // Captured in a final local so that the asynchronous download replies to this call even if
        // a later execute replaces mCallbackContext.
        final CallbackContext callbackContext = mCallbackContext;
        String option = args.getString(1);
        JSONObject jsonObject = new JSONObject(option);
        final String tenantCode = jsonObject.getString("tenantCode");
        final String userCode = jsonObject.getString("userCode");
        L.d(TAG, "getAvatar url:"+url);
        String path = (String) SpfUtil.getValue(cordova.getActivity(), url, "");
        if(NetWorkUtil.isNetworkAvailable(cordova.getActivity())) {
            // download again when nothing is cached or the cached file is gone
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                try {
                    String dir = StorageUtils.getImagesDirOnlyRead(cordova.getActivity().getApplicationContext());
                    // The file name is tenantCode_userCode plus the URL's last four characters.
                    // For example, "t1", "u1" and a URL ending in "a.png" give "t1_u1.png".
                    final File file = new File(dir, new StringBuilder(tenantCode)
                            .append("_").append(userCode).append(url.substring(url.length() - 4)).toString());
                    cordova.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // On success the file is written, its path is stored under the URL
                            // key, and that path is returned; a network failure returns the
                            // exception message as an error.
                            OkHttpUtil.getAsync(url, new com.squareup.okhttp.Callback() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    callbackContext.error(e.getMessage());
                                }

                                @Override
                                public void onResponse(Response response) throws IOException {
                                    String localPath = file.getAbsolutePath();
                                    OkHttpUtil.handleDownloadFile(localPath, response);
                                    SpfUtil.setValue(cordova.getActivity(), url, localPath);
                                    callbackContext.success(localPath);
                                }
                            });
                        }
                    });
                } catch (NoSdcardException e) {
                    // Without external storage, the avatar resolves to an empty string instead of
                    // an error.
                    mCallbackContext.success("");
                }
            } else {
                mCallbackContext.success(path);
            }
        }else {
           if(TextUtils.isEmpty(path)){
               mCallbackContext.success("");
           }else {
               mCallbackContext.success(path);
           }
        }
    }

    /**
     * Opens the URL with ACTION_VIEW in whichever app handles it; no callback reply is sent.
     */
    private void openUrlInBrowser(JSONArray args) throws JSONException{
        String url = args.getString(0);
        Intent intent= new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        cordova.getActivity().startActivity(intent);
    }

    private void getAppVersion(JSONArray args)  {
        String versionCode = GetApkInfoUtil.getAppVersion(cordova.getActivity());
        if(!TextUtils.isEmpty(versionCode)){
            mCallbackContext.success(versionCode);
        }else {
            // An empty version string is reported as an error with an empty message.
            mCallbackContext.error("");
        }

    }

    private void getImagesLibPath(JSONArray args) {
        mCallbackContext.success("file://");
    }

    /**
     * Arguments are the upload path, the info save path and a required third string. The NO_RESULT
     * with keepCallback holds this call open, so the later upload reply sent through
     * mCallbackContext can still reach it.
     */
    private void changeAvatar(JSONArray args) throws JSONException{
        uploadPath = args.getString(0);
        infoSavePath =args.getString(1);
        args.getString(2);
        showMenu();
        cancel = (Button) view.findViewById(R.id.head_btn_cancel);
        select_camera = (Button) view.findViewById(R.id.head_btn_camera);
        select_photo = (Button) view.findViewById(R.id.head_btn_photo);
        cancel.setOnClickListener(this);
        select_camera.setOnClickListener(this);
        select_photo.setOnClickListener(this);
        PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
        r.setKeepCallback(true);
        mCallbackContext.sendPluginResult(r);
    }

    private void getDBFileNames(JSONArray args){
        final String fileNames = DbTools.getDbFileList(cordova.getActivity());
        if(!TextUtils.isEmpty(fileNames)){
            mCallbackContext.success(fileNames);
        }else {
            mCallbackContext.error("获取数据库文件列表失败");
        }
    }

    /**
     * Deletes the user's database file tenantCode_userCode.db (for example "t1_u1.db") in the
     * database directory. It then clears DbTools' cache whether or not the delete worked, and
     * reports success only when the delete returned true.
     */
    private void resetData(JSONArray args) throws JSONException{
        String option = args.getString(0);
        try {
            JSONObject jsonObj = new JSONObject(option);
            String tenantCode = jsonObj.getString("tenantCode");
            String userCode = jsonObj.getString("userCode");
            String dbName = new StringBuilder(tenantCode).append("_").append(userCode).append(".db").toString();
            boolean isDeleteDb = FileUtils.deleteFile(new File(StorageUtils.getDatabaseDir(cordova.getActivity()) +
                    File.separator + dbName));
            DbTools.clearCache();
            if(isDeleteDb){
                mCallbackContext.success();
            }else {
                mCallbackContext.error("重置数据失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mCallbackContext.error(e.getMessage());
        }
    }

    /**
     * Argument 0 is a JSON array in string form. Entries starting with "http" map to the file with
     * the same last path segment in the images directory, so a URL ending in "/x/b.jpg" maps to
     * b.jpg there. Other strings are deleted as local paths.
     */
    private void deleteImages(JSONArray args) throws JSONException{
        final String imageUrl = args.getString(0);
        JSONArray urlArray = new JSONArray(imageUrl);
        // An empty array is answered with an error, and empty entries inside the array are
        // skipped.
        if (urlArray != null && urlArray.length() > 0) {
            try {
                String dir = StorageUtils.getImagesDirOnlyRead(cordova.getActivity().getApplicationContext());
                int arrayLength = urlArray.length();
                for (int i = 0; i < arrayLength; i++) {
                    String path = urlArray.getString(i);
                    if(!TextUtils.isEmpty(path)){
                        File file;
                        //判断是本地上传的图片还是文件保存到服务器的图片
                        if(path.startsWith("http")){
                            String fileName = path.substring(path.lastIndexOf("/")+1,path.length());
                            file = new File(dir, fileName);
                        }else {
                            file = new File(path);
                        }
                        if (file != null) {
                            // The delete result is not checked; success is sent after the loop
                            // whether or not each file was removed.
                            file.delete();
                        }
                    }
                }

                if (mCallbackContext != null) {
                    mCallbackContext.success();
                }
            } catch (NoSdcardException e) {
                e.printStackTrace();
                if (mCallbackContext != null) {
                    mCallbackContext.error(e.getMessage());
                }
            }
        }else {
            if (mCallbackContext != null) {
                mCallbackContext.error("json参数有误");
            }
        }
    }

    private void getImagePath(JSONArray args) throws JSONException{
        final String imageUrl = args.getString(0);
        // Conversion to a local path is left to MIImagesHandler; an empty URL sends no reply at
        // all.
        if(!TextUtils.isEmpty(imageUrl)){
        	String imageLocalPath = MIImagesHandler.getLocalImagePath(cordova.getActivity(), Uri.parse(imageUrl));
        	if(!TextUtils.isEmpty(imageLocalPath)){
        		mCallbackContext.success(imageLocalPath);
        	}else{
        		mCallbackContext.error("获取本地图片路径失败");
        	}
        }
    }
}
