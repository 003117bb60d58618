/*
 * Shared key names for tenant and user codes, database version numbers and the database key text.
 */
package com.zalrevio.checkroom.mobilecheckroom.constant;

public class Constant {
	public static final String TENANT_CODE = "tenantCode";
	public static final String USER_CODE = "userCode";
	
	public static int DB_VERSION = 1;
	
	public static int LOG_DB_VERSION = 1;
	
	public static String DB_KEY = "YOUR_DB_KEY";
}
