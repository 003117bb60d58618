/*
 * Holds string constants that name upload data fields for batch checks: a building id, checked
 * room ids, problem lists that were added, cancelled, sent back or passed, and a problem action
 * log.
 */
package com.zalrevio.minspector;

public class UploadDataFieldKey {
	/**批量检查的楼栋id*/
	public static final String BATCH_BUILDING_ID="batch_building_id";
	/**批量检查房间的房间id列表*/
	public static final String CHECKED_BATCH_ROOM_IDS="checked_batch_room_ids";
	/**批量问题id列表*/
	public static final String ADDED_PROBLEM_LIST="added_problem_list";
	/**批量销号问题列表*/
	public static final String CANCELLED_PROBLEM_LIST="cancelled_problem_list";
	/**批量驳回问题*/
	public static final String SENT_BACK_PROBLEM_LIST="sent_back_problem_list";
	
	/**批量通过房间问题*/
	public static final String PASSED_PROBLEM_LIST="passed_problem_list";
	
	/**问题行为日志*/
	public static final String CHECKROOM_PROBLEM_LOG="checkroom_problem_log";
	

}
