/*
 * Holds the string keys naming each part of the data sent up after checking: problem lists by
 * outcome, the operation log, and checked room and building ids.
 */
package com.zalrevio.checkroom.minspector;

public class UploadDataFieldKey {
	/**
	 * 新增问题列表
	 */
	public static final String ADDED_PROBLEM_LIST = "added_problem_list";
	/**
	 * 复查通过的问题列表
	 */
	public static final String PASSED_PROBLEM_LIST = "passed_problem_list";
	/**
	 * 复查退回的问题列表
	 */
	public static final String SENT_BACK_PROBLEM_LIST = "sent_back_problem_list";
	/**
	 * 撤消的问题列表
	 */
	public static final String CANCELLED_PROBLEM_LIST = "cancelled_problem_list";

	/**
	 * 检房问题操作日志
	 */
	public static final String CHECKROOM_PROBLEM_LOG = "checkroom_problem_log";
	public static final String CHECKED_BATCH_ROOM_IDS = "checked_batch_room_ids";
	public static final String BATCH_BUILDING_ID = "batch_building_id";
}
