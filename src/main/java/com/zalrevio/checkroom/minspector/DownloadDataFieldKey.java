/*
 * Holds the string keys under which downloaded data sets are looked up; each value is the
 * lowercase form of its constant name.
 */
package com.zalrevio.checkroom.minspector;

public class DownloadDataFieldKey {
	/**
	 * 检房任务
	 */
	public static final String BATCH_ROOM = "batch_room";
	/**
	 * 检房问题
	 */
	public static final String CHECKROOM_PROBLEM = "checkroom_problem";
	/**
	 * 检房问题操作日志
	 */
	public static final String CHECKROOM_PROBLEM_LOG = "checkroom_problem_log";

	/**
	 * 问题图片地址
	 */
	public static final String PROBLEM_IMAGES = "problem_images";

}
