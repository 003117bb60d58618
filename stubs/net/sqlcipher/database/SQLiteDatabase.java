// Plain stand-in for SQLCipher, which cannot decrypt here: it opens nothing and its statements do nothing.
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {
	public static final int CREATE_IF_NECESSARY = 0x10000000;
	public static final int NO_LOCALIZED_COLLATORS = 0x10;

	public static void loadLibs(Context context) {
	}

	/**
	 * Opens nothing and ignores the password, unlike SQLCipher, which opens and decrypts the file
	 * with it.
	 */
	public static SQLiteDatabase openDatabase(String path, String password, Object factory, int flags, Object hook) {
		return new SQLiteDatabase();
	}

	public void rawExecSQL(String sql) {
	}

	public void close() {
	}
}
