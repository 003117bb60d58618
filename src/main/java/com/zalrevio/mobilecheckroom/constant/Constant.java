/*
 * Shared static values: database version numbers, tenant/user code key strings, and the passphrase
 * DbTools uses when opening SQLCipher-encrypted files.
 */
package com.zalrevio.mobilecheckroom.constant;

/**
 * 常量池
 *
 */
public class Constant {
	
	public static int DB_VERSION = 1;
	public static int LOG_DB_VERSION=1;
	public static final String TENANT_CODE="tenantCode";
	public static final String USER_CODE="userCode";
	/**
	 * 数据库密码
	 */
	public static String DB_KEY = "PLACEHOLDER_DB_KEY";
	
}
