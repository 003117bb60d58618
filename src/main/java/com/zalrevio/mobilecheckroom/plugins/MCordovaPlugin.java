/*
 * Base class for Cordova plugins: it builds error JSON objects with errcode/errmsg keys, sends
 * results to JavaScript as JSON arrays whose first element is a status code, and shows toast text
 * received through handleMessage. mHandler is built on the main looper with this class as its
 * listener, so MSG_TOAST messages are handled by handleMessage on the main thread. Subclasses call
 * callback or callbackProgress from their own action code to report to the page.
 */
package com.zalrevio.mobilecheckroom.plugins;

import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zalrevio.L;
import com.zalrevio.MHandler;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova 插件超类
 * 
 */
public class MCordovaPlugin extends CordovaPlugin implements MHandler.MHandlerListener {
	protected final String TAG = getClass().getSimpleName();
	
	/* 错误码 */
	public static final String ERR_CODE = "errcode";
	public static final String ERR_MSG = "errmsg";
	
	/**
	 * What code for a Message whose obj is the text to show; handleMessage casts obj to String, so
	 * the sender must put a String there.
	 */
	public static final int MSG_TOAST = 0x20;
	
	protected MHandler mHandler = new MHandler(Looper.getMainLooper(), this);
	
	/* JSON转换 */
	protected JSONObject getErrJson(String msg) {
		// Uses -1 as the error code when the caller supplies none.
		return getErrJson(-1, msg);
	}
	
	protected JSONObject getErrJson(int errCode, String msg) {
		JSONObject errJson = new JSONObject();
		try {
			errJson.put(ERR_CODE, errCode);
			errJson.put(ERR_MSG, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errJson;
	}
	
	/**
	 * JS回调
	 * 
	 * @param params 依次放在结果数组中 code 之后的参数
	 */
	protected void callback(int code, CallbackContext callbackContext, boolean keepCallback, Object... params) {
		L.i(TAG, "callback code:" + code + ", keepCallback:" + keepCallback);
		JSONArray retJson;
		try {
			retJson = new JSONArray();
			// Element 0 is the code and params follow at indexes 1..n, e.g. callback(7, ctx,
			// false, "a", 5) sends [7,"a",5].
			retJson.put(0, code);
			if(params!=null)
			for(int j=0;j<params.length;j++)
			{
				retJson.put(j+1, params[j]);
				L.i(TAG, "args[j]"+params[j]);
			}
			PluginResult r = new PluginResult(PluginResult.Status.OK, retJson);
			// With keepCallback true, the JS side can receive further results on the same callback
			// id.
			r.setKeepCallback(keepCallback);
			// A null context means the result is built and logged but never sent.
			if (callbackContext != null) {
				callbackContext.sendPluginResult(r);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * JS进度回调
	 */
	protected void callbackProgress(int code, int current, int total, CallbackContext callbackContext) {
		L.i(TAG, "callbackProgress code:" + code + " current:" + current + ", total:" + total);
		JSONArray retJson;
		try {
			retJson = new JSONArray();
			retJson.put(0, code);
			retJson.put(1, current);
			retJson.put(2, total);
			PluginResult r = new PluginResult(PluginResult.Status.OK, retJson);
			// Progress is always sent with keepCallback true, so the JS callback stays open for
			// later results.
			r.setKeepCallback(true);
			callbackContext.sendPluginResult(r);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TOAST:
			String showText=(String) msg.obj;
			Toast.makeText(cordova.getActivity(), showText, Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
		
	}
}
