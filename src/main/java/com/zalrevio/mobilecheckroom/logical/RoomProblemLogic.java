/*
 * Turns a streamed JSON response into a BatchRoomSet. Each top-level key names a table, and its
 * array is read into a typed list. download_timestamp holds a plain string. errcode and errmsg
 * mark a server error. The whole object is always consumed first, and only then is an error
 * thrown, in place of the set.
 */
package com.zalrevio.mobilecheckroom.logical;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONReader;
import com.zalrevio.mobilecheckroom.entity.BatchRoom;
import com.zalrevio.mobilecheckroom.entity.BatchRoomDeliveryRejection;
import com.zalrevio.mobilecheckroom.entity.BatchRoomSet;
import com.zalrevio.mobilecheckroom.entity.CheckRoomProblem;
import com.zalrevio.mobilecheckroom.entity.CheckRoomProblemLog;
import com.zalrevio.mobilecheckroom.entity.ProblemImages;
import com.zalrevio.mobilecheckroom.entity.RoomSatisfactionValue;

import java.util.ArrayList;
import java.util.List;

public class RoomProblemLogic {

    /**
     * Keys are matched to these constants by exact name, so a JSON key must spell a constant
     * exactly. Enum.valueOf throws IllegalArgumentException for any other key.
     */
    private static enum Type {
        download_timestamp, // 下载时间戳（非表字段，故在此增加，不单独进行声明）
        batch_room, checkroom_problem, problem_images, checkroom_problem_log, room_satisfaction_value, delivery_rejection
    };

    /**
     * 解析json
     * 
     * @param reader
     * @return
     */
    public static BatchRoomSet parseJson(JSONReader reader) throws MResponseException {
        // 分区批次明细表
        List<BatchRoom> roomList = new ArrayList<BatchRoom>();
        // 质量问题明细表
        List<CheckRoomProblem> problemList = new ArrayList<CheckRoomProblem>();
        // 质量问题操作记录表
        List<CheckRoomProblemLog> problemLogList = new ArrayList<CheckRoomProblemLog>();
        // 质量问题图片记录表
        List<ProblemImages> problemImageList = new ArrayList<ProblemImages>();
        // 房间评价表
        List<RoomSatisfactionValue> roomSatisfactionValueList = new ArrayList<RoomSatisfactionValue>();
        // 交付信息表
        List<BatchRoomDeliveryRejection> deliveryRejectionList = new ArrayList<BatchRoomDeliveryRejection>();
        String key;
        String downloadTimestamp = "";
        // Created in advance and filled as error keys appear, because errcode and errmsg can come
        // in either order, and either one alone marks the response as failed.
        MResponseException responseEx = new MResponseException(); // 是否返回errCode和errMsg
        boolean success = true;
        reader.startObject();
        while (reader.hasNext()) {
            key = reader.readString();
            if ("errcode".equals(key)) {
                success = false;
                String errCode = reader.readString();
                responseEx.setErrCode(errCode);
            } else if ("errmsg".equals(key)) {
                success = false;
                String errMsg = reader.readString();
                responseEx.setErrMsg(errMsg);
            } else {
                // Any key other than errcode or errmsg must name a Type constant.
                Type type = Type.valueOf(key);
                if (type == Type.download_timestamp) {
                    downloadTimestamp = reader.readString();
                } else {
                    // Every table key except download_timestamp must hold an array. Elements are
                    // read one after another until the array ends.
                    reader.startArray();
                    while (reader.hasNext()) {
                        // download_timestamp never reaches this switch, because it is handled
                        // above.
                        switch (type) {
                            case batch_room:
                                BatchRoom roomBean = reader.readObject(BatchRoom.class);
                                // Room and building ids are lowercased (a batch room has no project
                                // id). Null or empty ids are left as they are.
                                if(!TextUtils.isEmpty(roomBean.getRoomId())){
                                    roomBean.setRoomId(roomBean.getRoomId().toLowerCase());
                                }
                                if(!TextUtils.isEmpty(roomBean.getBuildingId())){
                                    roomBean.setBuildingId(roomBean.getBuildingId().toLowerCase());
                                }
                                roomList.add(roomBean);
                                break;
                            case checkroom_problem:
                                // Unlike batch rooms, problem rows also carry a project id, and
                                // all three ids are lowercased.
                                CheckRoomProblem problem = reader.readObject(CheckRoomProblem.class);
                                if(!TextUtils.isEmpty(problem.getRoomId())){
                                    problem.setRoomId(problem.getRoomId().toLowerCase());
                                }
                                if(!TextUtils.isEmpty(problem.getProjId())){
                                    problem.setProjId(problem.getProjId().toLowerCase());
                                }
                                if(!TextUtils.isEmpty(problem.getBuildingId())){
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
                                RoomSatisfactionValue value = reader.readObject(RoomSatisfactionValue.class);
                                roomSatisfactionValueList.add(value);
                                break;
                            case delivery_rejection:
                                BatchRoomDeliveryRejection delivery = reader
                                        .readObject(BatchRoomDeliveryRejection.class);
                                deliveryRejectionList.add(delivery);
                                break;
                        }
                    }
                    reader.endArray();
                }
            }
        }
        reader.endObject();
        // Thrown only after endObject, so the reader is already past the response object. For
        // example, {"errcode":"1","batch_room":[...]} still reads the rooms and then discards
        // them.
        if (!success) {
            throw responseEx;
        }
        // Every list is set even when empty, so the set never holds a null list. The timestamp is
        // "" when the key is absent.
        BatchRoomSet roomSet = new BatchRoomSet();
        roomSet.setRoomList(roomList);
        roomSet.setDeliveryRejectionList(deliveryRejectionList);
        roomSet.setDownloadTimestamp(downloadTimestamp);
        roomSet.setProblemImageList(problemImageList);
        roomSet.setProblemList(problemList);
        roomSet.setProblemLogList(problemLogList);
        roomSet.setRoomSatisfactionValueList(roomSatisfactionValueList);
        return roomSet;
    }
}
