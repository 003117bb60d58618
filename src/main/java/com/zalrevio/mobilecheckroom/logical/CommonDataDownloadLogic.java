/*
 * Reads a streamed JSON response and applies the data operations it describes to the named SQLite
 * database inside one non-exclusive transaction. parseJson walks the top-level object, records
 * errcode and errmsg, and hands the result array to parseResult. parseResult sends each entry, by
 * its operation, to the insert, update, delete or fill-back helper. Each statement runs at once
 * unless its exec_time is after_all, in which case it is stored in the returned CommonDataRule
 * together with any file download rules. The rules, set and column_relation keys are read as
 * nested JSON and every other key as a string.
 */
package com.zalrevio.mobilecheckroom.logical;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONReader;
import com.zalrevio.mobilecheckroom.db.DbTools;
import com.zalrevio.mobilecheckroom.db.MSqlBuilder;
import com.zalrevio.mobilecheckroom.db.MStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class CommonDataDownloadLogic {
	private final static String TAG = "CommonDataDownloadLogic";
	private final static String KEY_OPERATION = "operation";
	private final static String KEY_EXEC_TIME = "exec_time";
	private final static String KEY_TABLE = "table";
	private final static String KEY_CONDITION = "condition";
	private final static String KEY_RESULT = "result";
	private final static String KEY_RULES = "rules";
	private final static String KEY_ROWS = "rows";
	private final static String KEY_SETS = "set";
	private final static String EXEC_AFTER = "after_all";
	private final static String OP_INSERT = "insert";
	private final static String OP_REPLACE = "replace_insert";
	private final static String OP_UPDATE = "update";
	private final static String OP_DELETE = "delete";
	private final static String OP_DOWNLOAD = "download";
	private final static String OP_FILLBACK_PATH = "fillback_path";
	private static final String PARAM_CONDITION = "condition";
	private static final String PARAM_TABLE = "table_name";
	private static final String PARAM_RELATIONS = "column_relation";

	public static CommonDataRule parseJson(Context context, String dbName, JSONReader stream) throws MResponseException {
		MResponseException resp = new MResponseException();
		boolean success = true;
		DbTools dbTools = DbTools.getInstance(context, dbName);
		SQLiteDatabase db = dbTools.getDatabase();
		db.beginTransactionNonExclusive();
		CommonDataRule rule = null;
		try {
			// {"result":[" }
			stream.startObject();
			while (stream.hasNext()) {
				String key = stream.readString();
				// Either error key flags failure, even when a result array was also present and
				// already applied.
				if ("errcode".equals(key)) {
					success = false;
					String errcode = stream.readString();
					resp.setErrCode(errcode);
				} else if ("errmsg".equals(key)) {
					success = false;
					String errmsg = stream.readString();
					resp.setErrMsg(errmsg);
				} else if (KEY_RESULT.equals(key)) {
					rule = parseResult(stream, db);
				}
			}
			stream.endObject();
			// The exception is thrown only after the whole object is consumed, so both errcode and
			// errmsg get filled; it also skips setTransactionSuccessful, so every row already
			// written by parseResult is rolled back.
			if (!success) {
				throw resp;
			}
			db.setTransactionSuccessful();
			return rule;
		} finally {
			// Always ends the transaction, so immediate writes are committed only when
			// setTransactionSuccessful was reached, and rolled back on an error response or any
			// exception during parsing.
			db.endTransaction();
		}

	}

	/**
	 * Builds one CommonDataRule for the whole result array; each element is one operation object
	 * whose fields are buffered in datas until that object ends.
	 */
	private static CommonDataRule parseResult(JSONReader stream, SQLiteDatabase db) {
		CommonDataRule rule = new CommonDataRule();
		// [{
		stream.startArray();
		while (stream.hasNext()) {
			Map<String, Object> datas = new HashMap<String, Object>();
			// {"operation":"insert","exec_time":"before","table":"DATABASE","rows":[]}
			stream.startObject();
			while (stream.hasNext()) {
				// operation
				String key = stream.readString();
				// Rows are applied as they are read, using whichever operation, table and
				// exec_time were already buffered, so those keys must come before rows in the
				// object; with exec_time after_all each row statement is deferred into rule
				// instead of being run.
				if (KEY_ROWS.equals(key)) {
					String execTime = (String) datas.get(KEY_EXEC_TIME);
					String operation = (String) datas.get(KEY_OPERATION);
					// [{}]
					if (OP_INSERT.equals(operation)) {
						parseInsert(stream, (String) datas.get(KEY_TABLE), db, rule, EXEC_AFTER.equals(execTime));
					} else if (OP_REPLACE.equals(operation)) {
						parseInsert(stream, (String) datas.get(KEY_TABLE), db, true, rule, EXEC_AFTER.equals(execTime));
					}
				} else if (KEY_SETS.equals(key)) {
					MSqlBuilder.UpdateSet setMap = parseSets(stream);
					datas.put(key, setMap);
				} else if (KEY_RULES.equals(key)) {
					// Download rules are added whatever the entry's operation is.
					List<DownloadUtils.DownloadFileRule> rules = parseDownload(stream);
					rule.addRules(rules);
				} else if (PARAM_RELATIONS.equals(key)) {
					Map<String, String> relationMap = new HashMap<String, String>();
					stream.readObject(relationMap);
					datas.put(key, relationMap);
				} else {
					String value = stream.readString();
					datas.put(key, value);
				}
			}
			stream.endObject();
			// Delete, update and fill-back need the complete object (condition, set,
			// column_relation), so unlike inserts they are handled only after endObject.
			String operation = (String) datas.get(KEY_OPERATION);
			String execTime = (String) datas.get(KEY_EXEC_TIME);
			MStatement stmt = null;
			if (OP_DELETE.equals(operation)) {
				stmt = parseDelete(db, datas);
				// A null statement skips this entry, and nothing is run or queued for it.
				if (stmt == null) {
					continue;
				}
				if (EXEC_AFTER.equals(execTime)) {
					rule.addStatement(stmt);
				} else {
					// Any exec_time other than after_all, e.g. before or absent, runs the
					// statement now inside the open transaction.
					stmt.executeUpdateDelete();
				}
			} else if (OP_UPDATE.equals(operation)) {
				stmt = parseUpdate(db, datas);
				if (stmt == null) {
					continue;
				}
				if (EXEC_AFTER.equals(execTime)) {
					rule.addStatement(stmt);
				} else {
					stmt.executeUpdateDelete();
				}
			} else if (OP_FILLBACK_PATH.equals(operation)) {
				DownloadUtils.DownloadFileRule downloadRule = parseFillBack(datas);
				rule.addRule(downloadRule);
			}
		}
		stream.endArray();
		return rule;
	}

	/**
	 * Turns a fillback_path entry into a rule with needDownload false that pairs the table with
	 * its column_relation map; either field stays null if the entry lacked it.
	 */
	private static DownloadUtils.DownloadFileRule parseFillBack(Map<String, Object> datas) {
		DownloadUtils.DownloadFileRule rule = new DownloadUtils.DownloadFileRule();
		String tableName = (String) datas.get(KEY_TABLE);
		Map<String, String> urlLocalPairs = (Map<String, String>) datas.get(PARAM_RELATIONS);
		rule.tableName = tableName;
		rule.urlLocalPathPairs = urlLocalPairs;
		rule.needDownload = false;
		return rule;
	}

	/**
	 * Each array element becomes one rule, added in array order; fields the element lacks keep the
	 * new rule's defaults.
	 */
	private static List<DownloadUtils.DownloadFileRule> parseDownload(JSONReader stream) {
		stream.startArray();
		List<DownloadUtils.DownloadFileRule> rules = new ArrayList<DownloadUtils.DownloadFileRule>();
		while (stream.hasNext()) {
			DownloadUtils.DownloadFileRule rule = new DownloadUtils.DownloadFileRule();
			stream.startObject();
			while (stream.hasNext()) {
				String key = stream.readString();
				if (PARAM_TABLE.equals(key)) {
					String tableName = stream.readString();
					rule.tableName = tableName;
				} else if (PARAM_RELATIONS.equals(key)) {
					Map<String, String> relations = new HashMap<String, String>();
					stream.readObject(relations);
					rule.urlLocalPathPairs = relations;
				} else if (PARAM_CONDITION.equals(key)) {
					String condition = stream.readString();
					rule.condition = condition;
				}
			}
			stream.endObject();
			rules.add(rule);
		}
		stream.endArray();
		return rules;
	}

	/**
	 * Reads a flat object of column-to-value strings into an update's SET list, e.g.
	 * {"STATUS":"1"} gives addSet("STATUS","1").
	 */
	public static MSqlBuilder.UpdateSet parseSets(JSONReader stream) {
		stream.startObject();
		MSqlBuilder.UpdateSet setMap = new MSqlBuilder.UpdateSet();
		while (stream.hasNext()) {
			String column = stream.readString();
			String value = stream.readString();
			setMap.addSet(column, value);
		}
		stream.endObject();
		return setMap;
	}

	/**
	 * Builds the update from the table, condition and set list buffered in datas; returns null
	 * only when datas is null or empty.
	 */
	private static MStatement parseUpdate(SQLiteDatabase db, Map<String, Object> datas) {
		MStatement stmt = null;
		if (datas != null && !datas.isEmpty()) {
			String tableName = (String) datas.get(KEY_TABLE);
			String condition = (String) datas.get(KEY_CONDITION);
			MSqlBuilder.UpdateSet setMap = (MSqlBuilder.UpdateSet) datas.get(KEY_SETS);
			stmt = MSqlBuilder.updateStatement(db, tableName, setMap.columnNames, setMap.values, condition);
		}
		return stmt;
	}

	/**
	 * Returns null when MSqlBuilder.delete yields empty SQL; the statement is marked TYPE_UPDATE,
	 * matching the executeUpdateDelete call that parseResult makes on it.
	 */
	private static MStatement parseDelete(SQLiteDatabase db, Map<String, Object> datas) {
		String tableName = (String) datas.get(KEY_TABLE);
		String condition = (String) datas.get(KEY_CONDITION);
		String delSql = MSqlBuilder.delete(tableName, condition);
		MStatement stmt = null;
		if (!TextUtils.isEmpty(delSql)) {
			stmt = MStatement.compileStatement(db, delSql);
			stmt.setType(MStatement.TYPE_UPDATE);
		}
		return stmt;
	}

	/**
	 * Plain-insert form; delegates with replace set to false.
	 */
	private static void parseInsert(JSONReader stream, String tableName, SQLiteDatabase db, CommonDataRule rule, boolean lastExec) {
		parseInsert(stream, tableName, db, false, rule, lastExec);
	}

	/**
	 * Each array element is one row; its keys and values go into two parallel lists in the same
	 * order, so index i of names matches index i of values.
	 */
	private static void parseInsert(JSONReader stream, String tableName, SQLiteDatabase db, boolean replace,
			CommonDataRule rule, boolean lastExec) {
		// [
		stream.startArray();
		while (stream.hasNext()) {
			// one row: {"COLUMN":"value", ...}
			stream.startObject();
			List<String> columnNames = new ArrayList<String>();
			List<String> columnValues = new ArrayList<String>();
			while (stream.hasNext()) {
				String column = stream.readString();
				String value = stream.readString();
				columnNames.add(column);
				columnValues.add(value);
			}
			stream.endObject();
			// Insert rows run through executeInsert and replace rows through execute, unless
			// lastExec defers the statement into rule.
			if (!replace) {
				MStatement stmt = MSqlBuilder.insertStatement(db, tableName, columnNames, columnValues);
				if (!lastExec) {
					stmt.executeInsert();
				} else {
					rule.addStatement(stmt);
				}
			} else {
				MStatement stmt = MSqlBuilder.replaceStatement(db, tableName, columnNames, columnValues);
				if (!lastExec) {
					stmt.execute();
				} else {
					rule.addStatement(stmt);
				}
			}

		}
		stream.endArray();
	}
}
