/*
 * Launches SignActivity to capture a signature and reports the saved path back to JavaScript.
 * execute stores the callback and answers right away with a held NO_RESULT. startSign then runs on
 * Cordova's thread pool. onActivityResult later completes that same callback with the "signPath"
 * extra or an error, and also calls MISign.onFinishSign in the web view with the path.
 */
package com.zalrevio.minspector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class MISign extends CordovaPlugin {  
	/**
	 * Request code that ties SignActivity's result back to onActivityResult; results carrying any
	 * other code are ignored.
	 */
	public final static int SIGN_CODE = 95938;	
	public CallbackContext callbackContext;
	
	public static final String func_onfinish_callback = "javascript:MISign.onFinishSign";
	
	@Override  
    public boolean execute(String action, JSONArray args,  
            CallbackContext callbackContext) throws JSONException {  
		// Each call overwrites this field, so only the most recent pending call receives the
		// signing result.
		this.callbackContext = callbackContext;  
        
        boolean result = false;  
        if ("openSign".equals(action)) {  
            args.getString(0);
            cordova.getThreadPool().execute(new Runnable(){
				@Override
				public void run() {
					MISign.this.startSign();			
				}
            });
            
			PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
			// Keeping the callback open lets onActivityResult call success or error on it later.
			r.setKeepCallback(true);
        	callbackContext.sendPluginResult(r);
            
            result = true;  
        }  
        return result;  
    }
	
	private void startSign(){
		Intent intent = new Intent();
		intent.setClass(cordova.getActivity(), SignActivity.class);
		if (cordova != null)  
		{  
		    cordova.startActivityForResult(this, intent, SIGN_CODE);  
		}  
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK
				&& requestCode == SIGN_CODE)
		{
			if(data != null)
			{
				Bundle bundle = data.getExtras();
				String signPath = bundle.getString("signPath");
				
				callbackContext.success(signPath);
				
				//回调function
				String jscallback = func_onfinish_callback+"('"+signPath+"')";
				webView.loadUrl(jscallback);
			}else{
				callbackContext.error("签名失败");
			}
		}else if(resultCode == Activity.RESULT_CANCELED && requestCode == SIGN_CODE)
		{
			callbackContext.error("已取消");
		}
	}
}
