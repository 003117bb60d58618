/*
 * Cordova plugin whose one action, downloadWebContent, replaces the web assets with a zip fetched
 * from a URL. execute stores the callback, then downLoadWebContent shows a blocking spinner and
 * downloads into the directory from getWebDirectoryPath. The download callbacks unzip into the
 * app's files/www folder, clear the download directory and report to the stored callback. The
 * spinner and the callback are fields shared by the request and its later callbacks, so only the
 * latest request's callback gets a result.
 */
package com.zalrevio.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalrevio.mobilecheckroom.util.FileUtils;
import com.zalrevio.mobilecheckroom.util.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Update extends CordovaPlugin {
	
	private CallbackContext mCallBackContext;
	private ProgressDialog progressDialog;
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		
	    boolean isValid = false ;
	    // Stored for every action, but only downloadWebContent answers; any other action makes
	    // execute return false.
	    mCallBackContext = callbackContext;
	    
		if ("downloadWebContent".equals(action)){
			// getString throws JSONException when argument 0 is missing, and that propagates out
			// of execute.
			String url = args.getString(0);
			downLoadWebContent(url);
			isValid = true;
		}	
		return isValid;
	}

	/**
	 * 下载网页资源压缩包
	 * @param zipUrl
	 */
	private void downLoadWebContent(final String zipUrl) {  
        progressDialog = new ProgressDialog(cordova.getActivity());  
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
        // Not cancelable, so the spinner only closes through the dismiss calls in the download
        // callbacks.
        progressDialog.setCancelable(false);  
        progressDialog.setMessage("正在更新，请稍候！");  
        progressDialog.show();  
          
        // 60-second timeout, no retries, and a one-thread pool, so this instance's requests run
        // one at a time.
        HttpUtils httpUtils = new HttpUtils(60000);  
        httpUtils.configRequestRetryCount(0); //失败尝试次数  
        //同时只下一个  
        httpUtils.configRequestThreadPoolSize(1);  
        // Names the local file after the text following the last slash, so a URL ending in
        // /pkg/web.zip saves web.zip; with no slash, lastIndexOf gives -1 and the whole URL
        // becomes the name.
        final String fileName = getWebDirectoryPath(cordova.getActivity()) + File.separator + zipUrl.substring(zipUrl.lastIndexOf("/")+1, zipUrl.length());  
        httpUtils.download(zipUrl, fileName, true, true, new RequestCallBack<File>() {  
              
  
            @Override  
            public void onSuccess(ResponseInfo<File> responseInfo) {  
                try {  
                    //解压文件
                    ZipUtils.UnZipFolder(fileName , cordova.getActivity().getFilesDir().getAbsolutePath()+"/www");
                    
                    //删除下载目录
                    FileUtils.deleteFile(new File(getWebDirectoryPath(cordova.getActivity())));  
                    
                    // If this deletion reports failure the dialog is dismissed at once; success is
                    // still reported after the delay below either way.
                    boolean isDelete = FileUtils.deleteFile(new File(getWebDirectoryPath(cordova.getActivity()))); 
                    if (!isDelete) {
                        progressDialog.dismiss();
                    }
                    
                    // Waits one second, then closes the spinner and calls success.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            mCallBackContext.success();
                        }
                    }, 1000); 
					} catch (Exception e) {
						// An exception from unzipping or deleting ends the request, with the
						// exception text as the error.
						progressDialog.dismiss();
						mCallBackContext.error(e.toString());
					}
				}
  
            @Override  
            public void onFailure(HttpException error, String msg) {  
                progressDialog.dismiss();  
                mCallBackContext.error(msg);  
                }  
            });  
        }

	/**
	 * JSON String转Map
	 * @param jsonStr
	 * @return
	 */
	private Map<String, Object> toMap(String jsonStr) {
		// Copies only the top-level keys; nested objects and arrays stay as JSONObject or
		// JSONArray values. On malformed JSON the stack trace is printed and an empty or partial
		// map is returned.
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			Iterator<String> keys = jsonObj.keys();
			
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = jsonObj.get(key);
				result.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Uses the Android/data/<package>/web folder under external storage when it is mounted,
	 * otherwise the app cache directory, and creates it if missing. The absolute path comes back
	 * without a trailing separator, so callers add File.separator.
	 */
	public static String getWebDirectoryPath(Context context){  
        File cache = null;  
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
            cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath()  
                    + "/Android/data/" + context.getPackageName() + "/web/");  
        }else{  
            cache = context.getCacheDir() ;  
        }  
        if (! cache.exists()){  
            cache.mkdirs();  
        }  
          return cache.getAbsolutePath();  
      }  
}
