/*
 * Takes a photo with the system camera, opens EditPhotoActivity on it, and returns the edited
 * image path to the page. execute saves the callback id and the target photo path in SpfUtil
 * preferences and starts the camera. onActivityResult reads both back: after a camera result it
 * starts the edit screen, and after an edit result it calls the page's MIPaint.onFinishPaint with
 * the final path. Both activity steps keep the Cordova callback open with NO_RESULT until success
 * or error is sent. mHandler runs on the main looper, so the low-space toast is shown from the UI
 * thread.
 */
package com.zalrevio.minspector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrevio.L;
import com.zalrevio.MHandler;
import com.zalrevio.exception.NoSdcardException;
import com.zalrevio.mobilecheckroom.util.SpfUtil;
import com.zalrevio.util.StorageUtils;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class MIPaint extends CordovaPlugin implements MHandler.MHandlerListener {

	/** 启动拍照的activity请求码*/
	public static final int PHOTO_REQUEST_CODE = 95938;
	/** 表示启动手写板的activity编码*/
	public static final int EDIT_PHOTO_REQUEST_CODE = 95939;
	/** 保存拍照图片路径的key*/
	public static final String PHOTO_URL = "photoUrl";

	/**
	 * Script prefix run in the WebView; onActivityResult appends ('path') to it.
	 */
	public static final String func_onFinishPaint_callback = "javascript:MIPaint.onFinishPaint";

	private static final String TAG = "MIPaint";
	/**
	 * Preferences key for the callback id of the latest execute call, read back in
	 * onActivityResult.
	 */
	private static final String CALLBACK_ID = "jscallbackId";
	/**
	 * Handler message code for the low-space toast.
	 */
	private static final int SDCARD_NO_SPACE = 48;
	private MHandler mHandler = new MHandler(Looper.getMainLooper(), this);

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean isValidAction = false;
		String callbackId = callbackContext.getCallbackId();
		// Saved for every action before the action is checked, so even an unknown action replaces
		// the stored id.
		SpfUtil.setValue(cordova.getActivity(), CALLBACK_ID, callbackId);
		L.w(TAG, "execute hashCode:"+toString());
		if("startPaint".equals(action)){
			isValidAction = true;
			// createCaptureFile only builds a path named from the current time in ms; nothing is
			// written until the camera saves there, and a missing card throws NoSdcardException to
			// the catch below.
			try {
				// 创建文件
				File photo = createCaptureFile(0);
				// 拥有获取空间大小的权限，并且容量够用（大于5M）
				boolean hasSdcard = StorageUtils.enoughSpaceToCamera();
				if(hasSdcard){
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					//存放照片的路径。
					Uri uri =  Uri.fromFile(photo);
					String imageUrl = uri.getPath();
					// Kept in preferences rather than a field so onActivityResult can read it
					// back.
					SpfUtil.setValue(cordova.getActivity(), PHOTO_URL, imageUrl);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					cordova.startActivityForResult(this, intent, PHOTO_REQUEST_CODE);
					// NO_RESULT with keepCallback leaves the JS callback open for the success or
					// error sent later from onActivityResult.
					PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
					pr.setKeepCallback(true);
					callbackContext.sendPluginResult(pr);
				} else {
					//手机空间不足
					mHandler.sendEmptyMessage(SDCARD_NO_SPACE);
					callbackContext.error("手机SD卡空间不足5M，请清理空间后重试");
				}
			} catch (NoSdcardException e) {
				L.e(TAG, "", e);
				e.toast();
				callbackContext.error(e.getMessage());
			}

		}

		return isValidAction;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Rebuilds a CallbackContext from the id saved by the latest execute, so results go to
		// that call; with no saved id the id is the empty string.
		String callbackId = (String) SpfUtil.getValue(cordova.getActivity(), CALLBACK_ID, "");
		CallbackContext callbackContext = new CallbackContext(callbackId, webView);

		L.w(TAG, "onActivityResult hashCode:"+toString()+", requestCode:"+requestCode);
		// A camera result hands the saved photo to EditPhotoActivity and keeps the callback open
		// again; RESULT_OK with any other request code sends nothing.
		if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_REQUEST_CODE){

			try {
				String imageUrl = (String) SpfUtil.getValue(cordova.getActivity(), PHOTO_URL, "");
				L.w(TAG, "imageUrl:" + imageUrl);
				if(TextUtils.isEmpty(imageUrl)){
					callbackContext.error("获取拍照图片失败");
				}else{
					Intent editphoto = new Intent(cordova.getActivity(), EditPhotoActivity.class);
					editphoto.putExtra("imageUrl", imageUrl);
					cordova.startActivityForResult(this, editphoto, EDIT_PHOTO_REQUEST_CODE);
					PluginResult pr = new PluginResult(PluginResult.Status.NO_RESULT);
					pr.setKeepCallback(true);
					callbackContext.sendPluginResult(pr);
				}

			} catch (Exception e) {
				L.e(TAG, "onActivityResult Exception:", e);
				callbackContext.error(e.toString());
			}
		}else if (resultCode == Activity.RESULT_OK && requestCode == EDIT_PHOTO_REQUEST_CODE) {
			// The edit screen returns its path in the imageUrl extra, which replaces the saved
			// photo path.
			String imageUrl = intent.getExtras().getString("imageUrl");
			SpfUtil.setValue(cordova.getActivity(), PHOTO_URL, imageUrl);

			// For the path /p/1.jpg this builds javascript:MIPaint.onFinishPaint('/p/1.jpg'); the
			// script is loaded before success closes the callback.
			String callbackAction = new StringBuilder(func_onFinishPaint_callback).append("('").append(imageUrl).append("')").toString();
			webView.loadUrl(callbackAction);
			callbackContext.success();
		}else if (resultCode == Activity.RESULT_CANCELED) {
			// The camera or the edit screen was left without a result.
			callbackContext.error("已取消");
		}
	}

	/**
	 * 根据类型创建文件路径
	 *
	 * @param encodingType
	 *            编码类型
	 * @return
	 */
	private File createCaptureFile(int encodingType) throws NoSdcardException {
		// Type 0 gives a .jpg name and 1 a .png name in the images directory; any other value
		// throws IllegalArgumentException. execute passes only 0.
		String path = StorageUtils.getImagesDirOnlyRead(cordova.getActivity().getApplicationContext());
		File savePhotoFile = null;
		if (encodingType == 0) {
			savePhotoFile = new File(path, System.currentTimeMillis() + ".jpg");
		} else if (encodingType == 1) {
			savePhotoFile = new File(path, System.currentTimeMillis() + ".png");
		} else {
			throw new IllegalArgumentException("Invalid Encoding Type: " + encodingType);
		}
		return savePhotoFile;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only SDCARD_NO_SPACE is handled; other message codes are ignored.
		switch(msg.what){
			case SDCARD_NO_SPACE:
				Toast.makeText(cordova.getActivity(), "手机SD卡空间不足5M，请清理空间后重试", Toast.LENGTH_SHORT).show();
				break;
		}
	}

}
