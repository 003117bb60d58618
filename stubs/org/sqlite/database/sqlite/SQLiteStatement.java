// Stub of the sqlite.org Android bindings: hands each called member on to android.database.sqlite.
package org.sqlite.database.sqlite;

public final class SQLiteStatement {
	private final android.database.sqlite.SQLiteStatement stmt;

	SQLiteStatement(android.database.sqlite.SQLiteStatement stmt) {
		this.stmt = stmt;
	}

	public void bindString(int index, String value) {
		stmt.bindString(index, value);
	}

	public int executeUpdateDelete() {
		return stmt.executeUpdateDelete();
	}

	public long executeInsert() {
		return stmt.executeInsert();
	}

	public void execute() {
		stmt.execute();
	}

	@Override
	public String toString() {
		return stmt.toString();
	}
}
