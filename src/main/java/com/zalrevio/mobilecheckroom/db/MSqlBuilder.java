/*
 * Builds SQL strings for create, insert/replace, update, delete and select. Table names, column
 * names and where expressions are joined in as given, and only values become "?" placeholders. The
 * statement factories compile that SQL through MStatement, bind the value list by position and set
 * the statement's type tag.
 */
package com.zalrevio.mobilecheckroom.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * sql语句构造器
 *
 * 提供一些方便拼装sql语句的静态方法 <br/>
 * <br/>
 */
public class MSqlBuilder {

	/**
	 * 获取 CREATE TABLE sql <br/>
	 * CREATE TABLE tablename(....);<br/>
	 * 
	 * @param tablename
	 * @param columns
	 * @return
	 */
	public static String createTable(String tablename, String... columns) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("CREATE TABLE ");
		stringBuilder.append(tablename);
		stringBuilder.append("(");
		// For example createTable("t", "a", "b") gives "CREATE TABLE t(a,b);".
		for (String column : columns) {
			stringBuilder.append(column);
			stringBuilder.append(",");
		}
		// Drops the trailing comma; with no columns it removes the "(" instead, so at least one
		// column is needed.
		stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		stringBuilder.append(");");
		
		return stringBuilder.toString();
	}

	/**
	 * 获取 REPLACE sql语句，主键不冲突时插入一行数据，主键冲突时替换该行数据
	 */
	public static String replace(String tablename, List<String> columns) {
		// REPLACE is SQLite's short form of INSERT OR REPLACE.
		return replaceOrInsert("REPLACE", tablename, columns);
	}


	/**
	 * 获取 insert sql语句 <br/>
	 * 
	 * eg: INSERT INTO Table1(column1,column2) VALUES(?,?)<br/>
	 * 
	 * @param tablename
	 * @param columns
	 * @return
	 */
	public static String insert(String tablename, List<String> columns) {
		return replaceOrInsert("INSERT", tablename, columns);
	}

	private static String replaceOrInsert(String algo, String tablename, List<String> columns) {
		String sql = null;
		// Null or empty columns give a null SQL string, not an exception.
		if (columns == null || columns.size() == 0) {
			return sql;
		}

		StringBuilder stringBuilder = new StringBuilder();
		// For example insert("t", [a, b]) gives "INSERT INTO t (a,b) VALUES (?,?)".
		stringBuilder.append(algo + " INTO " + tablename + " (");
		int count = columns.size();
		for (int i = 0; i < count; i++) {
			String column = columns.get(i);
			stringBuilder.append(column);
			if (i < count - 1) {
				stringBuilder.append(",");
			}
		}

		stringBuilder.append(") VALUES (");
		for (int i = 0; i < count; i++) {
			stringBuilder.append("?");
			if (i < count - 1) {
				stringBuilder.append(",");
			}
		}
		stringBuilder.append(")");

		sql = stringBuilder.toString();
		return sql;
	}

	/**
	 * 返回MStatement insert语句
	 * 
	 * @param db
	 * @param tablename
	 * @param columns
	 * @param bindArgs
	 * @return
	 */
	public static MStatement insertStatement(SQLiteDatabase db, String tablename, List<String> columns,
			List<String> bindArgs) {
		String sql = insert(tablename, columns);
		// bindArgs must follow the same order as columns; value i binds placeholder i+1.
		MStatement mStatement = MStatement.compileStatement(db, sql, bindArgs);
		// Overrides the TYPE_UPDATE that compileStatement sets by default.
		mStatement.setType(MStatement.TYPE_INSERT);

		return mStatement;
	}

	public static MStatement replaceStatement(SQLiteDatabase db, String tablename, List<String> columns,
											  List<String> bindArgs) {
		String sql = replace(tablename, columns);
		MStatement mStatement = MStatement.compileStatement(db, sql, bindArgs);
		// Replace statements are tagged TYPE_GENERAL, not TYPE_INSERT.
		mStatement.setType(MStatement.TYPE_GENERAL);

		return mStatement;
	}

	/**
	 * delete sql
	 * 
	 * @param tablename
	 * @return
	 */
	public static String delete(String tablename) {
		return delete(tablename, null);
	}

	/**
	 * delete sql
	 * 
	 * @param tablename
	 * @param whereExpression
	 * @return
	 */
	public static String delete(String tablename, String whereExpression) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("DELETE FROM " + tablename);
		// An empty or null where expression gives "DELETE FROM t", which removes every row.
		if (!TextUtils.isEmpty(whereExpression)) {
			stringBuilder.append(" WHERE " + whereExpression);
		}
		return stringBuilder.toString();
	}

	/**
	 * update sql
	 * 
	 * @param tablename
	 * @param columns
	 * @param whereExpression
	 * @return
	 */
	public static String update(String tablename, List<String> columns, String whereExpression) {
		String sql = null;
		if (columns == null || columns.size() == 0) {
			return sql;
		}

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("UPDATE " + tablename + " SET ");

		int count = columns.size();
		for (int i = 0; i < count; i++) {
			String column = columns.get(i);
			// For example update("t", [a, b], "id=?") gives "UPDATE t SET a=?,b=? WHERE id=?".
			stringBuilder.append(column + "=?");
			if (i < count - 1) {
				stringBuilder.append(",");
			}
		}

		if (!TextUtils.isEmpty(whereExpression)) {
			stringBuilder.append(" WHERE " + whereExpression);
		}

		sql = stringBuilder.toString();
		return sql;
	}

	/**
	 * Holds columns and values in parallel lists at matching indexes, ready to pass as columns and
	 * bindArgs to updateStatement.
	 */
	public static class UpdateSet {
		public List<String> columnNames = new ArrayList<>();
		public List<String> values = new ArrayList<>();

		public void addSet(String column, String value) {
			columnNames.add(column);
			values.add(value);
		}

	}

	/**
	 * 返回MStatement update语句
	 * 
	 * @param db
	 * @param tablename
	 * @param columns
	 * @param bindArgs
	 * @param whereExpression
	 * @return
	 */
	public static MStatement updateStatement(SQLiteDatabase db, String tablename, List<String> columns,
			List<String> bindArgs, String whereExpression) {
		String sql = update(tablename, columns, whereExpression);
		// Binding is by position, so bindArgs beyond the column count fill any "?" in
		// whereExpression.
		MStatement mStatement = MStatement.compileStatement(db, sql, bindArgs);
		mStatement.setType(MStatement.TYPE_UPDATE);

		return mStatement;
	}

	public static MStatement updateStatement(SQLiteDatabase db, String tablename, String column, String value,
			String whereExpression) {
		// WHERE is always appended, so whereExpression must be a real condition.
		String sql = "UPDATE " + tablename + " SET " + column + "=?" + " WHERE " + whereExpression;
		MStatement mStatement = MStatement.compileStatement(db, sql);
		mStatement.setType(MStatement.TYPE_UPDATE);

		// Only index 1 is bound, so a "?" in whereExpression stays unbound.
		mStatement.bindString(1, value);

		return mStatement;
	}

	/*
	 * select sql语句，columns可以为空
	 */
	public static String query(String tablename, Set<String> columns, String whereExpression) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SELECT ");
		// Column order follows the Set's iteration order; query("t", null, "") gives "SELECT *
		// FROM t".
		if (columns == null || columns.size() == 0) {
			stringBuilder.append("*");
		} else {
			for (String column : columns) {
				stringBuilder.append(column);
				stringBuilder.append(",");
			}
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		}

		stringBuilder.append(" FROM " + tablename);
		if (!TextUtils.isEmpty(whereExpression)) {
			stringBuilder.append(" WHERE " + whereExpression);
		}
		return stringBuilder.toString();
	}

}
