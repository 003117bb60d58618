/*
 * Keeps a local xUtils DbUtils database in step with a server for one batch building, identified
 * by batchBuildingId. saveDownloadedData first reads the pending local changes, then hands them
 * with the downloaded data to DownloadDataCombiner, and then replaces the stored rooms, problems,
 * images, satisfaction values and non-local rejections, while only adding problem logs.
 * getUploadDataString collects the pending local changes and turns them into one JSON string
 * through ObjectConverter and fastjson. Pending changes are found by joining the data_increment
 * table on relation_id, filtered by its type, operation and batch_building_id columns. Other
 * queries list problem images and signatures whose remote URL or local path is still empty. All
 * work goes through the single DbUtils given to the constructor, and no method here opens a
 * transaction.
 */
package com.zalrevio.minspector;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.zalrevio.mobilecheckroom.entity.AbnormalClosedProblem;
import com.zalrevio.mobilecheckroom.entity.BatchBuilding;
import com.zalrevio.mobilecheckroom.entity.BatchRoom;
import com.zalrevio.mobilecheckroom.entity.BatchRoomDeliveryRejection;
import com.zalrevio.mobilecheckroom.entity.BatchRoomSet;
import com.zalrevio.mobilecheckroom.entity.CheckRoomProblem;
import com.zalrevio.mobilecheckroom.entity.CheckRoomProblemLog;
import com.zalrevio.mobilecheckroom.entity.PassedCheckRoomProblem;
import com.zalrevio.mobilecheckroom.entity.ProblemImages;
import com.zalrevio.mobilecheckroom.entity.RoomSatisfactionValue;
import com.zalrevio.mobilecheckroom.entity.SentbackCheckRoomProblem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 本地操作数据类
 */
public class LocalOperationData {
    /**
     * 数据库操作类
     */
    private DbUtils db;

    /**
     * 构造函数
     *
     * @param db 数据库操作类
     */
    public LocalOperationData(DbUtils db) {
        // Every method uses this handle, and nothing checks it for null, so a null db fails with a
        // NullPointerException on the first query.
        this.db = db;
    }

    /**
     * 保存下载下来的数据
     *
     * @param batchBuildingId 批次楼栋UUID
     * @param resultSet       返回的数据
     * @throws DbException
     */
    public void saveDownloadedData(String batchBuildingId, BatchRoomSet resultSet) throws DbException {
        //下载的房间数据列表
        List<BatchRoom> batchRoomList = resultSet.getRoomList();

        //获取已经检测过的房间列表
        List<String> checkedRoomIdList = getCheckedBatchRoomIdList(batchBuildingId);

        //将下载下来的房间与本地已检测的房间合并
        DownloadDataCombiner.combineRoomData(batchRoomList, checkedRoomIdList);

        // This list, like checkedRoomIdList, must be read before the delete below, because both
        // queries inner-join batch_room, and once this building's rows are deleted they would
        // return nothing.
        List<BatchRoom> localLastBatchRoomList = getDeliveryRoomList(batchBuildingId);
        //将下载下来的房间状态与本地的房间状态合并
        DownloadDataCombiner.combineRoomStatuData(batchRoomList, localLastBatchRoomList);

        //删除本批次该楼栋下的数据
        db.delete(BatchRoom.class, WhereBuilder.b("batch_building_id", "=", batchBuildingId));
        // The merged download list replaces the rows deleted on the line above, so the room table
        // for this building now holds only what the merge produced.
        db.saveBindingIdAll(batchRoomList);

        //下载的问题数据列表
        List<CheckRoomProblem> problemList = resultSet.getProblemList();

        // These five reads must also come before the checkroom_problem delete further down,
        // because each inner-joins checkroom_problem and would come back empty afterwards.
        List<CheckRoomProblem> addedProblemList = getAddedProblemList(batchBuildingId);
        List<PassedCheckRoomProblem> passedProblemList = getPassedProblemList(batchBuildingId);
        List<SentbackCheckRoomProblem> sentbackProblemList = getSentbackProblemList(batchBuildingId);
        List<AbnormalClosedProblem> abnormalClosedProblemList = getAbnormalClosedProblemList(batchBuildingId);
        List<CheckRoomProblem> cancelledProblemList = getCancelledProblemList(batchBuildingId);
        // The merge gets the database handle as well as the lists, and every local list it
        // receives was read while the old problem rows still existed.
        DownloadDataCombiner.combineProblemData(problemList, addedProblemList, passedProblemList, sentbackProblemList, cancelledProblemList, abnormalClosedProblemList, db);

        // If no batch_building row has this id, findFirst yields null and the next line throws a
        // NullPointerException.
        BatchBuilding batchBuilding = db.findFirst(Selector.from(BatchBuilding.class).where("id", "=", batchBuildingId));
        String batchId = batchBuilding.getBatchId();
        String bulidingId = batchBuilding.getBuildingId();
        // Problems are removed by batch_id plus building_id rather than by batch_building_id,
        // which is why the building row was looked up first to get those two keys.
        db.delete(CheckRoomProblem.class, WhereBuilder.b("batch_id", "=", batchId).and("building_id", "=", bulidingId));
        db.saveBindingIdAll(problemList);

        //下载的问题日志数据列表
        List<CheckRoomProblemLog> problemLogList = resultSet.getProblemLogList();
        //本地的问题日志数据列表
        List<CheckRoomProblemLog> localProblemLogList = db.findAll(Selector.from(CheckRoomProblemLog.class).where("batch_building_id", "=", batchBuildingId));

        // Problem logs are never deleted here, so every existing local log stays, and only the
        // list that combineProblemLogData returns is added.
        List<CheckRoomProblemLog> differenceProblemLogList = DownloadDataCombiner.combineProblemLogData(problemLogList, localProblemLogList);

        //保存数据
        if (differenceProblemLogList != null && differenceProblemLogList.size() > 0) {
            // The save is skipped when the combiner returns null or an empty list, so an empty
            // difference leaves the log table unchanged.
            db.saveBindingIdAll(differenceProblemLogList);
        }
        //下载的问题图片数据列表
        List<ProblemImages> problemImageList = resultSet.getProblemImageList();
        // Both image sources are read before the delete below: the images of locally added or
        // cancelled problems, and a url-to-localpath map of images already on the device.
        List<ProblemImages> localAddedImageList = getLocalAddedImageList(batchBuildingId);
        Map<String, String> downloadedImageMap = getDownloadedImageList(batchBuildingId);
        // Each downloaded image record is passed together with the downloadedImageMap, so the
        // merge has the local file path already fetched for each known URL.
        DownloadDataCombiner.combineProblemImageData(problemImageList, localAddedImageList, downloadedImageMap);
        db.delete(ProblemImages.class, WhereBuilder.b("batch_building_id", "=", batchBuildingId));
        db.saveBindingIdAll(problemImageList);

        //下载的满意度数据列表
        List<RoomSatisfactionValue> roomSatisfactionValueList = resultSet.getRoomSatisfactionValueList();
        // The local list only holds values for rooms with a 'receive' increment, and it has to be
        // read before the delete two lines down removes the building's rows.
        List<RoomSatisfactionValue> localRoomSatisfactionValueList = getRoomSatisfactionValueList(batchBuildingId);
        DownloadDataCombiner.combineRoomSatisfactionValueData(roomSatisfactionValueList, localRoomSatisfactionValueList);
        db.delete(RoomSatisfactionValue.class, WhereBuilder.b("batch_building_id", "=", batchBuildingId));
        db.saveBindingIdAll(roomSatisfactionValueList);

        //下载的交付拒收数据列表
        List<BatchRoomDeliveryRejection> deliveryRejectionList = resultSet.getDeliveryRejectionList();
        // Only rejections with is_local = 0 are removed. The room subquery runs after the room
        // table was rewritten above, so it matches the room ids that were just saved.
        deleteBatchRoomDeliveryRejection(batchBuildingId);

        // The downloaded rejections are added next to the locally entered ones that the delete
        // above kept.
        db.saveBindingIdAll(deliveryRejectionList);
    }

    /**
     * 获取准备好的要上传的数据
     *
     * @param batchBuildingId 批次楼栋的ID
     * @return 获取准备好的要上传的数据
     * @throws DbException
     * @throws JSONException
     */
    public String getUploadDataString(String batchBuildingId) throws DbException, JSONException {
        //获取已经检测过的房间列表
        List<String> checkedBatchRoomIdList = getCheckedBatchRoomIdList(batchBuildingId);

        //获取新添加的问题列表
        List<CheckRoomProblem> addedProblemList = getAddedProblemList(batchBuildingId);

        //获取新添加的问题图片列表
        List<HashMap<String, String>> problemImageList = getAddedProblemImageList(batchBuildingId);

        //获取已经复查通过的问题列表
        List<PassedCheckRoomProblem> passedProblemList = getPassedProblemList(batchBuildingId);

        //获取已经打回的问题列表
        List<SentbackCheckRoomProblem> sentbackProblemList = getSentbackProblemList(batchBuildingId);

        //获取已经作废的问题列表
        List<CheckRoomProblem> cancelledProblemList = getCancelledProblemList(batchBuildingId);

        //获取已经作废的问题图片列表
        List<HashMap<String, String>> cancelledProblemImageList = getCancelledProblemImageList(batchBuildingId);

        //获取问题日志列表
        List<CheckRoomProblemLog> problemLogList = getProblemLogList(batchBuildingId);

        //获取异常关闭数据
        List<AbnormalClosedProblem> abnormalClosedProblemList = getAbnormalClosedProblemList(batchBuildingId);

        //获取交付房间数据
        List<BatchRoom> deliveryRoomList = getDeliveryRoomList(batchBuildingId);

        // 获取复查数据集合
        List<BatchRoom> reviewRommList = getReviewRoomList(batchBuildingId);

        //获取满意度数据列表
        List<RoomSatisfactionValue> roomSatisfactionValueList = getRoomSatisfactionValueList(batchBuildingId);

        //获取开栋接收的数据集合
        List<BatchRoom> opeingReceiveRoomList = getOpeningReceiveRoomList(batchBuildingId);

        //获取拒收集合
        List<BatchRoomDeliveryRejection> roomDeliveryRejectionList = getRoomDeliveryRejectionList(batchBuildingId);

        // The map keys are the field names of the upload JSON, and each value is the converted
        // list. Added and cancelled problems go through the same converter, each paired with its
        // own image list.
        Map<Object, Object> map = new HashMap<>();
        map.put("batch_building_id", batchBuildingId);
        map.put("checked_batch_room_ids", checkedBatchRoomIdList);
        map.put("added_problem_list", ObjectConverter.convertToHashMapListForProblem(addedProblemList, problemImageList));
        map.put("passed_problem_list", ObjectConverter.convertToHashMapListForPassedProblem(passedProblemList));
        map.put("sent_back_problem_list", ObjectConverter.convertToHashMapListForSentbackProblem(sentbackProblemList));
        map.put("cancelled_problem_list", ObjectConverter.convertToHashMapListForProblem(cancelledProblemList, cancelledProblemImageList));
        map.put("checkroom_problem_log", ObjectConverter.convertToHashMapListForProblemLog(problemLogList));
        map.put("abnormal_closed_problem_list", ObjectConverter.convertToHashMapListAbnormalClosedProblem(abnormalClosedProblemList));
        map.put("delivery_room_list", ObjectConverter.convertToHashMapListDeliveryRoom(deliveryRoomList));
        map.put("review_room_list", ObjectConverter.convertToHashMapListReviewRoom(reviewRommList));
        map.put("room_satisfaction_value_list", ObjectConverter.convertToHashMapListRoomSatisfactionValue(roomSatisfactionValueList));
        map.put("opening_receive_room_list", ObjectConverter.convertToHashMapListOpeningReceiveRoom(opeingReceiveRoomList));
        map.put("delivery_rejection_list", ObjectConverter.convertToHashMapListBatchRoomDeliveryRejection(roomDeliveryRejectionList));

        // The whole map is turned into one JSON string. The result can be large, because it
        // carries every pending change for the building.
        String dataString = JSONObject.toJSONString(map);
        return dataString;
    }

    /**
     * 获取拒收集合
     *
     * @param batchBuildingId 批次楼栋的ID
     * @return 拒收集合
     * @throws DbException
     */
    private List<BatchRoomDeliveryRejection> getRoomDeliveryRejectionList(String batchBuildingId) throws DbException {
        // Selects rejections that are flagged is_local='1' and whose room has a
        // 'delivery_after_process' increment, so rejections downloaded from the server are not
        // sent back up.
        String sql = "SELECT R.id," +
                "R.batch_room_id," +
                "R.reason," +
                "R.remark," +
                "R.created_on " +
                "FROM data_increment AS D " +
                "INNER JOIN batch_room_delivery_rejection AS R " +
                "ON R.batch_room_id = D.relation_id " +
                "WHERE D.type = '房间' " +
                "AND D.operation = 'delivery_after_process' " +
                "and R.is_local='1' " +
                "AND D.batch_building_id = ?;";
        // The batchBuildingId is bound to the single placeholder, not joined into the SQL text.
        List<DbModel> deliveryRejectionModelList = db.findDbModelAll(new SqlInfo(sql, batchBuildingId));
        return ObjectConverter.convertToBatchRoomDeliveryRejectionList(deliveryRejectionModelList);
    }

    /**
     * 获取异常关闭的数据
     *
     * @param batchBuildingId 批次楼栋ID
     * @return 异常关闭问题集合
     * @throws DbException
     */
    public List<AbnormalClosedProblem> getAbnormalClosedProblemList(String batchBuildingId) throws DbException {
        //获取异常关闭数据
        String abnormalClosedProblemSql = "SELECT c.id,c.close_date " +
                "FROM data_increment as data " +
                "INNER JOIN checkroom_problem as c ON c.id = data.relation_id " +
                "where data.type = '问题' " +
                "AND data.operation ='abnormal_closed' " +
                "AND data.batch_building_id = ?;";
        // Only problems with an 'abnormal_closed' increment are read, and each row carries just
        // the problem id and close_date.
        List<DbModel> abnormalClosedProblemModelList = db.findDbModelAll(new SqlInfo(abnormalClosedProblemSql, batchBuildingId));
        List<AbnormalClosedProblem> abnormalClosedProblemList = ObjectConverter.convertToAbnormalClosedProblemList(abnormalClosedProblemModelList);
        return abnormalClosedProblemList;
    }

    /**
     * 获取交付的数据
     *
     * @param batchBuildingId 批次楼栋ID
     * @return 交付数据集合
     * @throws DbException
     */
    public List<BatchRoom> getDeliveryRoomList(String batchBuildingId) throws DbException {
        //获取交付房间数据
        String deliveryRoomSql = "SELECT R.id," +
                "R.delivery_status," +
                "R.delivery_situation," +
                "R.delivery_date," +
                "R.customer_phone," +
                "R.electric_meter_degree," +
                "R.water_meter_degree," +
                "R.gas_meter_degree," +
                "R.key_saved_count," +
                "R.signature_url," +
                "R.signature_image_localpath," +
                "R.satisfaction_level," +
                "R.first_delivery_date," +
                "R.first_delivery_situation," +
                "R.review_remark," +
                "R.review_date," +
                "R.is_key_return," +
                "R.opening_receive_date," +
                "R.opening_status " +
                "FROM data_increment AS D " +
                "INNER JOIN batch_room AS R " +
                "ON R.id = D.relation_id " +
                "WHERE D.type = '房间' " +
                "AND D.operation in('delivery','process_after_delivery','delivery_after_process','reviewed','receive')" +
                "AND D.batch_building_id = ?;";
        // Matches rooms with any of five operations. The inner join keeps one row per matching
        // increment row, so a room with two such increments appears twice.
        List<DbModel> deliveryRoomModelList = db.findDbModelAll(new SqlInfo(deliveryRoomSql, batchBuildingId));
        List<BatchRoom> deliveryRoomList = ObjectConverter.convertToDeliveryRoomList(deliveryRoomModelList);
        return deliveryRoomList;
    }

    /**
     * 获取开栋接收的房间集合
     *
     * @param batchBuildingId 批次楼栋ID
     * @return 开栋集合
     * @throws DbException
     */
    public List<BatchRoom> getOpeingRoomList(String batchBuildingId) throws DbException {
        //获取开栋接收数据
        String openingRoomSql = "SELECT R.id," +
                "R.delivery_status," +
                "R.delivery_situation," +
                "R.delivery_date," +
                "R.customer_phone," +
                "R.electric_meter_degree," +
                "R.water_meter_degree," +
                "R.gas_meter_degree," +
                "R.key_saved_count," +
                "R.signature_url," +
                "R.signature_image_localpath," +
                "R.satisfaction_level," +
                "R.first_delivery_date," +
                "R.first_delivery_situation," +
                "R.review_remark," +
                "R.review_date," +
                "R.is_key_return," +
                "R.opening_receive_date," +
                "R.opening_status " +
                "FROM data_increment AS D " +
                "INNER JOIN batch_room AS R " +
                "ON R.id = D.relation_id " +
                "WHERE D.type = '房间' " +
                "AND D.operation = 'receive' " +
                "AND D.batch_building_id = ?;";
        // Reads the same columns as getDeliveryRoomList, but only for 'receive' increments, and
        // converts them with the delivery-room converter.
        List<DbModel> opeingRoomModelList = db.findDbModelAll(new SqlInfo(openingRoomSql, batchBuildingId));
        List<BatchRoom> openingRoomList = ObjectConverter.convertToDeliveryRoomList(opeingRoomModelList);
        return openingRoomList;
    }

    /**
     * 获取复查的数据集合
     *
     * @param batchBuildingId 批次楼栋ID
     * @return 复查的数据集合
     */
    public List<BatchRoom> getReviewRoomList(String batchBuildingId) throws DbException {
        // Reads a smaller set of columns, made of status, phone, review remark, key return and
        // review date, only for 'reviewed' increments.
        String reviewRoomSql = "SELECT R.id," +
                "R.delivery_status," +
                "R.customer_phone," +
                "R.review_remark," +
                "R.is_key_return," +
                "R.review_date " +
                "FROM data_increment AS D " +
                "INNER JOIN batch_room AS R " +
                "ON R.id = D.relation_id " +
                "WHERE D.type = '房间' " +
                "AND D.operation in('reviewed')" +
                "AND D.batch_building_id = ?;";
        // The review converter is used here, not the delivery one, to match the reduced column
        // list.
        List<DbModel> reviewRoomModelList = db.findDbModelAll(new SqlInfo(reviewRoomSql, batchBuildingId));
        List<BatchRoom> reviewRoomList = ObjectConverter.convertToReviewRoomList(reviewRoomModelList);
        return reviewRoomList;
    }

    /**
     * 获取满意度数据集合
     *
     * @param batchBuildingId 批次楼栋ID
     * @return 满意度数据集合
     * @throws DbException
     */
    public List<RoomSatisfactionValue> getRoomSatisfactionValueList(String batchBuildingId) throws DbException {
        // Satisfaction rows are linked through their batch_room_id to a room increment of
        // operation 'receive'. A room's values appear once for each such increment row.
        String roomSatisfactionValueSql = "SELECT rsv.id," +
                "rsv.dimension_id," +
                "rsv.value," +
                "rsv.batch_id," +
                "rsv.batch_building_id," +
                "rsv.batch_room_id " +
                "FROM data_increment " +
                "INNER JOIN room_satisfaction_value as rsv " +
                "ON rsv.batch_room_id = data_increment.relation_id " +
                "WHERE data_increment.type = '房间' " +
                "AND data_increment.operation = 'receive' " +
                "AND data_increment.batch_building_id = ?;";
        List<DbModel> roomSatisfactionValueModelList = db.findDbModelAll(new SqlInfo(roomSatisfactionValueSql, batchBuildingId));
        List<RoomSatisfactionValue> roomSatisfactionValueList = ObjectConverter.convertToRoomSatisfactionValueList(roomSatisfactionValueModelList);
        return roomSatisfactionValueList;
    }

    /**
     * 获取开栋接收的数据集合
     *
     * @param batchBuildingId 批次楼栋UUID
     * @return 开栋接收的数据集合
     * @throws DbException
     */
    public List<BatchRoom> getOpeningReceiveRoomList(String batchBuildingId) throws DbException {
        // Reads the five columns of the opening receive step, for rooms that have a 'receive'
        // increment.
        String openingReceiveRoomSql = "SELECT R.id," +
                "R.customer_phone," +
                "R.signature_url," +
                "R.opening_receive_date," +
                "R.opening_status " +
                "FROM data_increment AS D " +
                "INNER JOIN batch_room AS R " +
                "ON R.id = D.relation_id " +
                "WHERE D.type = '房间' " +
                "AND D.operation = 'receive'" +
                "AND D.batch_building_id = ?;";
        List<DbModel> openingReceiveRoomModelList = db.findDbModelAll(new SqlInfo(openingReceiveRoomSql, batchBuildingId));
        List<BatchRoom> openingReceiveRoomList = ObjectConverter.convertToOpeningReceiveRoomList(openingReceiveRoomModelList);
        return openingReceiveRoomList;
    }

    //删除该楼栋房间的交付拒收数据，再次从服务器下载数据时，非本地添加的数据将被删除
    public void deleteBatchRoomDeliveryRejection(String batchBuildingId) throws DbException {
        // The subquery keeps the delete inside this building's rooms, and is_local = 0 spares the
        // rejections that were entered on the device.
        String sql = "DELETE FROM batch_room_delivery_rejection WHERE  is_local = 0 and batch_room_id in (select id from batch_room where batch_building_id= ?)";
        db.delete(new SqlInfo(sql, batchBuildingId));
    }

    /**
     * 获取已经检测过的房间列表
     *
     * @param batchBuildingId 批次楼栋UUID
     * @return 已经检测过的房间列表
     * @throws DbException
     */
    public List<String> getCheckedBatchRoomIdList(String batchBuildingId) throws DbException {
        // Room ids with a 'check' increment. The inner join drops increments whose room row no
        // longer exists.
        String sql = "SELECT R.id FROM data_increment AS D INNER JOIN batch_room AS R ON R.id = D.relation_id WHERE D.type = '房间' AND D.operation ='check' AND D.batch_building_id = ?;";
        List<DbModel> roomIdList = db.findDbModelAll(new SqlInfo(sql, batchBuildingId));
        List<String> checkedBatchRoomIdList = new ArrayList<>();
        // Collects only the id column. With no matching rows the result is an empty list, never
        // null.
        for (DbModel roomId : roomIdList) {
            checkedBatchRoomIdList.add(roomId.getString("id"));
        }
        return checkedBatchRoomIdList;
    }

    /**
     * 获取新添加的问题列表
     *
     * @param batchBuildingId 批次楼栋UUID
     * @return 添加的问题列表
     * @throws DbException
     */
    public List<CheckRoomProblem> getAddedProblemList(String batchBuildingId) throws DbException {
        // Problems with an 'add' increment, with all their columns; false is passed to the
        // converter as it stands.
        String addedProblemSql = "SELECT crp.id,crp.batch_room_id,crp.batch_id,crp.proj_id,crp.building_id,crp.room_id,crp.position_id,crp.item_id,crp.desc_id,crp.remark,crp.roomtype_diagram_id,crp.contractor_id,crp.coordinate,crp.responsible_company_id,crp.status,crp.regist_date,crp.top_item_id,crp.emergency_degree FROM data_increment as data INNER JOIN checkroom_problem as crp ON crp.id = data.relation_id WHERE data.type = '问题' AND data.operation ='add' AND data.batch_building_id = ?;";
        List<DbModel> addedProblemLisModel = db.findDbModelAll(new SqlInfo(addedProblemSql, batchBuildingId));
        List<CheckRoomProblem> addedProblemList = ObjectConverter.convertToProblemList(addedProblemLisModel, false);
        return addedProblemList;
    }

    /**
     * 获取新添加的问题图片列表
     *
     * @param batchBuildingId 批次楼栋UUID
     * @return 添加的问题图片列表
     * @throws DbException
     */
    public List<HashMap<String, String>> getAddedProblemImageList(String batchBuildingId) throws DbException {
        // The comma join acts as an inner join. Requiring d.batch_building_id =
        // p.batch_building_id ties the increment and the image to the same building, and ORDER BY
        // p.sort keeps the images in their stored order.
        String addImageSql = "SELECT p.img_url," +
                "p.problem_id " +
                "FROM data_increment AS d," +
                "problem_images p  " +
                "WHERE p.problem_id = d.relation_id " +
                "AND d.type = '问题'  " +
                "AND d.operation = 'add' " +
                "AND d.batch_building_id = p.batch_building_id  " +
                "AND p.batch_building_id=?  " +
                "ORDER BY p.sort;";
        // Rows hold only img_url and problem_id, which the converter turns into one string map per
        // image.
        SqlInfo addImageInfo = new SqlInfo(addImageSql, batchBuildingId);
        List<DbModel> imageUrlList = db.findDbModelAll(addImageInfo);
        return ObjectConverter.convertToHashMapForProblemImage(imageUrlList);
    }

    /**
     * 获取已经作废的问题列表
     *
     * @param batchBuildingId 批次楼栋UUID
     * @return 已经作废的问题列表
     * @throws DbException
     */
    public List<CheckRoomProblem> getCancelledProblemList(String batchBuildingId) throws DbException {
        // Same shape as the added-problem query, plus sent_back_time and invalid_date, for
        // problems with a 'cancelled' increment.
        String cancelledProblemSql = "SELECT " +
                "crp.id," +
                "crp.batch_room_id," +
                "crp.batch_id," +
                "crp.proj_id," +
                "crp.building_id," +
                "crp.room_id," +
                "crp.position_id," +
                "crp.item_id," +
                "crp.desc_id," +
                "crp.remark," +
                "crp.roomtype_diagram_id," +
                "crp.contractor_id," +
                "crp.coordinate," +
                "crp.responsible_company_id," +
                "crp.status," +
                "crp.emergency_degree," +
                "crp.regist_date," +
                "crp.sent_back_time," +
                "crp.invalid_date " +
                "FROM data_increment as data " +
                "INNER JOIN checkroom_problem as crp ON crp.id = data.relation_id " +
                "WHERE data.type = '问题' " +
                "AND data.operation ='cancelled' " +
                "AND data.batch_building_id = ?;";
        List<DbModel> cancelledProblemLisModel = db.findDbModelAll(new SqlInfo(cancelledProblemSql, batchBuildingId));
        List<CheckRoomProblem> cancelledProblemList = ObjectConverter.convertToProblemList(cancelledProblemLisModel, false);
        return cancelledProblemList;
    }

    /**
     * 获取已经作废的问题图片列表
     *
     * @param batchBuildingId 批次楼栋UUID
     * @return 已经作废的问题图片列表
     * @throws DbException
     */
    public List<HashMap<String, String>> getCancelledProblemImageList(String batchBuildingId) throws DbException {
        // Same as getAddedProblemImageList, except it follows 'cancelled' increments.
        String cancelledImageSql = "SELECT p.img_url," +
                "p.problem_id  " +
                "FROM data_increment AS d," +
                "problem_images p  " +
                "WHERE p.problem_id = d.relation_id  " +
                "AND d.type = '问题' " +
                "AND d.operation = 'cancelled'  " +
                "AND d.batch_building_id = p.batch_building_id  " +
                "AND p.batch_building_id=?  " +
                "ORDER BY p.sort;";
        SqlInfo cancelledImageInfo = new SqlInfo(cancelledImageSql, batchBuildingId);
        List<DbModel> dbImageList = db.findDbModelAll(cancelledImageInfo);
        return ObjectConverter.convertToHashMapForProblemImage(dbImageList);
    }

    /**
     * 获取已经复查通过的问题列表
     *
     * @param batchBuildingId 批次楼栋UUID
     * @return 已经复查通过的问题列表
     * @throws DbException
     */
    public List<PassedCheckRoomProblem> getPassedProblemList(String batchBuildingId) throws DbException {
        // Problems with a 'passed' increment, reduced to id and review_date.
        String passedProblemSql = "SELECT crp.id,crp.review_date FROM data_increment as data INNER JOIN checkroom_problem as crp ON crp.id = data.relation_id WHERE data.type = '问题' AND data.operation ='passed' AND data.batch_building_id = ?;";
        List<DbModel> dbProblemList = db.findDbModelAll(new SqlInfo(passedProblemSql, batchBuildingId));
        List<PassedCheckRoomProblem> passedProblemList = ObjectConverter.convertToPassedProblemList(dbProblemList);
        return passedProblemList;
    }

    /**
     * 获取已经打回的问题列表
     *
     * @param batchBuildingId 批次楼栋UUID
     * @return 已经打回的问题列表
     * @throws DbException
     */
    public List<SentbackCheckRoomProblem> getSentbackProblemList(String batchBuildingId) throws DbException {
        // Problems with a 'sent_back' increment, reduced to id and sent_back_date.
        String sentBackProblemSql = "SELECT c.id,c.sent_back_date " +
                "FROM data_increment as data " +
                "INNER JOIN checkroom_problem as c ON c.id = data.relation_id " +
                "where data.type = '问题' " +
                "AND data.operation ='sent_back' " +
                "AND data.batch_building_id = ?;";
        List<DbModel> sentbackProblemModelList = db.findDbModelAll(new SqlInfo(sentBackProblemSql, batchBuildingId));
        List<SentbackCheckRoomProblem> sentbackProblemList = ObjectConverter.convertToSentbackProblemList(sentbackProblemModelList);
        return sentbackProblemList;
    }

    /**
     * 获取问题日志
     *
     * @param batchBuildingId 批次楼栋UUID
     * @return 问题日志
     * @throws DbException
     */
    public List<CheckRoomProblemLog> getProblemLogList(String batchBuildingId) throws DbException {
        // For each problem and operate_type, the derived table keeps the largest created_on, and
        // the join takes the log with that time. The exists clause then keeps a log only when the
        // same problem has the matching increment: cancelled with '作废', abnormal_closed with
        // '非正常关闭', sent_back with '退回'. Example: problem P has '退回' logs at t1 < t2 and a
        // sent_back increment, so only the t2 log is returned; with only a cancelled increment,
        // neither is. Equal maximal times return several rows.
        String checkroomProblemLogSql = "SELECT log.id,log.checkroom_problem_id,log.operate_type,log.operate_reason,log.created_on " +
                " from checkroom_problem_log log " +
                "inner join (select checkroom_problem_id,operate_type,max(created_on) created_on " +
                "from checkroom_problem_log " +
                "where batch_building_id=? " +
                "group by checkroom_problem_id,operate_type) partition_log on " +
                "log.checkroom_problem_id=partition_log.checkroom_problem_id " +
                "and log.operate_type=partition_log.operate_type " +
                "and log.created_on=partition_log.created_on " +
                "where log.batch_building_id=? " +
                "and log.operate_type in ('作废','非正常关闭','退回') " +
                "and exists(" +
                "select 1 from data_increment where type = '问题' " +
                "and batch_building_id = ? " +
                "and operation IN ('cancelled', 'sent_back','abnormal_closed') " +
                "and relation_id=log.checkroom_problem_id " +
                "and (operation='cancelled' and log.operate_type='作废' " +
                "or operation='abnormal_closed' and log.operate_type='非正常关闭' " +
                "or operation='sent_back' and log.operate_type='退回'))";
        // The query has three placeholders, and all three are bound to the same batchBuildingId.
        List<DbModel> dbLogList = db.findDbModelAll(new SqlInfo(checkroomProblemLogSql, batchBuildingId, batchBuildingId, batchBuildingId));
        List<CheckRoomProblemLog> problemLogList = ObjectConverter.convertToProblemLogList(dbLogList);
        return problemLogList;
    }

    /**
     * 获取本地添加的问题图片列表
     *
     * @param batchBuildingId 批次楼栋UUID
     * @return 本地添加的问题图片列表
     * @throws DbException
     */
    public List<ProblemImages> getLocalAddedImageList(String batchBuildingId) throws DbException {
        // Full image rows for problems with an 'add' or 'cancelled' increment. saveDownloadedData
        // reads these before it clears problem_images.
        String addImageSql = "SELECT p.id," +
                "p.img_url," +
                "p.problem_id," +
                "p.img_localpath," +
                "p.sort," +
                "p.batch_building_id " +
                "FROM data_increment AS d," +
                "problem_images p  " +
                "WHERE p.problem_id = d.relation_id " +
                "AND d.type = '问题'  " +
                "AND (d.operation = 'add' OR d.operation = 'cancelled') " +
                "AND d.batch_building_id = p.batch_building_id  " +
                "AND p.batch_building_id=?  " +
                "ORDER BY p.sort;";
        SqlInfo addImageInfo = new SqlInfo(addImageSql, batchBuildingId);
        List<DbModel> imageUrlList = db.findDbModelAll(addImageInfo);
        return ObjectConverter.convertToProblemImageList(imageUrlList);
    }

    /**
     * 查找未下载的问题图片列表
     *
     * @param batchBuildingId 批次楼栋UUID
     * @return 未下载的问题图片列表
     * @throws DbException
     */
    public List<ProblemImages> getNotDownloadedImageList(String batchBuildingId) throws DbException {
        // Images known on the server but not yet fetched: img_url is non-empty while img_localpath
        // is null or ''.
        String addImageSql = "SELECT p.id," +
                "p.img_url," +
                "p.problem_id," +
                "p.img_localpath," +
                "p.sort," +
                "p.batch_building_id " +
                "FROM problem_images p " +
                "WHERE ((p.img_url IS NOT NULL AND p.img_url <> '') AND (p.img_localpath IS NULL OR p.img_localpath = '')) " +
                "AND p.batch_building_id=?  " +
                "ORDER BY p.sort;";
        SqlInfo addImageInfo = new SqlInfo(addImageSql, batchBuildingId);
        List<DbModel> imageUrlList = db.findDbModelAll(addImageInfo);
        return ObjectConverter.convertToProblemImageList(imageUrlList);
    }

    /**
     * 查找待上传的问题图片列表
     *
     * @param batchBuildingId 批次楼栋UUID
     * @return 待上传的问题图片列表
     * @throws DbException
     */
    public List<ProblemImages> getNotUploadProblemImages(String batchBuildingId) throws DbException {
        // The reverse test: a local file exists but img_url is null or '', so the image has no
        // remote address yet.
        String sql = "SELECT p.id," +
                "p.img_url," +
                "p.problem_id," +
                "p.img_localpath," +
                "p.sort," +
                "p.batch_building_id " +
                "FROM problem_images p " +
                "WHERE ((p.img_url IS NULL or p.img_url = '') AND (p.img_localpath IS NOT NULL " +
                "AND p.img_localpath <> '')) " +
                "AND p.batch_building_id=?  " +
                "ORDER BY p.sort;";
        SqlInfo addImageInfo = new SqlInfo(sql, batchBuildingId);
        List<DbModel> imageUrlList = db.findDbModelAll(addImageInfo);
        return ObjectConverter.convertToProblemImageList(imageUrlList);
    }

    /**
     * 获取交付未下载的签字图片
     *
     * @param batchBuildingId 批次楼栋UUID
     * @return 处理好的签字图片数据
     * @throws DbException
     */
    public List<BatchRoom> getNotDownLoadedSignImageList(String batchBuildingId) throws DbException {
        // Same test as getNotDownloadedImageList, applied to the signature columns of batch_room;
        // the rows come back unordered.
        String sql = "SELECT r.id," +
                "r.signature_url," +
                "r.signature_image_localpath," +
                "r.batch_building_id " +
                "FROM batch_room r " +
                "WHERE ((r.signature_url IS NOT NULL AND r.signature_url <> '') AND (r.signature_image_localpath IS NULL OR r.signature_image_localpath = '')) " +
                "AND r.batch_building_id=?";
        List<DbModel> signImageUrlList = db.findDbModelAll(new SqlInfo(sql, batchBuildingId));
        List<BatchRoom> notDownloadedSignImageList = ObjectConverter.convertToSignImageList(signImageUrlList);
        return notDownloadedSignImageList;
    }

    /**
     * 获取已经下载的问题图片列表
     *
     * @param batchBuildingId 批次楼栋UUID
     * @return 已经下载的问题图片列表
     * @throws DbException
     */
    public Map<String, String> getDownloadedImageList(String batchBuildingId) throws DbException {
        // Only images with both a non-empty img_url and a non-empty img_localpath are read,
        // ordered by sort.
        String addImageSql = "SELECT p.img_url,p.img_localpath FROM problem_images p WHERE (p.img_url IS NOT NULL AND p.img_url <> '' AND p.img_localpath IS NOT NULL AND p.img_localpath <> '') AND p.batch_building_id=?  ORDER BY p.sort;";
        SqlInfo addImageInfo = new SqlInfo(addImageSql, batchBuildingId);
        List<DbModel> imageList = db.findDbModelAll(addImageInfo);
        Map<String, String> imageUrlMap = new HashMap<>();
        for (DbModel image : imageList) {
            // The key is img_url. If two rows share a URL, the later row overwrites the earlier
            // one, so the local path of the row with the higher sort wins.
            imageUrlMap.put(image.getString("img_url"), image.getString("img_localpath"));
        }
        return imageUrlMap;
    }
}
