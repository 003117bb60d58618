/*
 * Cordova plugin with three actions: open a URL in an outside viewer, send an analytics event
 * through TCAgent, and download a zip of web assets and unpack it into the app's files/www folder.
 * TCAgent is also told of each pause and resume of the host activity. During a download the xUtils
 * callbacks post progress, completion or failure messages to updateHandler, which moves the
 * progress bar and closes the dialog. dialog, progressbar and mCallBackContext are set by execute
 * and downLoadWebContent and read by those callbacks.
 */
package com.zalrevio.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalrevio.mobilecheckroom.R;
import com.zalrevio.mobilecheckroom.util.FileUtils;
import com.zalrevio.mobilecheckroom.util.ZipUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装常用工具类
 *
 */
public class Utils extends CordovaPlugin {
	/**
	 * Callback of the latest downloadWebContent call; a new download replaces it even if an
	 * earlier one hasn't answered yet.
	 */
	private CallbackContext mCallBackContext;
	
    /**
     * Message codes for updateHandler. DOWNLOAD_ING is 0, the same as the what of a fresh Message,
     * which is how progress messages reach the default branch.
     */
    private static final int DOWNLOAD_ING = 0; //正在下载  
    private static final int DOWNLOAD_COMPLETE = 1; //完成  
    private static final int DOWNLOAD_FAIL = 2; //失败  
      
    // 进度条  
    private ProgressBar progressbar;  
    // 显示下载进度  
    private Dialog dialog;
    
    /**
     * Created when the plugin is constructed, so it handles messages on that thread's Looper.
     */
    private Handler updateHandler = new Handler() {  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case DOWNLOAD_COMPLETE:  
              if( dialog != null && dialog.isShowing()){  
                  // 移除进度条  
                  dialog.dismiss();  
                  
              }  
                break;  
            case DOWNLOAD_FAIL:  
                // 下载失败  
                if(dialog != null && dialog.isShowing())  
                    dialog.dismiss();
                break;  
            // Every message with a what other than 1 or 2, including progress messages with what
            // 0, must carry a Bundle in obj holding a progress int, or this cast and read fail.
            default:  
                // 取得下载进度  
                Bundle bundle = (Bundle) msg.obj;  
                int progress = bundle.getInt("progress");  
                // 设置进度条位置  
                progressbar.setProgress(progress);  
                break;  
            }  
        }  
    };  
      
	@Override
	public void onResume(boolean multitasking){
		super.onResume(multitasking);
		TCAgent.onResume(cordova.getActivity());
	}
	
	@Override
	public void onPause(boolean multitasking){
		super.onPause(multitasking);
		TCAgent.onPause(cordova.getActivity());
	}
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

	    // Sends an ACTION_VIEW intent for the parsed string; Android throws
	    // ActivityNotFoundException if no app can handle it.
	    if ("openUrlInBrowser".equals(action))
		{		    
		    String Url=args.getString(0);
		    Intent intent = new  Intent();
		    intent.setAction("android.intent.action.VIEW");
		    Uri content_url = Uri.parse(Url);
		    intent.setData(content_url);
		    cordova.getActivity().startActivity(intent);
		}
		else if("track".equals(action)) 
		{		    
		    // All three arguments are required; getString throws JSONException when any of them is
		    // missing.
		    String eventID = args.getString(0);
		    String eventLabel = args.getString(1);
		    String eventParam = args.getString(2);
		    
		    // An empty parameter string sends the event without data; otherwise its top-level JSON
		    // keys become the event's map through toMap.
		    if (!TextUtils.isEmpty(eventParam)) {
		    	Map<String, Object> eventData = this.toMap(eventParam);
		    	TCAgent.onEvent(cordova.getActivity().getApplicationContext(), eventID, eventLabel, eventData);
			} else {
				TCAgent.onEvent(cordova.getActivity().getApplicationContext(), eventID, eventLabel);
			}
		}
		else if("downloadWebContent".equals(action))
		{
			String url = args.getString(0);
			// Only the download answers later, so only its caller is kept.
			mCallBackContext = callbackContext;
			downLoadWebContent(url);
		}
		else {
			// Returning false for unknown actions lets Cordova report them as invalid.
			return false;
		}		
		return true;
	}
		
	/**
	 * 下载网页资源压缩包
	 * @param zipUrl
	 */
	private void downLoadWebContent(final String zipUrl) {  
        // Builds the dialog from R.layout.dialog_down and keeps its progressbar, which
        // updateHandler moves while the download runs.
        dialog = new Dialog(cordova.getActivity());  
        //  加载布局文件   
        LayoutInflater inflater = LayoutInflater.from(cordova.getActivity());  
        View view = inflater.inflate(R.layout.dialog_down, null);  
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);  
        dialog.setContentView(view);  
        dialog.show();
        
		// 60-second timeout, no retries, and one thread, so downloads from this instance run one
		// at a time.
		HttpUtils httpUtils = new HttpUtils(60000);  
		httpUtils.configRequestRetryCount(0); //失败尝试次数  
		//同时只下一个  
        httpUtils.configRequestThreadPoolSize(1);  
		// The saved name is the text after the URL's last slash, so a URL ending in /pkg/web.zip
		// gives web.zip inside getWebDirectoryPath's directory; with no slash the whole URL is
		// used.
		final String fileName = getWebDirectoryPath(cordova.getActivity()) + File.separator + zipUrl.substring(zipUrl.lastIndexOf("/")+1, zipUrl.length());  
		httpUtils.download(zipUrl, fileName, true, true, new RequestCallBack<File>() {  
		    //下载过程中的回调  
            @Override  
            public void onLoading(long total, long current, boolean isUploading) {  
                //这里是回调获取本次进度，total为本次下载的目标文件长度，current为现在已经下载的内容长度  
                int progress = (int) (((float) current / total) * 100);  
                // Progress is current over total as a percentage, so 512 of 2048 bytes gives 25.
                // Message.obtain leaves what at 0, so updateHandler treats this message as
                // progress.
                Message message = Message.obtain();  
                Bundle bundle = new Bundle();  
                bundle.putInt("progress", progress);  
                message.obj = bundle;  
                updateHandler.sendMessage(message);  
            }
  
            @Override  
            public void onSuccess(ResponseInfo<File> responseInfo) {  
                //成功下载，获取本次下载文件的路径  
                try {  
                    //解压文件
                    ZipUtils.UnZipFolder(fileName , cordova.getActivity().getFilesDir().getAbsolutePath()+"/www");
                    
                    // Success is reported as soon as unzipping finishes, before the zip is deleted
                    // and the dialog is closed.
                    mCallBackContext.success();
                    //删除下载的压缩包
                    FileUtils.deleteFile(new File(fileName));
                    updateHandler.sendEmptyMessage(DOWNLOAD_COMPLETE);
					} catch (Exception e) {
						// An exception from unzipping or deleting closes the dialog through the
						// handler and sends the exception text as the error.
						updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
						mCallBackContext.error(e.toString());
					}
				}
  
            @Override  
            public void onFailure(HttpException error, String msg) { 
            	// A failed download closes the dialog through the handler and passes the xUtils
            	// message to JavaScript unchanged.
            	updateHandler.sendEmptyMessage(DOWNLOAD_FAIL);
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
		// map is returned, so the event is still sent.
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
	 * 获取网页资源根路径
	 * @param context
	 * @return
	 */
	public static String getWebDirectoryPath(Context context){  
        // Uses the Android/data/<package>/web folder under external storage when it is mounted,
        // otherwise the app cache directory, and creates it if missing. The path comes back
        // without a trailing separator, which is why downLoadWebContent adds File.separator.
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
