/*
 * Carries a server error code and message, set through the setters after construction, and turns
 * them back into the errcode/errmsg JSON object.
 */
package com.zalrevio.mobilecheckroom.logical;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server answered {"errcode":..,"errmsg":..} instead of data.
 */
public class MResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	private String errCode;
	private String errMsg;

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	/**
	 * @return {"errcode":..,"errmsg":..} as the page reads other errors
	 */
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		// A field never set is null, and put with a null value removes the key, so the object then
		// lacks that key.
		try {
			obj.put("errcode", errCode);
			obj.put("errmsg", errMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
