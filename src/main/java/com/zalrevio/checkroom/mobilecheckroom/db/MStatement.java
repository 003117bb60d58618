/*
 * Wraps a compiled SQLite statement with a type tag and string-only binding. Statements are made
 * through compileStatement, bound, then run with the execute method that matches the tag. Binding
 * turns empty, null and the text "null" into an empty string, so this class never binds an SQL
 * NULL.
 */
package com.zalrevio.checkroom.mobilecheckroom.db;

import android.text.TextUtils;

import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteStatement;

public class MStatement {

	public static final int TYPE_INSERT = 18;
	public static final int TYPE_UPDATE = 19;
	public static final int TYPE_GENERAL = 20;

	private int mType = TYPE_UPDATE;
	private SQLiteStatement mStatement = null;

	private MStatement(SQLiteStatement sqlStatement, int type) {
		mStatement = sqlStatement;
		mType = type;
	}

	private MStatement(SQLiteStatement statement) {
		this(statement, TYPE_UPDATE);
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}
	
	public SQLiteStatement getSqlStatement() {
		return mStatement;
	}

	public static MStatement compileStatement(SQLiteDatabase db, String sql) {
		SQLiteStatement sqliteStatement = db.compileStatement(sql);
		return new MStatement(sqliteStatement);
	}

	public static MStatement compileStatement(SQLiteDatabase db, String sql, String[] bindArgs) {
		MStatement mStatement = MStatement.compileStatement(db, sql);
		mStatement.bindAllArgsAsStrings(bindArgs);
		return mStatement;
	}

	public static MStatement compileStatement(SQLiteDatabase db, String sql, List<String> bindArgs) {
		MStatement mStatement = MStatement.compileStatement(db, sql);
		// A null list fails here, unlike the array overload, which skips binding on null.
		String[] bindArgsArr = new String[bindArgs.size()];
		mStatement.bindAllArgsAsStrings(bindArgs.toArray(bindArgsArr));
		return mStatement;
	}

	public void bindAllArgsAsStrings(String[] bindArgs) {
		if (null != bindArgs) {
			// Walks from the last argument down with i already 1-based, e.g. ["a", null] binds 2
			// to "" then 1 to "a".
			for (int i = bindArgs.length; i != 0; i--) {
				String val = bindArgs[i - 1];
				if (TextUtils.isEmpty(val) || "null".equals(val)) {
					val = "";
				}
				mStatement.bindString(i, val);
			}
		}
	}

	public void bindString(int index, String value) {
		if (TextUtils.isEmpty(value) || "null".equals(value)) {
			value = "";
		}
		mStatement.bindString(index, value);
	}

	/**
	 * Used for update and delete tags; executeInsert instead returns the new row id.
	 */
	public int executeUpdateDelete() {
		return mStatement.executeUpdateDelete();
	}

	public long executeInsert() {
		return mStatement.executeInsert();
	}
	
	public void execute() {
		mStatement.execute();
	}

	@Override
	public String toString() {
		return "MStatement [mStatement=" + mStatement + "]";
	}

}
