/*
 * Wraps a compiled SQLiteStatement together with an int type tag. The static compileStatement
 * factories compile SQL against a database and can bind a whole value list as strings. Every bind
 * path turns null, "" and the text "null" into "", so these methods never bind SQL NULL. The
 * execute methods pass straight through to the wrapped statement.
 */
package com.zalrevio.mobilecheckroom.db;

import android.text.TextUtils;

import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteStatement;

/**
 * <strong>SQLiteStatement</strong> 的包装类
 *
 * <br/>
 */
public class MStatement {

	/**
	 * These tags are only stored and returned through getType/setType here.
	 */
	public static final int TYPE_INSERT = 18;
	public static final int TYPE_UPDATE = 19;
	public static final int TYPE_GENERAL = 20;

	private SQLiteStatement mStatement = null;

	/**
	 * 根据执行语句的类型返回不同的整数,说明此MStatement的属性
	 */
	private int mType = TYPE_UPDATE;

	private MStatement(SQLiteStatement statement, int type) {
		this.mStatement = statement;
		this.mType = type;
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
		SQLiteStatement sqlStatement = db.compileStatement(sql);
		return new MStatement(sqlStatement);
	}

	/**
	 * A null array leaves all parameters unbound.
	 */
	public static MStatement compileStatement(SQLiteDatabase db, String sql, String[] bindArgs) {
		MStatement statement = MStatement.compileStatement(db, sql);
		statement.bindAllArgsAsStrings(bindArgs);
		return statement;
	}

	public static MStatement compileStatement(SQLiteDatabase db, String sql, List<String> bindValues) {
		MStatement statement = compileStatement(db, sql);
		// Unlike the array overload, bindValues must not be null because size() is called on it.
		String[] bindArgs = new String[bindValues.size()];
		statement.bindAllArgsAsStrings(bindValues.toArray(bindArgs));
		return statement;
	}

	public void bindAllArgsAsStrings(String[] bindArgs) {
		if (bindArgs != null) {
			// Walks from the last value to the first; i is the 1-based parameter index for
			// bindArgs[i-1], e.g. ["a", null, "null"] binds 3→"", 2→"", 1→"a".
			for (int i = bindArgs.length; i != 0; i--) {
				String bindValue = bindArgs[i - 1];
				if (TextUtils.isEmpty(bindValue) || "null".equals(bindValue)) {
					bindValue = "";
				}
				mStatement.bindString(i, bindValue);
			}
		}
	}

	public void bindString(int index, String value) {
		// Same normalisation as bindAllArgsAsStrings, so a value bound here never becomes SQL NULL
		// either.
		if (TextUtils.isEmpty(value) || "null".equals(value)) {
			value = "";
		}
		mStatement.bindString(index, value);
	}

	public int executeUpdateDelete() {
		// Returns the number of rows the UPDATE or DELETE changed.
		return mStatement.executeUpdateDelete();
	}

	/**
	 * @return 插入影响行的id
	 */
	public long executeInsert() {
		return mStatement.executeInsert();
	}

	public void execute() {
		// For statements whose result is not needed, such as DDL.
		mStatement.execute();
	}

	/**
	 * For debugging purpose.
	 */
	@Override
	public String toString() {
		return "MStatement [mStatement=" + mStatement + "]";
	}

}
