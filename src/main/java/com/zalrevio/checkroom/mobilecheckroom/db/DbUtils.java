/*
 * Builds database file names: tenant "t1" and user "u1" give "t1_u1.db".
 */
package com.zalrevio.checkroom.mobilecheckroom.db;

public class DbUtils {

	public static String getDbName(String tenantCode, String userCode) {
		return tenantCode + "_" + userCode + ".db";
	}
	
	public static String getDbName(String dbName) {
		String dbNameWithPostfix = dbName;
		// Checks for ".db" anywhere, so "a.db.bak" is kept as is.
		if (!dbName.contains(".db")) {
			dbNameWithPostfix = dbName + ".db";
		}
		return dbNameWithPostfix;
	}
}
