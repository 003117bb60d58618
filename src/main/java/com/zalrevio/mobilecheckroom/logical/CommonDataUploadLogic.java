/*
 * Converts a JSON array of upload rule objects into UploadRule instances, one per element in array
 * order. Each element must carry table_name, condition and a column_relation object, because
 * getString and getJSONObject throw JSONException on a missing key; condition may be an empty
 * string.
 */
package com.zalrevio.mobilecheckroom.logical;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonDataUploadLogic {
	private final static String PARAM_RELATIONS = "column_relation";
	private final static String PARAM_TABLE = "table_name";
	private final static String PARAM_CONDITION = "condition";

	public static List<UploadUtils.UploadRule> parseRules(JSONArray json) throws JSONException {
		List<UploadUtils.UploadRule> rules = new ArrayList<UploadUtils.UploadRule>();
		// [{"table_name":"CHECKRECORDDETAILLOGGERS","column_relation":{"CHECKRECORDID":"CHECKRECORDID","CHECKDETAIL":"CHECKDETAIL","JSONWS":"SIGJSONWS"},"condition":""},]

		for (int i = 0; i < json.length(); i++) {
			JSONObject obj = json.getJSONObject(i);
			UploadUtils.UploadRule rule = new UploadUtils.UploadRule();
			String tableName = obj.getString(PARAM_TABLE);
			String condition = obj.getString(PARAM_CONDITION);
			JSONObject columnNameMap = obj.getJSONObject(PARAM_RELATIONS);
			Map<String, String> relations = new HashMap<String, String>();
			Iterator<String> keys = columnNameMap.keys();
			while (keys.hasNext()) {

				String localColumn = keys.next();
				// Keys are taken as local columns and values as server columns, e.g.
				// "JSONWS":"SIGJSONWS" maps JSONWS to SIGJSONWS.
				String serverColumn = columnNameMap.getString(localColumn);
				relations.put(localColumn, serverColumn);
			}

			rule.tableName = tableName;
			rule.condition = condition;
			rule.relations = relations;
			rules.add(rule);
		}
		return rules;
	}

}
