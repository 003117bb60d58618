/*
 * Connects a Cordova web page to native floor-plan screens for one batch room. execute reads the
 * room id, batch id and an options object, opens the per-user database and, for the delivery or
 * opening action, queues a thread-pool task. That task reads the room, its problems that carry a
 * coordinate, the partition rectangles of its room type, the diagram paths and the ordered
 * positions. It packs them into an Intent, starts the matching activity under a request code and
 * answers the JavaScript call with a kept OK result. When the screen returns, onActivityResult
 * builds a javascript: URL for the web view from the request code and the result extras.
 */
package com.zalrevio.minspector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.zalrevio.L;
import com.zalrevio.mobilecheckroom.db.DbTools;
import com.zalrevio.mobilecheckroom.entity.Position;
import com.zalrevio.mobilecheckroom.layout.image.HandOverDiagramActivity;
import com.zalrevio.mobilecheckroom.layout.image.OpeningDiagramActivity;
import com.zalrevio.mobilecheckroom.layout.image.SimulateDiagramActivity;
import com.zalrevio.mobilecheckroom.model.PartitionListEntity;
import com.zalrevio.mobilecheckroom.model.Point;
import com.zalrevio.mobilecheckroom.model.ProblemEntity;
import com.zalrevio.mobilecheckroom.model.RoomEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Room data is not held on the instance between calls: what a screen needs travels in the Intent
 * extras, and what comes back travels in the result Intent's extras. The request code is the only
 * link between a launch and its result.
 */
public class MILayoutImageBackup extends CordovaPlugin {
    private static final String TAG = "MILayoutImage";
    private static final int ERR_FILE_CODE = -2;
    /**
     * Error code sent for any exception caught inside a background task, whether it comes from a
     * query, a row that cannot be read, option parsing or Intent building; errmsg is then the
     * exception's toString() text.
     */
    private static final int ERR_SQL_CODE = -3;
    /**
     * Each execute call overwrites this with its own callbackContext, so after several calls it
     * holds only the latest one.
     */
    private CallbackContext mCallBackContext;

    /**
     * Shared by every instance because it is static. The delivery and opening tasks query through
     * this DbUtils object, while openLayoutImage works only with the DbTools object passed to it.
     */
    public static DbUtils db;

    /**
     * The callback strings below are loaded as javascript: URLs into the web view. Those ending in
     * () are loaded as they stand; the others get a parenthesised argument list appended in
     * onActivityResult, with each text value wrapped in single quotes.
     */
    public static final String func_imagePath_callback = "javascript:MILayoutImage.backImagePath";
    public static final String func_goList_callback = "javascript:MILayoutImage.onGoList()"; // 页面返回列表调用的页面方法名
    public static final String func_goBack_callback = "javascript:MILayoutImage.onGoBack()"; // 页面返回调用的页面方法名
    /**
     * Receives five quoted arguments: x, y, problem id, position id and the is_local flag. For
     * example, x 120, y 45, problem "p7", no position and is_local 1 give
     * onTouch('120','45','p7','','1').
     */
    public static final String func_onTouch_callback = "javascript:MILayoutImage.onTouch";
    /**
     * Receives the point list as an unquoted JSON object under the key "coordinates", so the page
     * gets an object literal, followed by the quoted position id.
     */
    public static final String func_onMultiTouch_callback = "javascript:MILayoutImage.onMultiTouch";

    /**
     * onReceiveButtonClick gets the quoted status extra as its single argument. The reject and
     * delivery-info callbacks are called with an empty argument list.
     */
    public static final String func_onReceiveButtonClick_callback = "javascript:MILayoutImage.onReceiveButtonClick";
    public static final String func_onRejectButtonClick_callback = "javascript:MILayoutImage.onRejectButtonClick";
    public static final String func_onDeliveryInfoButtonClick_callback = "javascript:MILayoutImage.onDeliveryInfoButtonClick";

    /**
     * Both of these are called only from the opening screen's branch, with the quoted batchRoomId
     * and batchId that the screen put into its result.
     */
    public static final String func_onCheckReceive_callback="javascript:MILayoutImage.onCheckReceive";
    public static final String func_onAddNewReceive_callback="javascript:MILayoutImage.onAddNewReceive";

    /**
     * The three request codes tell onActivityResult which screen returned: 9527 is used for
     * SimulateDiagramActivity, 9528 for HandOverDiagramActivity and 9529 for
     * OpeningDiagramActivity. They must stay distinct, or a result would go to the wrong branch.
     */
    public static final int LAYOUT_IMAGE_CODE = 9527; // 跳转之后返回的值
    public static final int LAYOUT_IMAGE_DELIVERY_CODE = 9528; // 跳转之后返回的值
    public static final int LAYOUT_IMAGE_OPEN = 9529; // 跳转之后返回的值

    /**
     * Called with the quoted room id and batch building id when the simulate screen returns an id
     * extra.
     */
    public static final String func_onCheckRoomPass_callback = "javascript:MILayoutImage.onCheckRoomPass";

    /**
     * Argument layout: 0 is the batch room id, 1 the batch id (used only by the opening screen), 2
     * an options object that must hold tenantCode and userCode, and 3 a string handed to the
     * screen as "explore". 4 and 5 must be a string and an object. A missing index or key throws
     * JSONException out of execute before any action is chosen. A true return only means the work
     * was queued or accepted; the screen is started later from the thread pool.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean ret = true;
        // The background tasks report errors and the keep-callback result to the callbackContext
        // of the execute call that started them, not through this field.
        this.mCallBackContext = callbackContext;

        String batchRoomId = args.getString(0);
        String batchId = args.getString(1);
        JSONObject optionObj = args.getJSONObject(2);
        String callbackObj = args.getString(3);
        // These two reads keep no value, but they still require a string at index 4 and an object
        // at index 5; otherwise JSONException ends the call here.
        args.getString(4);
        args.getJSONObject(5);
        String tenentCode = optionObj.getString("tenantCode");
        String userCode = optionObj.getString("userCode");
        // The database name is built per tenant and user: tenantCode "t01" with userCode "u9"
        // gives "t01_u9.db", so each pair reads its own file.
        String dbname = tenentCode + "_" + userCode + ".db";
        // The tasks call MIUtils.getKey again with a copy of the options parsed back from
        // options.toString(), and it is that later result that becomes the operateKey extra.
        MIUtils.getKey(batchRoomId, optionObj);
        L.i(TAG, "action: " + action + ", dbName:" + dbname);

        // DbTools.getInstance runs with the application context and the per-user name before any
        // action is handled; its return value is not held in this method.
        DbTools.getInstance(cordova.getActivity().getApplicationContext(), dbname);

        if ("open".equals(action)) {

        } else if ("openInDelivery".equals(action)) {
            // optionObj is passed as its JSON text and parsed into a new JSONObject inside the
            // task, so the task works on its own copy rather than on the caller's object.
            this.openLayoutImageInDelivery(batchRoomId, batchId, callbackObj, optionObj.toString(), callbackContext);
        } else if ("openInOpening".equals(action)) {
            this.openLayoutImageInOpening(batchRoomId, batchId, callbackObj, optionObj.toString(), callbackContext);
        } else {
            // For an unknown action execute returns false, which Cordova reports to the page as an
            // invalid action; nothing is queued and the callback gets no other answer.
            ret = false;
        }
        return ret;
    }

    /**
     * Queues a task that builds the SimulateDiagramActivity screen with the cursor-based helpers.
     * It reads the room first and only if it exists goes on to read problems, partitions by the
     * room's type id, the diagram paths (written into the room entity) and then the positions. A
     * missing room is reported as errcode -1 with the batch room id in errmsg; any exception is
     * reported as ERR_SQL_CODE. When obj is given it must hold integer x and y.
     */
    private void openLayoutImage(final String batchRoomId, final String batchId, final String explore, final String positionId, final JSONObject obj, final String operateKey, final DbTools db, final CallbackContext callbackContext) {
        this.cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    //房间基本信息
                    RoomEntity roomEntity = getRoomEntity(db, batchRoomId);
                    if (roomEntity == null) {
                        callbackContext.error(getErrJson(-1, "该批次房间不存在,batchRoomId:" + batchRoomId));
                    } else {
                        //房间问题列表
                        List<ProblemEntity> problemEntityList = getProblemEntitys(db, batchRoomId);
                        //房子的尺寸点集合
                        List<PartitionListEntity> partitionEntityList = getPartitionsOfRoom(db, roomEntity.getRoomTypeId());
                        //房间图
                        getRoomTypeDiagram(batchRoomId, db, roomEntity);
                        //房间部位列表
                        List<Position> roomPositionList = getPositionList(batchRoomId, db);

                        Intent intent = new Intent();
                        intent.setClass(MILayoutImageBackup.this.cordova.getActivity(), SimulateDiagramActivity.class);
                        intent.putExtra("explore", explore);
                        intent.putExtra("roomEntity", roomEntity);
                        intent.putExtra("problemEntityList", (Serializable) problemEntityList);
                        intent.putExtra("partitionList", (Serializable) partitionEntityList);
                        intent.putExtra("positionList", (Serializable) roomPositionList);
                        intent.putExtra("operateKey", operateKey);
                        // type 0 marks the simulate screen; the delivery and opening tasks send 1
                        // and 2.
                        intent.putExtra("type", 0);

                        //判断positionId是否为空
                        if (!TextUtils.isEmpty(positionId) && !"null".equals(positionId)) {
                            intent.putExtra("positionId", positionId);
                        }
                        // obj.getInt throws if x or y is missing or not a number; the outer catch
                        // turns that into an ERR_SQL_CODE error and no screen is started.
                        if (obj != null) {
                            int x = obj.getInt("x");
                            int y = obj.getInt("y");
                            Point point = new Point();
                            point.setX(x);
                            point.setY(y);
                            intent.putExtra("firstPoint", point);
                        }
                        // LAYOUT_IMAGE_CODE routes this screen's result to the first branch of
                        // onActivityResult.
                        startActivity(intent, LAYOUT_IMAGE_CODE, callbackContext);
                    }

                } catch (Exception e) {
                    // Every failure after the task starts ends here as a JSON error on the
                    // callback that started the task.
                    callbackContext.error(getErrJson(ERR_SQL_CODE, e.toString()));
                }
            }
        });
    }

    /**
     * Builds the error payload sent to the page. For example, code -3 with message
     * "java.lang.NullPointerException" gives
     * {"errcode":-3,"errmsg":"java.lang.NullPointerException"}. A JSONException is only printed,
     * and the object built so far is still returned.
     */
    protected JSONObject getErrJson(int code, String errMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("errcode", code);
            json.put("errmsg", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 打开交付验房户型图
     */
    private void openLayoutImageInDelivery(final String batchRoomId, final String batchId, final String explore, final String options, final CallbackContext callbackContext) {
        // The delivery screen's reads run on the thread pool through the static DbUtils field.
        // Each query is bound to the batch room id, except the partition query, which uses the
        // room type id from the first row. Any exception in these steps is caught below and sent
        // as ERR_SQL_CODE, and no screen is started.
        this.cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // This query is an inner join on room_type, so a batch room whose room type
                    // row is absent returns no row. It reads the delivery fields (status,
                    // situation and review date) but not is_checked or opening_status.
                    final String sql = "select br.id,br.building_name,br.unit,br.floor,br.room_no,br.room_id,br.room_type_id," +
                            "br.batch_building_id,br.delivery_status,br.delivery_situation,br.review_date,br.is_virtual," +
                            "rt.fitment_standard from batch_room br,room_type rt  where br.room_type_id = rt.id and br.id=?;";
                    SqlInfo sqlInfo = new SqlInfo();
                    sqlInfo.setSql(sql);
                    sqlInfo.addBindArg(batchRoomId);
                    DbModel room = db.findDbModelFirst(sqlInfo);
                    RoomEntity roomEntity = new RoomEntity();
                    String roomTypeId = room.getString("room_type_id");
                    String id = room.getString("id");
                    String buildingName = room.getString("building_name");
                    String unit = room.getString("unit");
                    String floor = room.getString("floor");
                    String roomNo = room.getString("room_no");
                    String roomId = room.getString("room_id");
                    String fitmentStandard = room.getString("fitment_standard");
                    String reviewDate = room.getString("review_date");
                    String deliveryStatus = room.getString("delivery_status");
                    String deliverySituation = room.getString("delivery_situation");
                    String batchBuildingId = room.getString("batch_building_id");
                    // is_virtual is read as an int, unlike the other columns, which are read as
                    // text.
                    int is_virtual = room.getInt("is_virtual");
                    roomEntity.setBatchRoomId(id);
                    roomEntity.setBuildingName(buildingName);
                    roomEntity.setUnit(unit);
                    roomEntity.setFloor(floor);
                    roomEntity.setRoomNo(roomNo);
                    roomEntity.setRoomId(roomId);
                    roomEntity.setRoomTypeId(roomTypeId);
                    roomEntity.setDeliveryStatus(deliveryStatus);
                    roomEntity.setDeliverySituation(deliverySituation);
                    roomEntity.setBatchBuildingId(batchBuildingId);
                    roomEntity.setReviewDate(reviewDate);
                    roomEntity.setIsVirtual(is_virtual);
                    roomEntity.setFitmentStandard(fitmentStandard);

                    //房间下的问题列表
                    List<ProblemEntity> problemEntityList = new ArrayList<ProblemEntity>();
                    // The LEFT JOIN keeps problems that have no data_increment row and leaves
                    // their operation null. A problem matched by several data_increment rows of
                    // type '问题' appears once for each match.
                    final String problemListSql = "SELECT problem.id,problem.batch_room_id,problem.batch_id,problem.proj_id,problem.building_id,problem.room_id,problem.position_id,problem.top_item_id,problem.item_id,problem.desc_id,problem.remark,problem.roomtype_diagram_id,problem.coordinate,problem.contractor_id,problem.responsible_company_id,problem.status,problem.regist_date,problem.dispatch_date,problem.repair_date,problem.review_date,problem.sent_back_date,problem.sent_back_time,problem.invalid_date,problem.close_date,problem.emergency_degree,data_increment.operation FROM checkroom_problem as problem LEFT JOIN data_increment ON problem.id = data_increment.relation_id and data_increment.type = '问题' WHERE  problem.batch_room_id =?;";
                    SqlInfo problemInfo = new SqlInfo();
                    problemInfo.setSql(problemListSql);
                    problemInfo.addBindArg(batchRoomId);
                    List<DbModel> problemList = db.findDbModelAll(problemInfo);
                    for (DbModel dbModel : problemList) {
                        ProblemEntity problemEntity = new ProblemEntity();
                        String coordinate = dbModel.getString("coordinate");
                        // Only problems with a coordinate can be drawn on the plan. If the
                        // coordinate is null, empty or the text "null", the row is skipped and the
                        // entity created above is dropped.
                        if (!TextUtils.isEmpty(coordinate) && !coordinate.equals("null")) {
                            String problemId = dbModel.getString("id");
                            String problemBatchRoomId = dbModel.getString("batch_room_id");
                            String problemBatchId = dbModel.getString("batch_id");
                            String problemProjId = dbModel.getString("proj_id");
                            String problemBuildingId = dbModel.getString("building_id");
                            String problemRoomId = dbModel.getString("room_id");
                            String problemPositionId = dbModel.getString("position_id");
                            String problemTopItemId = dbModel.getString("top_item_id");
                            String problemItemId = dbModel.getString("item_id");
                            String problemDescId = dbModel.getString("desc_id");
                            String problemRemark = dbModel.getString("remark");
                            String roomTypeDiagramId = dbModel.getString("roomtype_diagram_id");
                            String contractorId = dbModel.getString("contractor_id");
                            String responsibleCompanyId = dbModel.getString("responsible_company_id");
                            String status = dbModel.getString("status");
                            String registDate = dbModel.getString("regist_date");
                            String dispatchDate = dbModel.getString("dispatch_date");
                            String repairDate = dbModel.getString("repair_date");
                            String problemReviewDate = dbModel.getString("review_date");
                            String sentBackDate = dbModel.getString("sent_back_date");
                            String sentBackTime = dbModel.getString("sent_back_time");
                            String invalidDate = dbModel.getString("invalid_date");
                            String closeDate = dbModel.getString("close_date");
                            String emergencyDegree = dbModel.getString("emergency_degree");
                            String operation = dbModel.getString("operation");
                            problemEntity.setId(problemId);
                            problemEntity.setProblemBatchRoomId(problemBatchRoomId);
                            problemEntity.setProblemBatchId(problemBatchId);
                            problemEntity.setProblemProjId(problemProjId);
                            problemEntity.setProblemBuildingId(problemBuildingId);
                            problemEntity.setProblemRoomId(problemRoomId);
                            problemEntity.setProblemPositionId(problemPositionId);
                            problemEntity.setProblemTopItemId(problemTopItemId);
                            problemEntity.setProblemItemId(problemItemId);
                            problemEntity.setProblemDescId(problemDescId);
                            problemEntity.setProblemRemark(problemRemark);
                            problemEntity.setRoomTypeDiagramId(roomTypeDiagramId);
                            problemEntity.setCoordinate(coordinate);
                            problemEntity.setContractorId(contractorId);
                            problemEntity.setResponsibleCompanyId(responsibleCompanyId);
                            problemEntity.setStatus(status);
                            problemEntity.setRegistDate(registDate);
                            problemEntity.setDispatchDate(dispatchDate);
                            problemEntity.setRepairDate(repairDate);
                            problemEntity.setReviewDate(problemReviewDate);
                            problemEntity.setSentBackTime(sentBackTime);
                            problemEntity.setSentBackDate(sentBackDate);
                            problemEntity.setInvalidDate(invalidDate);
                            problemEntity.setCloseDate(closeDate);
                            problemEntity.setEmergencyDegree(emergencyDegree);
                            problemEntity.setOperation(operation);
                            problemEntityList.add(problemEntity);
                        }
                    }

                    //房间分割点
                    final String partitionListSql = "SELECT coordinate,position_id FROM roomtype_diagram_partition WHERE roomtype_id = ?;";
                    SqlInfo partitionListInfo = new SqlInfo();
                    partitionListInfo.setSql(partitionListSql);
                    partitionListInfo.addBindArg(String.valueOf(roomTypeId));
                    List<DbModel> partitionList = db.findDbModelAll(partitionListInfo);
                    List<PartitionListEntity> partitionEntityList = new ArrayList<PartitionListEntity>();
                    for (DbModel type : partitionList) {
                        PartitionListEntity partition = new PartitionListEntity();
                        String coordinate = type.getString("coordinate");
                        String positionId = type.getString("position_id");
                        // A row whose coordinate is not valid JSON, or lacks one of the four
                        // integer keys, throws here. The exception is only printed, so that
                        // partition is left out while the remaining rows still load.
                        try {
                            JSONObject jsonObject = new JSONObject(coordinate);
                            int x = jsonObject.getInt("x");
                            int y = jsonObject.getInt("y");
                            int width = jsonObject.getInt("width");
                            int heigth = jsonObject.getInt("height");
                            partition.setX(x);
                            partition.setY(y);
                            partition.setWidth(width);
                            partition.setHeigth(heigth);
                            partition.setPositionId(positionId);
                            partitionEntityList.add(partition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //户型图信息
                    final String roomtypeDiagramSql = "SELECT room_type.diagram_url, room_type.diagram_localpath, room_type.id  FROM batch_room  LEFT JOIN room_type ON batch_room.room_type_id = room_type.id WHERE batch_room.id = ?;";
                    SqlInfo diagramInfo = new SqlInfo();
                    diagramInfo.setSql(roomtypeDiagramSql);
                    diagramInfo.addBindArg(batchRoomId);
                    DbModel modelFirst = db.findDbModelFirst(diagramInfo);
                    String diagramLocalpath = modelFirst.getString("diagram_localpath");
                    String diagramUrl = modelFirst.getString("diagram_url");
                    roomEntity.setDiagramLocalpath(diagramLocalpath);
                    roomEntity.setDiagramUrl(diagramUrl);

                    //房间的部位列表
                    List<Position> roomPositionList = new ArrayList<Position>();
                    // Positions are reached through room_type_position for the room's type and
                    // ordered by position.sort, so the screen lists them in that order. A position
                    // linked to the type twice appears twice.
                    final String positionListSql = "select p.id,p.name from position p inner join room_type_position rtp on p.id = rtp.position_id inner join batch_room br on br.room_type_id = rtp.room_type_id where br.id = ? order by p.sort";
                    SqlInfo positionInfo = new SqlInfo();
                    positionInfo.setSql(positionListSql);
                    positionInfo.addBindArg(batchRoomId);
                    List<DbModel> positionList = db.findDbModelAll(positionInfo);
                    for (DbModel model : positionList) {
                        Position position = new Position();
                        String positionId = model.getString("id");
                        String name = model.getString("name");
                        position.setId(positionId);
                        position.setName(name);
                        roomPositionList.add(position);
                    }

                    // The key is computed from a fresh JSONObject parsed from the options text and
                    // is passed to the screen as operateKey.
                    String key = MIUtils.getKey(batchRoomId, new JSONObject(options));

                    Intent intent = new Intent();
                    intent.setClass(MILayoutImageBackup.this.cordova.getActivity(), HandOverDiagramActivity.class);
                    // type 1 marks the delivery screen for code that reads the Intent.
                    intent.putExtra("type", 1);
                    intent.putExtra("explore", explore);
                    intent.putExtra("roomEntity", roomEntity);
                    intent.putExtra("problemEntityList", (Serializable) problemEntityList);
                    intent.putExtra("partitionList", (Serializable) partitionEntityList);
                    intent.putExtra("positionList", (Serializable) roomPositionList);
                    intent.putExtra("operateKey", key);
                    // LAYOUT_IMAGE_DELIVERY_CODE routes this screen's result to the second branch
                    // of onActivityResult, where the receive, reject and info extras are handled.
                    startActivity(intent, LAYOUT_IMAGE_DELIVERY_CODE, callbackContext);

                } catch (Exception e) {
                    callbackContext.error(getErrJson(ERR_SQL_CODE, e.toString()));
                }
            }
        });
    }

    /**
     * 打开开荒验房户型图
     */
    private void openLayoutImageInOpening(final String batchRoomId, final String batchId, final String explore, final String options, final CallbackContext callbackContext) {
        // Follows the same sequence as the delivery task: room row, problems with coordinates,
        // partitions by room type, diagram paths, ordered positions, key, then Intent. It reads
        // opening_status instead of the delivery fields, stores the batch id in the room entity
        // and starts OpeningDiagramActivity under LAYOUT_IMAGE_OPEN.
        this.cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // This query is also an inner join on room_type. It selects opening_status and
                    // drops the delivery status, delivery situation and review date columns.
                    final String sql = "select br.id,br.building_name,br.unit,br.floor,br.room_no,br.room_id,br.room_type_id," +
                            "br.batch_building_id,br.opening_status,br.is_virtual," +
                            "rt.fitment_standard from batch_room br,room_type rt where br.room_type_id = rt.id and br.id=?;";

                    SqlInfo sqlInfo = new SqlInfo();
                    sqlInfo.setSql(sql);
                    sqlInfo.addBindArg(batchRoomId);
                    DbModel room = db.findDbModelFirst(sqlInfo);
                    RoomEntity roomEntity = new RoomEntity();
                    String roomTypeId = room.getString("room_type_id");
                    String id = room.getString("id");
                    String buildingName = room.getString("building_name");
                    String unit = room.getString("unit");
                    String floor = room.getString("floor");
                    String roomNo = room.getString("room_no");
                    String roomId = room.getString("room_id");
                    String fitmentStandard = room.getString("fitment_standard");
                    String openingStatus = room.getString("opening_status");
                    String batchBuildingId = room.getString("batch_building_id");
                    int is_virtual = room.getInt("is_virtual");
                    roomEntity.setBatchRoomId(id);
                    roomEntity.setBuildingName(buildingName);
                    roomEntity.setUnit(unit);
                    roomEntity.setFloor(floor);
                    roomEntity.setRoomNo(roomNo);
                    roomEntity.setRoomId(roomId);
                    roomEntity.setRoomTypeId(roomTypeId);
                    roomEntity.setOpeningStatus(openingStatus);
                    roomEntity.setBatchBuildingId(batchBuildingId);
                    roomEntity.setIsVirtual(is_virtual);
                    roomEntity.setFitmentStandard(fitmentStandard);

                    //房间下的问题列表
                    List<ProblemEntity> problemEntityList = new ArrayList<ProblemEntity>();
                    final String problemListSql = "SELECT problem.id,problem.batch_room_id,problem.batch_id,problem.proj_id,problem.building_id,problem.room_id,problem.position_id,problem.top_item_id,problem.item_id,problem.desc_id,problem.remark,problem.roomtype_diagram_id,problem.coordinate,problem.contractor_id,problem.responsible_company_id,problem.status,problem.regist_date,problem.dispatch_date,problem.repair_date,problem.review_date,problem.sent_back_date,problem.sent_back_time,problem.invalid_date,problem.close_date,problem.emergency_degree,data_increment.operation FROM checkroom_problem as problem LEFT JOIN data_increment ON problem.id = data_increment.relation_id and data_increment.type = '问题' WHERE  problem.batch_room_id =?;";
                    SqlInfo problemInfo = new SqlInfo();
                    problemInfo.setSql(problemListSql);
                    problemInfo.addBindArg(batchRoomId);
                    List<DbModel> problemList = db.findDbModelAll(problemInfo);
                    for (DbModel dbModel : problemList) {
                        ProblemEntity problemEntity = new ProblemEntity();
                        String coordinate = dbModel.getString("coordinate");
                        // The same coordinate filter as in the delivery task: null, empty or
                        // "null" means the problem is not sent to the screen.
                        if (!TextUtils.isEmpty(coordinate) && !coordinate.equals("null")) {
                            String problemId = dbModel.getString("id");
                            String problemBatchRoomId = dbModel.getString("batch_room_id");
                            String problemBatchId = dbModel.getString("batch_id");
                            String problemProjId = dbModel.getString("proj_id");
                            String problemBuildingId = dbModel.getString("building_id");
                            String problemRoomId = dbModel.getString("room_id");
                            String problemPositionId = dbModel.getString("position_id");
                            String problemTopItemId = dbModel.getString("top_item_id");
                            String problemItemId = dbModel.getString("item_id");
                            String problemDescId = dbModel.getString("desc_id");
                            String problemRemark = dbModel.getString("remark");
                            String roomTypeDiagramId = dbModel.getString("roomtype_diagram_id");
                            String contractorId = dbModel.getString("contractor_id");
                            String responsibleCompanyId = dbModel.getString("responsible_company_id");
                            String status = dbModel.getString("status");
                            String registDate = dbModel.getString("regist_date");
                            String dispatchDate = dbModel.getString("dispatch_date");
                            String repairDate = dbModel.getString("repair_date");
                            String reviewDate = dbModel.getString("review_date");
                            String sentBackDate = dbModel.getString("sent_back_date");
                            String sentBackTime = dbModel.getString("sent_back_time");
                            String invalidDate = dbModel.getString("invalid_date");
                            String closeDate = dbModel.getString("close_date");
                            String emergencyDegree = dbModel.getString("emergency_degree");
                            String operation = dbModel.getString("operation");

                            problemEntity.setId(problemId);
                            problemEntity.setProblemBatchRoomId(problemBatchRoomId);
                            problemEntity.setProblemBatchId(problemBatchId);
                            problemEntity.setProblemProjId(problemProjId);
                            problemEntity.setProblemBuildingId(problemBuildingId);
                            problemEntity.setProblemRoomId(problemRoomId);
                            problemEntity.setProblemPositionId(problemPositionId);
                            problemEntity.setProblemTopItemId(problemTopItemId);
                            problemEntity.setProblemItemId(problemItemId);
                            problemEntity.setProblemDescId(problemDescId);
                            problemEntity.setProblemRemark(problemRemark);
                            problemEntity.setRoomTypeDiagramId(roomTypeDiagramId);
                            problemEntity.setCoordinate(coordinate);
                            problemEntity.setContractorId(contractorId);
                            problemEntity.setResponsibleCompanyId(responsibleCompanyId);
                            problemEntity.setStatus(status);
                            problemEntity.setRegistDate(registDate);
                            problemEntity.setDispatchDate(dispatchDate);
                            problemEntity.setRepairDate(repairDate);
                            problemEntity.setReviewDate(reviewDate);
                            problemEntity.setSentBackTime(sentBackTime);
                            problemEntity.setSentBackDate(sentBackDate);
                            problemEntity.setInvalidDate(invalidDate);
                            problemEntity.setCloseDate(closeDate);
                            problemEntity.setEmergencyDegree(emergencyDegree);
                            problemEntity.setOperation(operation);
                            problemEntityList.add(problemEntity);
                        }
                    }

                    //房间分割点
                    final String partitionListSql = "SELECT coordinate,position_id FROM roomtype_diagram_partition WHERE roomtype_id = ?;";
                    SqlInfo partitionListInfo = new SqlInfo();
                    partitionListInfo.setSql(partitionListSql);
                    partitionListInfo.addBindArg(String.valueOf(roomTypeId));
                    List<DbModel> partitionList = db.findDbModelAll(partitionListInfo);
                    List<PartitionListEntity> partitionEntityList = new ArrayList<PartitionListEntity>();
                    for (DbModel type : partitionList) {
                        PartitionListEntity partition = new PartitionListEntity();
                        String coordinate = type.getString("coordinate");
                        String positionId = type.getString("position_id");
                        // A malformed partition row is printed and skipped here as well, without
                        // stopping the task.
                        try {
                            JSONObject jsonObject = new JSONObject(coordinate);
                            int x = jsonObject.getInt("x");
                            int y = jsonObject.getInt("y");
                            int width = jsonObject.getInt("width");
                            int heigth = jsonObject.getInt("height");
                            partition.setX(x);
                            partition.setY(y);
                            partition.setWidth(width);
                            partition.setHeigth(heigth);
                            partition.setPositionId(positionId);
                            partitionEntityList.add(partition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //户型图信息
                    final String roomtypeDiagramSql = "SELECT room_type.diagram_url, room_type.diagram_localpath, room_type.id  FROM batch_room  LEFT JOIN room_type ON batch_room.room_type_id = room_type.id WHERE batch_room.id = ?;";
                    SqlInfo diagramInfo = new SqlInfo();
                    diagramInfo.setSql(roomtypeDiagramSql);
                    diagramInfo.addBindArg(batchRoomId);
                    DbModel modelFirst = db.findDbModelFirst(diagramInfo);
                    String diagramLocalpath = modelFirst.getString("diagram_localpath");
                    String diagramUrl = modelFirst.getString("diagram_url");
                    // Both diagram values are logged before they are stored, which shows whether a
                    // local file path or only a URL is available.
                    L.d(TAG, "diagramLocalpath:" + diagramLocalpath);
                    L.d(TAG, "diagramUrl:" + diagramUrl);
                    roomEntity.setDiagramLocalpath(diagramLocalpath);
                    roomEntity.setDiagramUrl(diagramUrl);

                    //房间的部位列表
                    List<Position> roomPositionList = new ArrayList<Position>();
                    final String positionListSql = "select p.id,p.name from position p inner join room_type_position rtp on p.id = rtp.position_id inner join batch_room br on br.room_type_id = rtp.room_type_id where br.id = ? order by p.sort";
                    SqlInfo positionInfo = new SqlInfo();
                    positionInfo.setSql(positionListSql);
                    positionInfo.addBindArg(batchRoomId);
                    List<DbModel> positionList = db.findDbModelAll(positionInfo);
                    for (DbModel model : positionList) {
                        Position position = new Position();
                        String positionId = model.getString("id");
                        String name = model.getString("name");
                        position.setId(positionId);
                        position.setName(name);
                        roomPositionList.add(position);
                    }
                    // Only the opening screen's room entity carries the batch id. It comes from
                    // execute's argument 1, not from the database.
                    roomEntity.setBatchId(batchId);
                    String key = MIUtils.getKey(batchRoomId, new JSONObject(options));
                    Intent intent = new Intent();
                    intent.setClass(MILayoutImageBackup.this.cordova.getActivity(), OpeningDiagramActivity.class);
                    // type 2 marks the opening screen.
                    intent.putExtra("type", 2);
                    intent.putExtra("explore", explore);
                    intent.putExtra("roomEntity", roomEntity);
                    intent.putExtra("problemEntityList", (Serializable) problemEntityList);
                    intent.putExtra("partitionList", (Serializable) partitionEntityList);
                    intent.putExtra("positionList", (Serializable) roomPositionList);
                    intent.putExtra("operateKey", key);
                    // LAYOUT_IMAGE_OPEN routes the result to the third branch, which also reads
                    // batchRoomId and batchId back from the screen.
                    startActivity(intent, LAYOUT_IMAGE_OPEN, callbackContext);

                } catch (Exception e) {
                    callbackContext.error(getErrJson(ERR_SQL_CODE, e.toString()));
                }
            }
        });
    }

    /**
     * Starts the screen through Cordova so this plugin receives its result, with the request code
     * picked from the three known ones; any other code starts nothing. Whenever cordova is set, it
     * then sends an OK result with keepCallback true, which answers the JavaScript call as soon as
     * the screen is launched and keeps that callback registered. When cordova is null, nothing is
     * started and nothing is sent.
     */
    private void startActivity(Intent intent, int code, CallbackContext callbackContext) {
        if (this.cordova != null) {
            if (code == LAYOUT_IMAGE_CODE) {
                this.cordova.startActivityForResult(this, intent, LAYOUT_IMAGE_CODE);
            } else if (code == LAYOUT_IMAGE_DELIVERY_CODE) {
                this.cordova.startActivityForResult(this, intent, LAYOUT_IMAGE_DELIVERY_CODE);
            } else if (code == LAYOUT_IMAGE_OPEN) {
                this.cordova.startActivityForResult(this, intent, LAYOUT_IMAGE_OPEN);
            }

            PluginResult pr = new PluginResult(PluginResult.Status.OK);
            pr.setKeepCallback(true); // Keep callback
            callbackContext.sendPluginResult(pr);
        }
    }

    /**
     * Only RESULT_OK results for the three request codes are handled, and only with a non-null
     * Intent, so a cancelled screen leads to no JavaScript call. Each branch reads its extras,
     * picks one action in a fixed order and loads one javascript: URL. Bundle.getInt returns 0 for
     * a missing x, y or is_local, so those values still appear as '0'.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String jsCallBack;
        L.i(TAG, "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK && requestCode == LAYOUT_IMAGE_CODE) {
            if (intent != null) {
                int x = intent.getExtras().getInt("x");
                int y = intent.getExtras().getInt("y");
                String positionId = "";
                String problemId = "";
                // In this branch goList takes priority over id, and id over goBack. A touch is
                // reported only when none of the three is set.
                String goList = intent.getExtras().getString("goList"); // 列表
                String goBack = intent.getExtras().getString("goBack"); // 返回
                String roomId = intent.getExtras().getString("id"); // 验房
                int isLocal = intent.getExtras().getInt("is_local");
                List<Point> pointList = (List<Point>) intent.getExtras().getSerializable("pointList");
                String batchBuildingId = intent.getExtras().getString("batchBuildingId");

                // positionId and problemId default to the empty string, so an absent extra is sent
                // as '' rather than as the text null.
                if (!TextUtils.isEmpty(intent.getExtras().getString("positionId"))) {
                    positionId = intent.getExtras().getString("positionId");
                }
                if (!TextUtils.isEmpty(intent.getExtras().getString("problemId"))) {
                    problemId = intent.getExtras().getString("problemId");
                }

                if (!TextUtils.isEmpty(goList)) {
                    jsCallBack = func_goList_callback;
                    webView.loadUrl(jsCallBack);
                } else if (!TextUtils.isEmpty(roomId)) {
                    // For example, roomId "r12" and batchBuildingId "b3" give
                    // javascript:MILayoutImage.onCheckRoomPass('r12','b3'). A missing
                    // batchBuildingId is concatenated as the text null.
                    jsCallBack =
                            func_onCheckRoomPass_callback + "('" + roomId + "','" + batchBuildingId + "');";
                    webView.loadUrl(jsCallBack);
                } else if (!TextUtils.isEmpty(goBack)) {
                    jsCallBack = func_goBack_callback;
                    webView.loadUrl(jsCallBack);
                } else {
                    // A non-empty point list takes priority over the single x and y. fastjson
                    // converts the list, and the JSON text of the wrapper object is inserted
                    // unquoted ahead of the quoted position id.
                    if (pointList != null && pointList.size() > 0) {
                        //多个坐标值
                        com.alibaba.fastjson.JSONArray pointArray = (com.alibaba.fastjson.JSONArray) com.alibaba.fastjson.JSONArray
                                .toJSON(pointList);
                        com.alibaba.fastjson.JSONObject coordinates = new com.alibaba.fastjson.JSONObject();
                        coordinates.put("coordinates", pointArray);
                        jsCallBack = func_onMultiTouch_callback + "(" + coordinates + ",'" + positionId + "')";
                    } else {
                        // The single-point case sends all five values as quoted strings, including
                        // the numbers, for example onTouch('120','45','','pos3','0') when is_local
                        // is absent.
                        jsCallBack = func_onTouch_callback + "('" + x + "','" + y + "','" + problemId + "','" + positionId + "','" + isLocal + "')";
                    }
                    webView.loadUrl(jsCallBack);
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == LAYOUT_IMAGE_DELIVERY_CODE) {
            //返回交付验房户型图
            if (intent != null) {
                int x = intent.getExtras().getInt("x");
                int y = intent.getExtras().getInt("y");
                String positionId = "";
                String problemId = "";
                String receive = intent.getExtras().getString("receive"); // 移交按钮
                String reject = intent.getExtras().getString("reject"); // 拒收按钮
                String info = intent.getExtras().getString("info");
                String goList = intent.getExtras().getString("goList"); // 列表
                String goBack = intent.getExtras().getString("goBack"); // 返回
                String isAdd = intent.getExtras().getString("isAdd"); // 增加问题点

                int isLocal = intent.getExtras().getInt("is_local");

                if (!TextUtils.isEmpty(intent.getExtras().getString("positionId"))) {
                    positionId = intent.getExtras().getString("positionId");
                }
                if (!TextUtils.isEmpty(intent.getExtras().getString("problemId"))) {
                    problemId = intent.getExtras().getString("problemId");
                }

                // In the delivery branch the order is goBack, goList, receive, reject, info, then
                // a touch. A result with several of these set triggers only the first one.
                if (!TextUtils.isEmpty(goBack)) {
                    jsCallBack = func_goBack_callback;
                    webView.loadUrl(jsCallBack);
                } else if (!TextUtils.isEmpty(goList)) {
                    jsCallBack = func_goList_callback;
                    webView.loadUrl(jsCallBack);
                } else if (!TextUtils.isEmpty(receive)) {
                    // status is read only when receive is set. If it is missing, it is
                    // concatenated as the text null inside the quotes.
                    String status = intent.getExtras().getString("status");
                    jsCallBack = func_onReceiveButtonClick_callback + "('" + status + "')";
                    webView.loadUrl(jsCallBack);
                } else if (!TextUtils.isEmpty(reject)) {
                    jsCallBack = func_onRejectButtonClick_callback + "()";
                    webView.loadUrl(jsCallBack);
                } else if (!TextUtils.isEmpty(info)) {
                    jsCallBack = func_onDeliveryInfoButtonClick_callback + "()";
                    webView.loadUrl(jsCallBack);
                } else {
                    //新增的问题点不带is_local
                    if (!TextUtils.isEmpty(isAdd)) {
                        // With isAdd set, the fifth argument is an empty string instead of the 0
                        // that getInt would give, for example onTouch('120','45','','pos3','').
                        jsCallBack = func_onTouch_callback + "('" + x + "','" + y + "','" + problemId + "','" + positionId + "','" + "')";
                    } else {
                        jsCallBack = func_onTouch_callback + "('" + x + "','" + y + "','" + problemId + "','" + positionId + "','" + isLocal + "')";
                    }
                    webView.loadUrl(jsCallBack);
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == LAYOUT_IMAGE_OPEN) {
            if (intent != null) {
                int x = intent.getExtras().getInt("x");
                int y = intent.getExtras().getInt("y");
                String positionId = "";
                String problemId = "";
                String receptionRecord = intent.getExtras().getString("receptionRecord"); // 接待记录
                String reception = intent.getExtras().getString("reception"); // 新增接待
                String goList = intent.getExtras().getString("goList"); // 列表
                String goBack = intent.getExtras().getString("goBack"); // 返回
                String isAdd = intent.getExtras().getString("isAdd"); // 增加问题点
                int isLocal = intent.getExtras().getInt("is_local");
                String batchRoomId = intent.getExtras().getString("batchRoomId");
                String batchId = intent.getExtras().getString("batchId");

                if (!TextUtils.isEmpty(intent.getExtras().getString("positionId"))) {
                    positionId = intent.getExtras().getString("positionId");
                }
                if (!TextUtils.isEmpty(intent.getExtras().getString("problemId"))) {
                    problemId = intent.getExtras().getString("problemId");
                }

                // In the opening branch the order is goBack, goList, reception, receptionRecord,
                // then a touch. Both reception callbacks use the batchRoomId and batchId returned
                // by the screen, not the values from execute.
                if (!TextUtils.isEmpty(goBack)) {
                    jsCallBack = func_goBack_callback;
                    webView.loadUrl(jsCallBack);
                } else if (!TextUtils.isEmpty(goList)) {
                    jsCallBack = func_goList_callback;
                    webView.loadUrl(jsCallBack);
                } else if (!TextUtils.isEmpty(reception)) {
                    jsCallBack = func_onAddNewReceive_callback + "('" + batchRoomId + "','" + batchId + "')";
                    webView.loadUrl(jsCallBack);
                } else if (!TextUtils.isEmpty(receptionRecord)) {
                    jsCallBack = func_onCheckReceive_callback + "('" + batchRoomId + "','" + batchId + "')";
                    webView.loadUrl(jsCallBack);
                } else {
                    // As in the delivery branch, a newly added point sends an empty is_local
                    // argument, while an existing one sends the integer read from the extras.
                    if (!TextUtils.isEmpty(isAdd)) {
                        jsCallBack = func_onTouch_callback + "('" + x + "','" + y + "','" + problemId + "','" + positionId + "','" + "')";
                    } else {
                        jsCallBack = func_onTouch_callback + "('" + x + "','" + y + "','" + problemId + "','" + positionId + "','" + isLocal + "')";
                    }
                    webView.loadUrl(jsCallBack);
                }
            }
        }
    }

    /**
     * Reads one row that joins batch_room to room_type and maps it into a RoomEntity. It returns
     * null when there is no row, which includes a room whose room_type row is absent, because of
     * the inner join. It reads is_checked and both the opening and delivery fields. The cursor is
     * closed in finally even if a read throws, and the exception itself reaches the caller's
     * catch.
     */
    private RoomEntity getRoomEntity(DbTools db, String batchRoomId) {
        final String roomInfoSql = "select br.id,br.building_name,br.unit,br.floor,br.room_no,br.room_id,br.room_type_id," +
                "br.is_checked, br.opening_status,br.delivery_status,br.delivery_situation,br.review_date,br.is_virtual, " +
                "br.batch_building_id,rt.fitment_standard from batch_room as br,room_type rt  where br.room_type_id = rt.id and br.id=?;";
        Cursor cursor = null;
        RoomEntity roomEntity = null;
        SQLiteDatabase database = db.getDatabase();
        try {
            cursor = database.rawQuery(roomInfoSql, new String[]{String.valueOf(batchRoomId)});
            // Only the first row is used; moveToFirst returns false for an empty result, leaving
            // roomEntity null.
            if (cursor != null && cursor.moveToFirst()) {
                roomEntity = new RoomEntity();
                String roomTypeId = cursor.getString(cursor.getColumnIndex("room_type_id"));
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String buildingName = cursor.getString(cursor.getColumnIndex("building_name"));
                String unit = cursor.getString(cursor.getColumnIndex("unit"));
                String floor = cursor.getString(cursor.getColumnIndex("floor"));
                String roomNo = cursor.getString(cursor.getColumnIndex("room_no"));
                String roomId = cursor.getString(cursor.getColumnIndex("room_id"));
                String fitmentStandard = cursor.getString(cursor.getColumnIndex("fitment_standard"));
                int isChecked = cursor.getInt(cursor.getColumnIndex("is_checked"));
                String batchBuildingId = cursor.getString(cursor.getColumnIndex("batch_building_id"));
                String openingStatus = cursor.getString(cursor.getColumnIndex("opening_status"));
                String reviewDate = cursor.getString(cursor.getColumnIndex("review_date"));
                String deliveryStatus = cursor.getString(cursor.getColumnIndex("delivery_status"));
                String deliverySituation = cursor.getString(cursor.getColumnIndex("delivery_situation"));
                int is_virtual = cursor.getInt(cursor.getColumnIndex("is_virtual"));

                roomEntity.setBatchRoomId(id);
                roomEntity.setBuildingName(buildingName);
                roomEntity.setUnit(unit);
                roomEntity.setFloor(floor);
                roomEntity.setRoomNo(roomNo);
                roomEntity.setRoomId(roomId);
                roomEntity.setRoomTypeId(roomTypeId);
                roomEntity.setIsChecked(isChecked);
                roomEntity.setBatchBuildingId(batchBuildingId);
                roomEntity.setFitmentStandard(fitmentStandard);
                roomEntity.setDeliveryStatus(deliveryStatus);
                roomEntity.setDeliverySituation(deliverySituation);
                roomEntity.setReviewDate(reviewDate);
                roomEntity.setIsVirtual(is_virtual);
                roomEntity.setOpeningStatus(openingStatus);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return roomEntity;
    }

    /**
     * Returns the room's problems that have a usable coordinate, in the order the query returns
     * them. It returns an empty list when there are none. The LEFT JOIN and the coordinate filter
     * behave exactly as in the task queries, so operation can be null and a problem can repeat.
     */
    private List<ProblemEntity> getProblemEntitys(DbTools db, String batchRoomId) {
        List<ProblemEntity> problemEntityList = new ArrayList<ProblemEntity>();
        final String problemListSql = "SELECT problem.id,problem.batch_room_id,problem.batch_id,problem.proj_id,problem.building_id,problem.room_id,problem.position_id," +
                "problem.top_item_id,problem.item_id,problem.desc_id,problem.remark,problem.roomtype_diagram_id,problem.coordinate,problem.contractor_id,problem.responsible_company_id," +
                "problem.status,problem.regist_date,problem.dispatch_date,problem.repair_date,problem.review_date,problem.sent_back_date,problem.sent_back_time,problem.invalid_date," +
                "problem.close_date,problem.emergency_degree,data_increment.operation " +
                "FROM checkroom_problem as problem " +
                "LEFT JOIN data_increment ON problem.id = data_increment.relation_id and data_increment.type = '问题' " +
                "WHERE  problem.batch_room_id =?;";
        Cursor cursor = null;
        SQLiteDatabase database = db.getDatabase();
        try {
            cursor = database.rawQuery(problemListSql, new String[]{String.valueOf(batchRoomId)});
            // The loop stops at the end of the cursor. The null check also lets a null cursor give
            // an empty list instead of throwing.
            while (cursor != null && cursor.moveToNext()) {
                ProblemEntity problemEntity = new ProblemEntity();
                String coordinate = cursor.getString(cursor.getColumnIndex("coordinate"));
                // Skipped rows still create a ProblemEntity that is never added, so the list size
                // counts only problems with a coordinate.
                if (!TextUtils.isEmpty(coordinate) && !coordinate.equals("null")) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String problemBatchRoomId = cursor.getString(cursor.getColumnIndex("batch_room_id"));
                    String problemBatchId = cursor.getString(cursor.getColumnIndex("batch_id"));
                    String problemProjId = cursor.getString(cursor.getColumnIndex("proj_id"));
                    String problemBuildingId = cursor.getString(cursor.getColumnIndex("building_id"));
                    String problemRoomId = cursor.getString(cursor.getColumnIndex("room_id"));
                    String problemPositionId = cursor.getString(cursor.getColumnIndex("position_id"));
                    String problemTopItemId = cursor.getString(cursor.getColumnIndex("top_item_id"));
                    String problemItemId = cursor.getString(cursor.getColumnIndex("item_id"));
                    String problemDescId = cursor.getString(cursor.getColumnIndex("desc_id"));
                    String problemRemark = cursor.getString(cursor.getColumnIndex("remark"));
                    String roomTypeDiagramId = cursor.getString(cursor.getColumnIndex("roomtype_diagram_id"));
                    String contractorId = cursor.getString(cursor.getColumnIndex("contractor_id"));
                    String responsibleCompanyId = cursor.getString(cursor.getColumnIndex("responsible_company_id"));
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    String registDate = cursor.getString(cursor.getColumnIndex("regist_date"));
                    String dispatchDate = cursor.getString(cursor.getColumnIndex("dispatch_date"));
                    String repairDate = cursor.getString(cursor.getColumnIndex("repair_date"));
                    String reviewDate = cursor.getString(cursor.getColumnIndex("review_date"));
                    String sentBackDate = cursor.getString(cursor.getColumnIndex("sent_back_date"));
                    String sentBackTime = cursor.getString(cursor.getColumnIndex("sent_back_time"));
                    String invalidDate = cursor.getString(cursor.getColumnIndex("invalid_date"));
                    String closeDate = cursor.getString(cursor.getColumnIndex("close_date"));
                    String emergencyDegree = cursor.getString(cursor.getColumnIndex("emergency_degree"));
                    String operation = cursor.getString(cursor.getColumnIndex("operation"));
                    problemEntity.setId(id);
                    problemEntity.setProblemBatchRoomId(problemBatchRoomId);
                    problemEntity.setProblemBatchId(problemBatchId);
                    problemEntity.setProblemProjId(problemProjId);
                    problemEntity.setProblemBuildingId(problemBuildingId);
                    problemEntity.setProblemRoomId(problemRoomId);
                    problemEntity.setProblemPositionId(problemPositionId);
                    problemEntity.setProblemTopItemId(problemTopItemId);
                    problemEntity.setProblemItemId(problemItemId);
                    problemEntity.setProblemDescId(problemDescId);
                    problemEntity.setProblemRemark(problemRemark);
                    problemEntity.setRoomTypeDiagramId(roomTypeDiagramId);
                    problemEntity.setCoordinate(coordinate);
                    problemEntity.setContractorId(contractorId);
                    problemEntity.setResponsibleCompanyId(responsibleCompanyId);
                    problemEntity.setStatus(status);
                    problemEntity.setRegistDate(registDate);
                    problemEntity.setDispatchDate(dispatchDate);
                    problemEntity.setRepairDate(repairDate);
                    problemEntity.setReviewDate(reviewDate);
                    problemEntity.setSentBackTime(sentBackTime);
                    problemEntity.setSentBackDate(sentBackDate);
                    problemEntity.setInvalidDate(invalidDate);
                    problemEntity.setCloseDate(closeDate);
                    problemEntity.setEmergencyDegree(emergencyDegree);
                    problemEntity.setOperation(operation);
                    problemEntityList.add(problemEntity);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return problemEntityList;
    }

    /**
     * Writes the diagram fields into the passed entity instead of returning them. When the query
     * gives no row, the entity is left unchanged. Because of the LEFT JOIN, a room without a
     * matching room_type still gives a row, with null path and URL.
     */
    private void getRoomTypeDiagram(String batchRoomId, DbTools db, RoomEntity roomEntity) {
        final String roomtypeDiagramSql = "SELECT room_type.diagram_url, room_type.diagram_localpath, room_type.id  FROM batch_room  LEFT JOIN room_type ON batch_room.room_type_id = room_type.id WHERE batch_room.id = ?;";
        Cursor cursor = null;
        SQLiteDatabase database = db.getDatabase();
        try {
            cursor = database.rawQuery(roomtypeDiagramSql, new String[]{String.valueOf(batchRoomId)});
            if (cursor != null && cursor.moveToFirst()) {
                String diagramLocalpath = cursor.getString(cursor.getColumnIndex("diagram_localpath"));
                String diagramUrl = cursor.getString(cursor.getColumnIndex("diagram_url"));
                roomEntity.setDiagramLocalpath(diagramLocalpath);
                roomEntity.setDiagramUrl(diagramUrl);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the positions linked to the room's type in position.sort order, or an empty list
     * when the room or its links are absent. The cursor is closed in finally.
     */
    private List<Position> getPositionList(String batchRoomId, DbTools db) {
        final String positionListSql = "select p.id,p.name from position p inner join room_type_position rtp on p.id = rtp.position_id inner join batch_room br on br.room_type_id = rtp.room_type_id where br.id = ? order by p.sort";
        List<Position> roomPositionList = new ArrayList<Position>();
        Cursor cursor = null;
        SQLiteDatabase database = db.getDatabase();
        try {
            cursor = database.rawQuery(positionListSql, new String[]{String.valueOf(batchRoomId)});
            while (cursor != null && cursor.moveToNext()) {
                Position position = new Position();
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                position.setId(id);
                position.setName(name);
                roomPositionList.add(position);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return roomPositionList;
    }

    /**
     * Keyed by room type id rather than batch room id, so rooms of one type share these
     * rectangles. Each row becomes one PartitionListEntity with x, y, width, height and position
     * id.
     */
    private List<PartitionListEntity> getPartitionsOfRoom(DbTools db, String roomTypeId) {
        List<PartitionListEntity> partitionEntityList = new ArrayList<PartitionListEntity>();
        final String partitionListSql = "SELECT coordinate,position_id FROM roomtype_diagram_partition WHERE roomtype_id = ?;";
        Cursor cursor = null;
        SQLiteDatabase database = db.getDatabase();
        try {
            cursor = database.rawQuery(partitionListSql, new String[]{String.valueOf(roomTypeId)});
            while (cursor != null && cursor.moveToNext()) {
                PartitionListEntity partition = new PartitionListEntity();
                String coordinate = cursor.getString(cursor.getColumnIndex("coordinate"));
                String positionId = cursor.getString(cursor.getColumnIndex("position_id"));
                // A row with bad JSON or a missing key is printed and skipped, so one broken
                // partition does not stop the others or the screen from opening.
                try {
                    JSONObject jsonObject = new JSONObject(coordinate);
                    int x = jsonObject.getInt("x");
                    int y = jsonObject.getInt("y");
                    int width = jsonObject.getInt("width");
                    int heigth = jsonObject.getInt("height");
                    partition.setX(x);
                    partition.setY(y);
                    partition.setWidth(width);
                    partition.setHeigth(heigth);
                    partition.setPositionId(positionId);
                    partitionEntityList.add(partition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return partitionEntityList;
    }
}
