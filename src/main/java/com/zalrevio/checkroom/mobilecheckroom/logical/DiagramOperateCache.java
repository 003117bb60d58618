/*
 * Saves OpCache records, or ready-made strings, in preferences under keys the caller picks, and
 * keeps every key written in a comma-joined index stored under K. Both putCacheString overloads
 * write the value and then append its key to that index. deleteAll reads the index back, removes
 * each listed entry and then removes the index itself. getCacheString and getOpCache convert
 * between OpCache and its nested JSON form, so a record written with the OpCache overload can be
 * read back with getCacheObjByKey.
 */
package com.zalrevio.checkroom.mobilecheckroom.logical;

import android.content.Context;
import android.text.TextUtils;

import com.zalrevio.core.util.PrefsUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagramOperateCache {

	
	//存放所有缓存key的key
	public static final String K = "diagramOperateCache";
	//存放的 值
	public static final String K_STATUS = "status";
	public static final String K_POSITION = "position";
	public static final String K_CHECKITEM = "checkitem";
	//position 、checkitem json 中的字段
	public static final String K_ID = "id";
	public static final String K_NAME = "name";
	
	/**
	 * 添加
	 * @throws JSONException 
	 */
	public static void putCacheString(Context context, String key, OpCache value ) throws JSONException {
		//值
		String cacheString  = getCacheString(value);
		PrefsUtils.putString(context, key, cacheString);
		//把users key 中添加 key
		String users = PrefsUtils.getString(context, K);
		// The first key is stored alone and later keys are appended after a comma, so writing "a"
		// then "b" leaves "a,b". The key is appended on every call, so writing the same key twice
		// lists it twice.
		if(TextUtils.isEmpty(users)){
			users = key;
		}else{
			users += ","+key;
		}
		PrefsUtils.putString(context, K, users);
	}
	
	/**
	 * 添加
	 * @throws JSONException 
	 */
	public static void putCacheString(Context context, String key, String cacheString ) throws JSONException {
		PrefsUtils.putString(context, key, cacheString);
		//把users key 中添加 key
		String users = PrefsUtils.getString(context, K);
		if(TextUtils.isEmpty(users)){
			users = key;
		}else{
			users += ","+key;
		}
		PrefsUtils.putString(context, K, users);
	}
	
	/**清空所有缓存*/
	public static void deleteAll(Context context){
		String users = PrefsUtils.getString(context, K);
		if(!TextUtils.isEmpty(users)){
			// Splitting "a,b" yields the keys "a" and "b", and each is removed in turn.
			String[] keylist = users.split(",");
			for (String userKey : keylist) {
				PrefsUtils.remove(context, userKey);
			}
		}
		// The index is removed last, after every key it listed, so the next put starts a fresh
		// list.
		PrefsUtils.remove(context, K);
	}
	
	public static String getCacheByKey(Context context , String key ) throws JSONException {
		return PrefsUtils.getString(context, key);
	}
	/**
	 * Returns null when the stored string is null or empty, since getOpCache checks for that
	 * before parsing.
	 */
	public static OpCache getCacheObjByKey(Context context , String key ) throws JSONException {
		String cacheString =  PrefsUtils.getString(context, key);

		return getOpCache(cacheString);
	}
	
	/**
	 * Builds {"status":…,"position":{"id":…,"name":…},"checkitem":{"id":…,"name":…}}. org.json
	 * leaves out any entry put with a null value, and getOpCache reads a missing one as null.
	 */
	public static String getCacheString(OpCache obj ) throws JSONException {
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(K_STATUS, obj.status);
		
		JSONObject position = new JSONObject();
		position.put(K_ID, obj.positionId);
		position.put(K_NAME, obj.positionName);
		jsonObject.put(K_POSITION, position);
		
		JSONObject checkitem = new JSONObject();
		checkitem.put(K_ID, obj.checkId);
		checkitem.put(K_NAME, obj.checkName);
		jsonObject.put(K_CHECKITEM, checkitem);
		
		return jsonObject.toString();
	}
	
	/**
	 * Null or empty input gives null rather than an OpCache with null fields.
	 */
	public static OpCache getOpCache(String cacheString) throws JSONException {
		if(TextUtils.isEmpty(cacheString)){
			return null;
		}
		JSONObject jsonObject = new JSONObject(cacheString);
		
		// getJSONObject throws JSONException when position or checkitem is missing; a missing
		// field, left out because it was null, is read back as null.
		String status = jsonObject.optString(K_STATUS, null);
		
		JSONObject position = jsonObject.getJSONObject(K_POSITION);
		JSONObject checkitem = jsonObject.getJSONObject(K_CHECKITEM);
		
		OpCache obj = new OpCache();
		obj.status = status ;
		obj.positionId = position.optString(K_ID, null);
		obj.positionName = position.optString(K_NAME, null);
		
		obj.checkId = checkitem.optString(K_ID, null);
		obj.checkName = checkitem.optString(K_NAME, null);
		
		return obj;
	}
	
	/**
	 * Plain holder for one cached operation; every field is a string and may be null.
	 */
	public static class OpCache implements Serializable{
		private static final long serialVersionUID = 1329633280608835643L;
		
		public String status;
		public String positionId;
		public String positionName;
		public String checkId;
		public String checkName;
		
		@Override
		public String toString() {
			return "OpCache [status=" + status + ", positionId=" + positionId
					+ ", positionName=" + positionName + ", checkId=" + checkId
					+ ", checkName=" + checkName + "]";
		}
		
	}
}
