/*
 * Stores OpCache records in preferences as JSON strings, one per key, and keeps a comma-separated
 * index of those keys under K so deleteAll can remove them all. getCacheString nests the position
 * and check item ids and names in their own objects beside status, and getOpCache reads that same
 * shape back. Only writes made through putCacheString register a key in the index; keys stored any
 * other way are not removed by deleteAll.
 */
package com.zalrevio.mobilecheckroom.logical;

import android.content.Context;
import android.text.TextUtils;

import com.zalrevio.mobilecheckroom.util.PrefsUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagramOperateCache {

	public static final String K = "diagramOperateCache";
	public static final String K_POSITION = "position";
	public static final String K_CHECKITEM = "checkitem";
	public static final String K_NAME = "name";
	public static final String K_ID = "id";
	public static final String K_STATUS = "status";

	public static class OpCache implements Serializable {

		private static final long serialVersionUID = 1329633280608835643L;
		public String status, positionId, positionName, checkId, checkName;

		@Override
		public String toString() {
			return "OpCache [status=" + status + ", positionId=" + positionId + ", positionName=" + positionName + ", checkId=" + checkId + ", checkName="
					+ checkName + "]";
		}

	}

	public static void putCacheString(Context ctx, String key, OpCache c) throws JSONException {
		String cs = getCacheString(c);
		putCacheString(ctx, key, cs);
	}

	public static void putCacheString(Context ctx, String key, String cs) throws JSONException {

		PrefsUtils.putString(ctx, key, cs);

		// K holds the comma-separated list of all cached keys
		String keys = PrefsUtils.getString(ctx, K);
		if (TextUtils.isEmpty(keys)) {
			keys = key;
		} else {
			// The key is appended even when it is already listed, so writing the same key twice
			// leaves it in the index twice, and deleteAll then removes it twice.
			keys += "," + key;
		}
		PrefsUtils.putString(ctx, K, keys);
	}

	public static void deleteAll(Context ctx) {
		String keys = PrefsUtils.getString(ctx, K);
		if (!TextUtils.isEmpty(keys)) {
			String[] kArray = keys.split(",");
			for (String s : kArray) {
				PrefsUtils.remove(ctx, s);

			}
		}
		// The index entry itself is removed last, even when it was empty.
		PrefsUtils.remove(ctx, K);
	}

	public static String getCacheByKey(Context ctx, String key) throws JSONException {
		return PrefsUtils.getString(ctx, key);

	}

	public static OpCache getCacheObjByKey(Context ctx, String key) throws JSONException {
		String str = PrefsUtils.getString(ctx, key);
		return getOpCache(str);

	}

	public static String getCacheString(OpCache c) throws JSONException {
		JSONObject obj = new JSONObject();
		// org.json drops a key whose value is null, so a null field is left out of the output and
		// comes back as null through getOpCache's optString fallback.
		obj.put(K_STATUS, c.status);

		JSONObject position = new JSONObject();
		position.put(K_ID, c.positionId);
		position.put(K_NAME, c.positionName);
		obj.put(K_POSITION, position);

		JSONObject checkItem = new JSONObject();
		checkItem.put(K_ID, c.checkId);
		checkItem.put(K_NAME, c.checkName);
		obj.put(K_CHECKITEM, checkItem);
		return obj.toString();

	}

	public static OpCache getOpCache(String cs) throws JSONException {
		OpCache cache = null;
		// An empty or missing stored string yields null rather than an empty OpCache.
		if (TextUtils.isEmpty(cs)) {
			return null;
		} else {
			JSONObject obj = new JSONObject(cs);
			String status = obj.optString(K_STATUS, null);
			// Unlike the text fields, the position and checkitem objects are required;
			// getJSONObject throws JSONException if either is absent.
			JSONObject position = obj.getJSONObject(K_POSITION);
			JSONObject checkItem = obj.getJSONObject(K_CHECKITEM);

			cache = new OpCache();
			cache.status = status;
			cache.positionId = position.optString(K_ID, null);
			cache.positionName = position.optString(K_NAME, null);
			cache.checkId = checkItem.optString(K_ID, null);
			cache.checkName = checkItem.optString(K_NAME, null);

			return cache;
		}
	}

}
