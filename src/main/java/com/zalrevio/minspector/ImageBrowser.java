package com.zalrevio.minspector;

import android.content.Intent;
import android.text.TextUtils;

import com.zalrevio.L;
import com.zalrevio.image.browser.ImagePagerActivity;
import com.zalrevio.util.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ImageBrowser extends CordovaPlugin {

	private static final String TAG = "ImageBrowser";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		L.i(TAG, "action:" + action);
		if ("open".equals(action)) {
			// These reads sit outside the try block, so a missing or mistyped argument throws
			// JSONException to Cordova instead of reaching the error callback.
			String imageUrlData = args.getString(0);
			int selectedIndex = args.getInt(1);
			try {
				JSONArray array = new JSONArray(imageUrlData);
				List<String> pictureURL = new ArrayList<String>();
				if (array != null && array.length() > 0) {
					L.d(TAG, "urls:" + array + ", selectedIndex:" + selectedIndex);
					for (int i = 0; i < array.length(); i++) {
						String path = array.getString(i);
						if (!TextUtils.isEmpty(path)) {
							int indexOf = path.indexOf("www");
							if (path.startsWith("assets") && indexOf != -1) {
								File file = new File(StorageUtils.getWwwDir(cordova.getActivity()), array
										.getString(i).substring(indexOf));
								pictureURL.add("file://" + file.getAbsolutePath());
							} else {
								pictureURL.add(array.getString(i));
							}
						}
					}
					L.d(TAG, "pictureURLs:" + pictureURL);
				}
				// The viewer is started even when the list ends up empty.
				Intent intent = new Intent(cordova.getActivity(), ImagePagerActivity.class);
				intent.putExtra("pictureURL", (Serializable) pictureURL);
				intent.putExtra("selectIndex", selectedIndex);
				cordova.getActivity().startActivity(intent);
				callbackContext.success();
				return true;
			} catch (Exception e) {
				// Any failure, such as malformed JSON in the first argument, is reported through
				// the error callback, and execute then returns false.
				callbackContext.error(e.toString());
			}
		}
		return false;
	}
}
