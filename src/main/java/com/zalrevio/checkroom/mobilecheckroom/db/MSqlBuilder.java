/*
 * Builds SQL text for create, insert, replace, update, delete and select, and wraps insert,
 * replace and update into MStatement objects with values bound as strings. Table, column and where
 * text is pasted in as given; only column values become ? placeholders. With no columns the
 * builders return null.
 */
package com.zalrevio.checkroom.mobilecheckroom.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class MSqlBuilder {

	/**
	 * Two parallel lists where each value belongs to the column at the same index; addSet keeps
	 * them in step.
	 */
	public static class UpdateSet {
		public List<String> columnNames = new ArrayList<String>();
		public List<String> values = new ArrayList<String>();

		public void addSet(String columnName, String value) {
			columnNames.add(columnName);
			values.add(value);
		}
	}

	public static String createTable(String table, String... columns) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(table);
		sb.append("(");
		// Each column is a full definition and the trailing comma is dropped, e.g. ("a", "id
		// TEXT", "n INT") gives "CREATE TABLE a(id TEXT,n INT);".
		for (String column : columns) {
			sb.append(column);
			sb.append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(");");
		return sb.toString();
	}

	public static String replace(String table, List<String> columns) {
		return replaceOrInsert("REPLACE", table, columns);
	}

	public static String insert(String table, List<String> columns) {
		return replaceOrInsert("INSERT", table, columns);
	}

	/**
	 * For table t and columns [a, b] this gives "INSERT INTO t (a,b) VALUES (?,?)"; null or empty
	 * columns give null.
	 */
	private static String replaceOrInsert(String start, String table, List<String> columns) {
		String result = null;
		if (columns != null && columns.size() != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(start + " INTO " + table + " (");
			int clen = columns.size();
			for (int i = 0; i < clen; i++) {
				String column = columns.get(i);
				sb.append(column);
				if (i < clen - 1) {
					sb.append(",");
				}
			}
			sb.append(") VALUES (");
			for (int i = 0; i < clen; i++) {
				sb.append("?");
				if (i < clen - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			result = sb.toString();
		}
		return result;
	}

	public static MStatement insertStatement(SQLiteDatabase db, String table, List<String> columnNames,
			List<String> values) {
		String sql = insert(table, columnNames);
		// Values bind by position from 1, so they must follow the column order and count.
		MStatement result = MStatement.compileStatement(db, sql, values);
		result.setType(MStatement.TYPE_INSERT);
		return result;
	}

	public static MStatement replaceStatement(SQLiteDatabase db, String table, List<String> columnNames,
			List<String> values) {
		String sql = replace(table, columnNames);
		MStatement result = MStatement.compileStatement(db, sql, values);
		// The replace statement is tagged TYPE_GENERAL, read back later through getType.
		result.setType(MStatement.TYPE_GENERAL);
		return result;
	}

	public static String delete(String table) {
		return delete(table, null);
	}

	public static String delete(String table, String where) {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM " + table);
		// The where text is appended unbound; a null or empty where deletes every row.
		if (!TextUtils.isEmpty(where)) {
			sb.append(" WHERE " + where);
		}
		return sb.toString();
	}

	public static String update(String table, List<String> columnNames, String where) {
		String result = null;
		if (columnNames != null && columnNames.size() != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + table + " SET ");
			int setSize = columnNames.size();
			for (int i = 0; i < setSize; i++) {
				String columnName = columnNames.get(i);
				// Columns [a, b] with where "id=1" give "UPDATE t SET a=?,b=? WHERE id=1".
				sb.append(columnName + "=?");
				if (i < setSize - 1) {
					sb.append(",");
				}
			}
			if (!TextUtils.isEmpty(where)) {
				sb.append(" WHERE " + where);
			}
			result = sb.toString();
		}
		return result;
	}

	public static MStatement updateStatement(SQLiteDatabase db, String table, List<String> columnNames,
			List<String> values, String where) {
		String sql = update(table, columnNames, where);
		MStatement result = MStatement.compileStatement(db, sql, values);
		result.setType(MStatement.TYPE_UPDATE);
		return result;
	}

	public static MStatement updateStatement(SQLiteDatabase db, String table, String columnName, String value,
			String where) {
		// WHERE is always added here, so where must not be empty; the value is parameter 1, so any
		// ? in where becomes parameter 2 onward and is left for the caller to bind.
		String sql = "UPDATE " + table + " SET " + columnName + "=? WHERE " + where;
		MStatement result = MStatement.compileStatement(db, sql);
		result.setType(MStatement.TYPE_UPDATE);
		result.bindString(1, value);
		return result;
	}

	public static String query(String table, Set<String> columns, String where) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		// Null or empty columns select *; otherwise the Set's iteration order fixes the column
		// order.
		if (columns == null || columns.size() == 0) {
			sb.append("*");
		} else {
			for (String column : columns) {
				sb.append(column);
				sb.append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(" FROM " + table);
		if (!TextUtils.isEmpty(where)) {
			sb.append(" WHERE " + where);
		}
		return sb.toString();
	}
}
