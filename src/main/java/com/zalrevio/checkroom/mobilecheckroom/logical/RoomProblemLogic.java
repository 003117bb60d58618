/*
 * Reads a server response with fastjson's streaming JSONReader and collects it into one
 * BatchRoomSet. parseJson walks the top-level object key by key. errCode and errMsg fill an
 * MResponseException, and download_timestamp is a single string. Every other key must name a Type
 * constant, and its value is an array of entity objects read into the matching list. Room, project
 * and building IDs are lowercased as they are read. Error keys do not stop the walk; the exception
 * is thrown only after the whole object has been consumed.
 */
package com.zalrevio.checkroom.mobilecheckroom.logical;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONReader;
import com.zalrevio.checkroom.mobilecheckroom.entity.BatchRoom;
import com.zalrevio.checkroom.mobilecheckroom.entity.BatchRoomDeliveryRejection;
import com.zalrevio.checkroom.mobilecheckroom.entity.BatchRoomSet;
import com.zalrevio.checkroom.mobilecheckroom.entity.CheckRoomProblem;
import com.zalrevio.checkroom.mobilecheckroom.entity.CheckRoomProblemLog;
import com.zalrevio.checkroom.mobilecheckroom.entity.ProblemImages;
import com.zalrevio.checkroom.mobilecheckroom.entity.RoomSatisfactionValue;

import java.util.ArrayList;
import java.util.List;

public class RoomProblemLogic {
	/**
	 * Constant names must match the JSON keys exactly, since parseJson resolves each key with
	 * valueOf; a key that matches no constant makes valueOf throw IllegalArgumentException.
	 */
	private enum Type {
		download_timestamp,
		batch_room,//房屋分组
		checkroom_problem,//现场问题
		problem_images,//现场问题的照片
		checkroom_problem_log,//现场问题追踪记录
		room_satisfaction_value, //房子的满意度得分
		delivery_rejection,//购房人非正常退货/退户 信息
		; 
	}

	public static BatchRoomSet parseJson(JSONReader reader) throws MResponseException {
		// Each list starts empty, so a section missing from the response yields an empty list
		// rather than null.
		List<BatchRoom> batchRoomList = new ArrayList<BatchRoom>();
		List<CheckRoomProblem> problemList = new ArrayList<CheckRoomProblem>();
		List<CheckRoomProblemLog> problemLogList = new ArrayList<CheckRoomProblemLog>();
		List<ProblemImages> problemImageList = new ArrayList<ProblemImages>();
        List<RoomSatisfactionValue> roomSatisfactionValueList = new ArrayList<>();
        List<BatchRoomDeliveryRejection> deliveryRejectionList = new ArrayList<>();

		boolean isException = false;
		MResponseException mResponseException = new MResponseException();
		// Stays empty when the response has no download_timestamp key.
		String downloadTimestamp = "";
		reader.startObject();
		while (reader.hasNext()) {
			String key = reader.readString();
			// Seeing either error key sets isException, but the value is still read so the reader
			// moves on to the next key.
			if ("errCode".equals(key)) {
				isException = true;
				String errCode = reader.readString();
				mResponseException.setErrCode(errCode);
				continue;
			} else if ("errMsg".equals(key)) {
				isException = true;
				String errMsg = reader.readString();
				mResponseException.setErrMsg(errMsg);
				continue;
			}
			Type type = Type.valueOf(key);
			// The timestamp is a scalar, so it is read directly and the array handling below is
			// skipped.
			if(type== Type.download_timestamp){
				downloadTimestamp = reader.readString();
				continue;
			}
			reader.startArray();
			while (reader.hasNext()) {
				switch (type) {
				case batch_room:
					BatchRoom batchRoom = reader.readObject(BatchRoom.class);
					// Non-empty IDs are lowercased, so a roomId of "AB12" is stored as "ab12";
					// empty or null IDs are left as they are.
					if (!TextUtils.isEmpty(batchRoom.getRoomId())) {
						batchRoom.setRoomId(batchRoom.getRoomId().toLowerCase());
					}
					if (!TextUtils.isEmpty(batchRoom.getBuildingId())) {
						batchRoom.setBuildingId(batchRoom.getBuildingId().toLowerCase());
					}
					batchRoomList.add(batchRoom);
					break;
				case checkroom_problem:
					CheckRoomProblem problem = reader.readObject(CheckRoomProblem.class);
					if (!TextUtils.isEmpty(problem.getRoomId())) {
						problem.setRoomId(problem.getRoomId().toLowerCase());
					}
					if (!TextUtils.isEmpty(problem.getProjId())) {
						problem.setProjId(problem.getProjId().toLowerCase());
					}
					if (!TextUtils.isEmpty(problem.getBuildingId())) {
						problem.setBuildingId(problem.getBuildingId().toLowerCase());
					}
					problemList.add(problem);
					break;
				case problem_images:
					ProblemImages problemImage = reader.readObject(ProblemImages.class);
					problemImageList.add(problemImage);
					break;
				case checkroom_problem_log:
					CheckRoomProblemLog problemLog = reader.readObject(CheckRoomProblemLog.class);
					problemLogList.add(problemLog);
					break;
				case room_satisfaction_value:
                    RoomSatisfactionValue roomSatisfactionValue = reader.readObject(RoomSatisfactionValue.class);
                    roomSatisfactionValueList.add(roomSatisfactionValue);
                    break;
				case delivery_rejection:
                    BatchRoomDeliveryRejection rejection = reader.readObject(BatchRoomDeliveryRejection.class);
                    deliveryRejectionList.add(rejection);
                    break;
				default:
					break;
				}
			}
			reader.endArray();
		}
		reader.endObject();

		// When an error key was present, the parsed lists are dropped and the exception is thrown,
		// even if every section was read successfully.
		if (isException) {
			throw mResponseException;
		} else {
			BatchRoomSet batchRoomSet = new BatchRoomSet();
			batchRoomSet.setRoomList(batchRoomList);
            batchRoomSet.setDeliveryRejectionList(deliveryRejectionList);
            batchRoomSet.setDownloadTimestamp(downloadTimestamp);
            batchRoomSet.setProblemImageList(problemImageList);
            batchRoomSet.setProblemList(problemList);
            batchRoomSet.setProblemLogList(problemLogList);
            batchRoomSet.setRoomSatisfactionValueList(roomSatisfactionValueList);
			return batchRoomSet;
		}

	}
}
