/*
 * Holds shared string constants used across the app. They include broadcast action names for
 * workflow, mobile report, polling and work notifications, string IDs for the workflow, report,
 * address book and message modules, and flags for showing or hiding the workflow and mobile report
 * notifications. getWorkNotificationIntent builds a new Intent with the work notification action
 * on each call, so extras added by one caller do not reach another.
 */
package com.zalrevio.mobilecheckroom.util;

import android.content.Intent;

public class Constants {
	
	public final static String WORKFLOW_ACTION = "com.zalrevio.common.util.workflow";
	public final static String MOBILEREPORT_ACTION = "com.zalrevio.common.util.mobilereport";
	
	/**
	 * These IDs are strings, so comparing them needs equals rather than numeric comparison.
	 */
	public final static String WORKFLOW = "300200";
	public final static String DCYJ = "300001";
	
	//工作流的待办、已发、待阅
	
	public final static String DAIBANID = "300201";
	public final static String CCID = "300202";
	public final static String SENDID = "300203";
	public final static String TODOID = "300204";
	
	//移动报表的单张报表
	public final static String REPORTID = "300501";
	//通讯录
	public final static String ADDRESSBOOK="300603";
	
	public final static String MESSAGEID = "300601";
	public final static String XMPPID = "300602";
	
	public final static String WORKFLOW_NOTIFICATION_GONE = "workflow_notification_gone";
	public final static String WORKFLOW_NOTIFICATION_VISIBLE = "workflow_notification_visible";
	
	public final static String MOBILEREPORT_NOTIFICATION_GONE = "mobilereport_notification_gone";
	public final static String MOBILEREPORT_NOTIFICATION_VISIBLE = "mobilereport_notification_visible";
	
	
	public static final String STARTPOLLING_ACTION = "startpolling_action";
	public static final String STOPPOLLING_ACTION = "stoppolling_action";
	//工作消息通知
	public final static String WORK_NOTIFICATION = "work_notification";
	public static Intent getWorkNotificationIntent(){
		return new Intent(WORK_NOTIFICATION);
	}
}
