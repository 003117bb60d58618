package com.zalrevio.minspector;

/**
 * @Description:下载数据字段的key
 ***********************************************************************************************/
public class DownloadDataFieldKey {

	/** 楼房下的房间 json key */
	public static final String BATCH_ROOM = "batch_room";
	
	/** 楼房下的房间问题 json key*/
	public static final String CHECKROOM_PROBLEM = "checkroom_problem";
	
	/** 案例图片 json key*/
	public static final String PROBLEM_IMAGES = "problem_images";
	
	/** 问题日志 json key*/
	public static final String CHECKROOM_PROBLEM_LOG = "checkroom_problem_log";
}
