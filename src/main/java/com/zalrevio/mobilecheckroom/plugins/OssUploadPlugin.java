/*
 * Collects local debug data and uploads it. A JSON file holding the caller's localStorage object
 * and a listing of cached images is written to the cache directory. That file is zipped with the
 * user's database file and posted as a multipart file to a URL supplied by JavaScript. execute
 * routes only the uploadDebugData action, which runs generateJson, ZipUtils.zip and
 * OkHttpUtil.post in that order and reports the outcome through the CallbackContext. The server
 * reply is parsed as JSON, and the local files are deleted only when its status field equals
 * STATUS_OK.
 */
package com.zalrevio.mobilecheckroom.plugins;

import android.content.Context;
import android.text.format.DateFormat;

import com.zalrevio.L;
import com.zalrevio.exception.NoSdcardException;
import com.zalrevio.mobilecheckroom.db.DbTools;
import com.zalrevio.mobilecheckroom.http.OkHttpUtil;
import com.zalrevio.mobilecheckroom.util.FileUtils;
import com.zalrevio.mobilecheckroom.util.ZipUtils;
import com.zalrevio.util.StorageUtils;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OSS上传插件
 * 
 *
 */public class OssUploadPlugin extends CordovaPlugin {
	private static final String TAG = "OssUploadPlugin";
	private static final String ACTION_UPLOAD_DEBUG_DATA = "uploadDebugData";
	
	private static final String JSON_LOCAL_STORAGE = "localStorage";
	private static final String JSON_USER_INPUT_DATA = "userInputData";
	private static final String JSON_CACHE_IMAGE_LIST = "cacheImageList";
	
	private static final String JSON_NAME = "name";
	private static final String JSON_SIZE = "size";
	private static final String JSON_CREATE_ON = "create_on";
	
	protected static final String PARAM_MSG = "errmsg";
	private static final String PARAM_STATUS = "status";
	
	/**
	 * Server status value that counts as success; any other value is treated as failure, including
	 * a missing field, which optInt reads as 0.
	 */
	protected static final int STATUS_OK = 1;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		L.d(TAG, "execute:" + action + ", args:" + args);
		boolean flag = false;
		// Returning false for any other action tells Cordova the action is not handled here.
		if(ACTION_UPLOAD_DEBUG_DATA.equals(action)) {
			flag = true;
			uploadDebugData(cordova.getActivity(), args, callbackContext);
		}
		return flag;
	}
	
	/**
	 * 打包本地数据(JSON及数据库)并上传
	 * 
	 * @param args
	 * 		 {tenantCode,userCode}, 上传地址, localStorage数据
	 */
	public static void uploadDebugData(Context context, JSONArray args, final CallbackContext callbackContext) {
		try {
			// args[0] must be an object with tenantCode and userCode; if it is missing, obj is
			// null and getString throws, which the outer catch turns into an error callback.
			JSONObject obj = args.optJSONObject(0);
			String tenantCode = obj.getString("tenantCode");
			String userCode = obj.getString("userCode");
			String url = args.optString(1);
			JSONObject localStorageData = args.optJSONObject(2);
			
			// The JSON name has no timestamp, e.g. tenant T1 and user U1 give T1_U1.json, so every
			// run for that user uses the same path.
			String jsonName = getCommonName(tenantCode, userCode) + ".json";
			File jsonFile = new File(context.getCacheDir(), jsonName);
			
			// userInputData is passed as an empty string and generateJson never writes it into the
			// JSON.
			boolean generateJson = generateJson(context, localStorageData, "", jsonFile);
			
			if(!generateJson) {
				final String err = "JSON文件生成错误";
				L.e(TAG, err);
				if (null != callbackContext) {
					callbackContext.error(err);
				}
				return;
			}
			
			/* 压缩Json和DB */
			File dbFile = new File(StorageUtils.getDatabaseDir(context), DbTools.getDbName(tenantCode, userCode));
			// The zip name carries a timestamp: T1 and U1 give T1_U1_android_ followed by
			// yyyyMMddHHmmss.
			String specifyName = getSpecifyName(tenantCode, userCode);
			File zipFile = new File(context.getCacheDir(), specifyName+".zip");
			
			ZipUtils.zip(zipFile, jsonFile, dbFile);
			
			L.d(TAG, "generated zipFile:" + zipFile.getAbsolutePath());
			
			/* 上传OSS */
			Map<String, String> params = new HashMap<String, String>();
			// The server receives the zip base name, without .zip, as the filename form field.
			params.put("filename", specifyName);
			Response response = OkHttpUtil.post(url, "file", zipFile, "application/zip", params);
			
			// The body is read once here so the same text can be logged or returned in each branch
			// below.
			String result = response.body().string();
			
			/* Json返回值只有正常才去删除本地Json文件 */
			if(response != null && response.isSuccessful()) {
				L.d(TAG, "response:" + result);
				try {
					// A body that is not JSON falls to the JSONException catch, and the raw body
					// text is returned as the error.
					JSONObject jsonObj = new JSONObject(result);
					int status = jsonObj.optInt(PARAM_STATUS);
					if(status == STATUS_OK) {
						L.d(TAG, "上传数据成功");
						// Deleting only on success means a failed upload leaves both files in the
						// cache directory.
						jsonFile.delete();
						zipFile.delete();
						if (null != callbackContext) {
							callbackContext.success();
						}
					} else {
						/* 通知JS Plugin返回错误提示 */
						String msg = jsonObj.optString(PARAM_MSG);
						L.e(TAG, msg);
						if (null != callbackContext) {
							callbackContext.error(msg);
						}
					}
				} catch (JSONException e) {
					L.e(TAG, "JSONException:", e);
					if (null != callbackContext) {
						callbackContext.error(result);
					}
				}
			} else {
				// Any unsuccessful HTTP status is reported to JS with the same network-timeout
				// text, whatever the actual code.
				L.e(TAG, "result:" + result);
				if (null != callbackContext) {
					callbackContext.error("网络超时");
				}
			}
		} catch (Exception e) {
			// Any other exception, such as an IO error while zipping or posting, ends as an error
			// callback carrying the exception message.
			L.e(TAG, "Exception", e);
			if (null != callbackContext) {
				callbackContext.error(e.getMessage());
			}
		}
	}
	
	/**
	 * @return
	 * 		是否成功生成JSON文件
	 */
	private static boolean generateJson(Context context, JSONObject localData, String userInputData, File jsonFile) {
		JSONObject obj = new JSONObject();
		try {
			/* 封装所需数据 */
			obj.put(JSON_LOCAL_STORAGE, localData);
			obj.put(JSON_CACHE_IMAGE_LIST, getImageJsonArray(context));
			
			/* 生成本地JSON文件 */
			FileUtils.generateJson(jsonFile, obj.toString());
			// Only JSON and IO errors are caught here; both make the method return false, so the
			// caller stops before zipping.
			return true;
		} catch (JSONException e) {
			L.e(TAG, "JSON文件格式错误", e);
		} catch (IOException e) {
			L.e(TAG, "环境JSON文件IO错误", e);
		}
		return false;
	}

	/**
	 * 获取图片目录下的所有图片json
	 */
	private static JSONArray getImageJsonArray(Context context) {
		JSONArray array = new JSONArray();
		try{
			// Without an SD card, NoSdcardException is caught and an empty array is returned, so
			// the upload still goes ahead without an image list.
			String path = StorageUtils.getImagesDirOnlyRead(context);
			File file = new File(path);
			//返回文件夹中有的文件
			File[]files =file.listFiles();
			// listFiles returns null when the path is not a readable directory; the array then
			// stays empty.
			if(files != null) {
				//获取该目录下面的所有文件
				for(int i = 0; i < files.length; i++) {
					JSONObject o = new JSONObject();
					// A failure on one entry is logged and that entry is skipped; the remaining
					// files are still listed.
					try {
						o.put(JSON_NAME, files[i].getName());
						// size is in bytes, and create_on is actually the last-modified time in
						// milliseconds since the epoch.
						o.put(JSON_SIZE, files[i].length());
						o.put(JSON_CREATE_ON, files[i].lastModified());
						array.put(o);
					} catch (JSONException e) {
						L.e(TAG, "图片json文件拼装出错", e);
					}
				}
			}
		} catch (NoSdcardException e) {
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * 使用租户号用户名时间戳作为命名空间
	 */
	public static String getSpecifyName(String tenantCode, String userCode) {
		long timeMillis = System.currentTimeMillis();
		// android.text.format.DateFormat formats the millis in the device's local time zone.
		CharSequence time = DateFormat.format("yyyyMMddHHmmss", timeMillis);
		return tenantCode + "_" + userCode + "_android_" + time;
	}
	
	/**
	 * 租户号用户名
	 */
	public static String getCommonName(String tenantCode, String userCode) {
		return tenantCode + "_" + userCode;
	}
}
