/*
 * Handles the downloadData action: fetches a JSON payload over HTTP, parses it into a
 * CommonDataRule, downloads the files the rule lists, then applies its SQL statements to a
 * per-user database. execute builds the database name from tenantCode and userCode and checks it.
 * downloadData sends the request and parses the body on a Cordova pool thread. After a good parse,
 * downloadFile runs the file queue through DownloadUtils, and execRule applies the statements once
 * no files are left to fetch. Each stage is reported to the page through callback using the event
 * codes declared below.
 */
package com.zalrevio.minspector;

import android.os.Message;

import com.alibaba.fastjson.JSONReader;
import com.zalrevio.L;
import com.zalrevio.exception.NoSdcardException;
import com.zalrevio.exception.SdcardNoSpaceException;
import com.zalrevio.mobilecheckroom.db.DbTools;
import com.zalrevio.mobilecheckroom.db.MStatement;
import com.zalrevio.mobilecheckroom.http.OkHttpUtil;
import com.zalrevio.mobilecheckroom.logical.CommonDataDownloadLogic;
import com.zalrevio.mobilecheckroom.logical.CommonDataRule;
import com.zalrevio.mobilecheckroom.logical.DownloadUtils;
import com.zalrevio.mobilecheckroom.logical.MResponseException;
import com.zalrevio.mobilecheckroom.plugins.MCordovaPlugin;
import com.zalrevio.util.StorageUtils;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteDatabase;

public class MIDataDownloader extends MCordovaPlugin {

	/**
	 * Event codes passed as the first argument of callback so the page can tell each stage apart;
	 * MIDataUploader gives different meanings to the same numbers.
	 */
	private static final String ACTION_DOWNLOAD	 	= "downloadData";
	private static final String PARAM_URL			= "url";
	private static final String PARAM_OPTION		= "options";
	private static final int DATA_START				= 1;
	private static final int DATA_SUCCESS			= 2;
	private static final int DATA_ERROR				= 3;
	private static final int IMAGE_START			= 4;
	private static final int IMAGE_PROGRESS			= 5;
	private static final int IMAGE_FINISH			= 6;
	private static final int IMAGE_ERROR			= 7;
	private static final int ALL_DATA_FINISH		= 8;


	/**
	 * Handles only downloadData, yet every action, known or not, returns true. A missing url,
	 * options, tenantCode or userCode makes the org.json getters throw JSONException out of
	 * execute before any work starts.
	 */
	public boolean execute(String action, JSONArray args,
						   CallbackContext callbackContext) throws JSONException {
		L.i(TAG, "action:" + action);
		if (ACTION_DOWNLOAD.equals(action)) {//ACTION_DOWNLOAD
			JSONObject resultObj = args.getJSONObject(0);
			String url = resultObj.getString(PARAM_URL);
			JSONObject optionObj = resultObj.getJSONObject(PARAM_OPTION);
			String tenantCode = optionObj.getString("tenantCode");
			String userCode = optionObj.getString("userCode");

			// For tenantCode "t1" and userCode "u9" this gives "t1_u9.db"; the same name is passed
			// to parseJson, DownloadUtils and DbTools.
			final String dataBaseName = new StringBuilder(tenantCode).append("_").append(userCode).append(".db").toString();
			L.d(TAG, "url:" + url + ", dbName:" + dataBaseName);

			// A name with a directory part is refused before any thread or network work starts;
			// true is still returned because the error has already been sent.
			if (!isPlainFileName(dataBaseName)) {
				L.e(TAG, "invalid dbName:" + dataBaseName);
				callbackContext.error("invalid database name");
				return true;
			}

			downloadData(url, dataBaseName, callbackContext);
		}

		return true;
	}

	/**
	 * True only when the name has no directory part: "t1_u9.db" maps to itself, while
	 * "../t1_u9.db" gives getName "t1_u9.db", which differs, so it is refused.
	 */
	private static boolean isPlainFileName(String name) {
		return name.equals(new File(name).getName());
	}


	private void downloadData(final String url, final String dataBaseName, final CallbackContext callbackContext){
		// The request, the parse and the call into downloadFile run on a Cordova pool thread
		// rather than the caller's thread.
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				callback(DATA_START, callbackContext, true); // 开始
				InputStream stream = null;
				Reader reader = null;
				JSONReader jsonReader = null;
				CommonDataRule rules = null;
				long starttime = System.currentTimeMillis();
				try {
					Response response = OkHttpUtil.get(url);
					if (response.isSuccessful()) {
						stream = response.body().byteStream();
						long stream_time = System.currentTimeMillis();
						L.i(TAG, "downloadData request used time:" + (stream_time - starttime) + "ms");
						reader = new InputStreamReader(stream);
						jsonReader = new JSONReader(reader);
						// fastjson's JSONReader reads the body as a stream. A parse failure
						// throws, which leaves rules null, so only DATA_ERROR follows.
						rules = CommonDataDownloadLogic.parseJson(cordova.getActivity().getApplicationContext(), dataBaseName, jsonReader);
						L.d(TAG, "onParseComplete rules:" + rules);
						// DATA_SUCCESS only means parsing ended; no statements have run yet, so a
						// DATA_ERROR from execRule can still follow it.
						callback(DATA_SUCCESS, callbackContext, true); // 结束
						long parse_time = System.currentTimeMillis();
						L.i(TAG, "downloadData parseJson used time:" + (parse_time - stream_time) + "ms");
					} else {
						L.e(TAG, "code:" + response.code());
						// On a non-2xx status the error carries the request url, and no file or
						// statement step follows because rules stays null.
						callback(DATA_ERROR, callbackContext, false, "请求url错误:"+url); // 失败
						ResponseBody body = response.body();
						if (body != null) {
							body.close();
						}
					}

				} catch (MResponseException exception) {
					L.e(TAG, "MResponseException", exception);
					// MResponseException supplies its own JSON error; any other exception is
					// wrapped by getErrJson from its toString.
					callback(DATA_ERROR, callbackContext, false, exception.toJson()); // 失败
				} catch (Exception e) {
					L.e(TAG, "downloadData error:", e);
					callback(DATA_ERROR, callbackContext, false, getErrJson(e.toString())); // 失败
				}finally {
					L.d(TAG, "downloadData total used time: " + (System.currentTimeMillis() - starttime) + "ms");
					// Closes the readers before the underlying stream, each in its own try, so a
					// failing close is only logged and does not skip the rest.
					if (jsonReader != null){
						try {
							jsonReader.close();
						} catch (com.alibaba.fastjson.JSONException e) {
							L.e(TAG, "downloadData close jsonReader Exception:", e);
						}
					}
					if(reader != null){
						try {
							reader.close();
						} catch (IOException e) {
							L.e(TAG, "downloadData close reader Exception:", e);
						}
					}
					if(stream != null){
						try {
							stream.close();
						} catch (IOException e) {
							L.e(TAG, "downloadData close Stream Exception:", e);
						}
					}
				}

				// Reached only after a successful parse, once all readers are closed, and still on
				// the same pool thread.
				if(rules != null){
					downloadFile(url, rules, dataBaseName, callbackContext);
				}
			};
		});
	}

	private void downloadFile(final String requestUrl, final CommonDataRule rules, final String dataBaseName, final CallbackContext callbackContext) {
		List<DownloadUtils.DownloadFileRule> downloadQueue = rules.getRules();
		// With no file rules, statements are still applied and ALL_DATA_FINISH is sent once they are.
		if(downloadQueue == null || downloadQueue.size() == 0){
			if (execRule(rules, dataBaseName, callbackContext)) {
				downloadTaskComplete(requestUrl, callbackContext);
			}
			return;
		}

		L.i(TAG,"downloadFile...");
		DownloadUtils downloadUtils = DownloadUtils.getInstance(cordova.getActivity().getApplicationContext());
		long prepare_start = System.currentTimeMillis();
		try {
			// A null or empty result from prepare is handled like an empty queue: statements run
			// and ALL_DATA_FINISH follows without any IMAGE_* event.
			List<DownloadUtils.DownloadBean> downloadBeans = downloadUtils.prepare(downloadQueue, dataBaseName);
			if(downloadBeans == null || downloadBeans.isEmpty()){
				L.d(TAG,"没有需要下载的文件...");
				if (execRule(rules,dataBaseName, callbackContext)) {
					downloadTaskComplete(requestUrl, callbackContext);
				}
				return;
			}

			final long download_start = System.currentTimeMillis();
			L.d(TAG,"prepare used time:" + (download_start - prepare_start) + "ms");
			// Maps DownloadUtils events to IMAGE_START, IMAGE_PROGRESS and IMAGE_ERROR. The error
			// reports the url of the file that failed.
			downloadUtils.download(downloadBeans, dataBaseName,new DownloadUtils.DownloadCallback() {
				public void onStart() {
					callback(IMAGE_START, callbackContext, true);
				}

				public void onProgress(int currentTaskIndex, int downloadQueueSize) {
					callbackProgress(IMAGE_PROGRESS, currentTaskIndex, downloadQueueSize, callbackContext);
				}

				public void onFailure(String downloadUrl,String errMsg) {
					L.e(TAG, "downloadUrl:" + downloadUrl + ", errMsg:" + errMsg);
					callback(IMAGE_ERROR, callbackContext, false, downloadUrl, getErrJson(errMsg));
				}

				// Statements are applied only here, after the files, before IMAGE_FINISH and
				// ALL_DATA_FINISH, which are sent only once they are.
				public void onComplete() {
					if (execRule(rules, dataBaseName, callbackContext)) {
						callback(IMAGE_FINISH, callbackContext, true);
						downloadTaskComplete(requestUrl, callbackContext);
					}
				}
			});

			L.i(TAG, "downloadFileQueue used time:" + (System.currentTimeMillis() - download_start) + "ms");
		} catch (NoSdcardException e1) {
			L.e(TAG, "NoSdcardException", e1);
			callback(IMAGE_ERROR, callbackContext, false, "",  getErrJson(e1.toString()));
			Message m = mHandler.obtainMessage(MSG_TOAST);
			m.obj = e1.getMessage(); //SD卡不存在
			mHandler.sendMessage(m);
		} catch (SdcardNoSpaceException e) {
			L.e(TAG, "SdcardNoSpaceException", e);
			callback(IMAGE_ERROR, callbackContext, false, "",  getErrJson(e.toString()));

			Message m = mHandler.obtainMessage(MSG_TOAST);
			m.obj = "手机SD卡空间不足20M，请清理空间后重试";
			mHandler.sendMessage(m);
		}
	}

	/**
	 * Applies all statements in one transaction. Any exception skips setTransactionSuccessful, so
	 * endTransaction rolls the whole batch back; the error is logged to a file and sent to the page
	 * as DATA_ERROR, and false is returned.
	 */
	private boolean execRule(CommonDataRule rules, String dataBaseName, CallbackContext callbackContext) {
		if (rules != null) {
			try {
				List<MStatement> sqls = rules.getStatements();
				// A null statement list leaves the database untouched and counts as success, as
				// does a null rules object.
				if (sqls != null) {
					L.d(TAG, "last exec's sqls:" + sqls);
					DbTools tools = DbTools.getInstance(cordova.getActivity().getApplicationContext(), dataBaseName);
					SQLiteDatabase db = tools.getDatabase();
					// All statements commit together or none do.
					db.beginTransactionNonExclusive();
					try {
						for (MStatement sm : sqls) {
							// A statement whose type matches none of the three below is skipped
							// without error.
							int type = sm.getType();
							if (type == MStatement.TYPE_UPDATE) {
								sm.executeUpdateDelete();
							} else if (type == MStatement.TYPE_INSERT) {
								sm.executeInsert();
							} else if (type == MStatement.TYPE_GENERAL) {
								sm.execute();
							}
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
			} catch (Exception e) {
				L.ef(TAG, StorageUtils.getExceptionFile(), "MIDataDownloader execRule.exception", e, true);
				callback(DATA_ERROR, callbackContext, false, getErrJson(e.toString()));
				return false;
			}
		}
		return true;
	}
	/**
	 * Sends ALL_DATA_FINISH, the last event of a download, with the flag false.
	 */
	private void downloadTaskComplete(String requestUrl, CallbackContext callbackContext) {
		callback(ALL_DATA_FINISH, callbackContext, false);
	}
}
