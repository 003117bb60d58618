/*
 * Handles the uploadData action: uploads images according to rules sent from the page, against the
 * per-user database named tenantCode_userCode.db. execute parses the rules array with
 * CommonDataUploadLogic and passes the list to uploadData. uploadData runs UploadUtils.upload on a
 * Cordova pool thread and turns its callbacks into IMAGE_START, IMAGE_PROGRESS, IMAGE_ERROR and
 * IMAGE_FINISH events for the page.
 */
package com.zalrevio.minspector;

import com.zalrevio.L;
import com.zalrevio.mobilecheckroom.logical.CommonDataUploadLogic;
import com.zalrevio.mobilecheckroom.logical.UploadUtils;
import com.zalrevio.mobilecheckroom.plugins.MCordovaPlugin;

import java.io.File;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MIDataUploader extends MCordovaPlugin {

	private static final String ACTION_UPLOAD 			= "uploadData";
	private static final String PARAM_IMG_URL			= "imageUploadUrl";
	private static final String PARAM_OPTION			= "options";
	private static final String PARAM_RULES 			= "rules";
	/**
	 * Event codes for callback; numbers 1 to 4 mean data events in the downloader, so the page
	 * must know which plugin it called.
	 */
	private static final int IMAGE_START 				= 1;
	private static final int IMAGE_PROGRESS				= 2;
	private static final int IMAGE_FINISH 				= 3;
	private static final int IMAGE_ERROR 				= 4;

	/**
	 * Unlike the downloader, an unknown action returns false. An invalid database name still
	 * returns true because the error has already been sent.
	 */
	public boolean execute(String action, JSONArray args,
						   CallbackContext callbackContext) throws JSONException {
		boolean isValidAction = false;

		if (ACTION_UPLOAD.equals(action)) {
			isValidAction = true;
			JSONObject resultObj = args.getJSONObject(0);
			String imgUploadUrl = resultObj.getString(PARAM_IMG_URL);
			JSONObject optionObj = resultObj.getJSONObject(PARAM_OPTION);
			String tenantCode = optionObj.getString("tenantCode");
			String userCode = optionObj.getString("userCode");

			final String dataBaseName = new StringBuilder(tenantCode).append("_").append(userCode).append(".db").toString();
			L.d(TAG, "imgUrl:" + imgUploadUrl + ", dbName:" + dataBaseName);

			if (!isPlainFileName(dataBaseName)) {
				L.e(TAG, "invalid dbName:" + dataBaseName);
				callbackContext.error("invalid database name");
				return isValidAction;
			}

			// A missing rules array throws JSONException out of execute after the name check has
			// passed.
			JSONArray rulesArr = resultObj.getJSONArray(PARAM_RULES);
			List<UploadUtils.UploadRule>  rules = CommonDataUploadLogic.parseRules(rulesArr);

			uploadData(imgUploadUrl, dataBaseName, rules, callbackContext);
		}

		return isValidAction;
	}

	/**
	 * Same check as the downloader: "t_u.db" passes, while "a/t_u.db" fails because getName drops
	 * the "a/" part.
	 */
	private static boolean isPlainFileName(String name) {
		return name.equals(new File(name).getName());
	}

	private void uploadData(final String imageUploadUrl,final String dataBaseName,final List<UploadUtils.UploadRule> rules, final CallbackContext callbackContext) {
		// With no rules, IMAGE_FINISH is sent at once from the calling thread, with flag false and
		// no IMAGE_START.
		if (rules == null || rules.size() == 0) {
			callback(IMAGE_FINISH, callbackContext, false);
			return;
		}

		L.d(TAG, "upload rules:" + rules);
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				UploadUtils uploadUtils = UploadUtils.getInstance(cordova.getActivity().getApplicationContext());
				// Each upload event arrives through this callback; IMAGE_ERROR names the local
				// path of the file that failed.
				uploadUtils.upload(imageUploadUrl, rules, dataBaseName,new UploadUtils.UploadCallback() {
					public void onStart() {
						callback(IMAGE_START, callbackContext, true);
					}

					public void onProgress(int currentTaskIndex, int uploadQueueSize) {
						callbackProgress(IMAGE_PROGRESS, currentTaskIndex, uploadQueueSize, callbackContext);
					}

					public void onFailure(String localPath,String errMsg) {
						L.e(TAG, "localPath:" + localPath + ", errMsg:" + errMsg);
						callback(IMAGE_ERROR, callbackContext, false, localPath,  getErrJson(errMsg));
					}

					public void onComplete() {
						callback(IMAGE_FINISH, callbackContext, true);
					}
				});
			};
		});

	}

}
