/*
 * Opens one of three native floor-plan screens for a batch room and relays what the user did there
 * back to the web page. execute maps the action name to a screen type and calls open. On a Cordova
 * pool thread, open reads the room, its problems, wall partitions, diagram paths and positions
 * from a per-tenant, per-user SQLite file, packs them into an Intent and launches the matching
 * activity with its own request code. onActivityResult then uses that request code to pick which
 * extras to read, and calls a MILayoutImage JavaScript function in the web view through loadUrl.
 * Every query helper builds the same database path from the name that execute derives.
 */
package com.zalrevio.checkroom.plugin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalrevio.checkroom.mobilecheckroom.db.DbUtils;
import com.zalrevio.checkroom.mobilecheckroom.entity.Position;
import com.zalrevio.checkroom.mobilecheckroom.layout.image.HandOverDiagramActivity;
import com.zalrevio.checkroom.mobilecheckroom.layout.image.OpeningDiagramActivity;
import com.zalrevio.checkroom.mobilecheckroom.layout.image.SimulateDiagramActivity;
import com.zalrevio.checkroom.mobilecheckroom.model.PartitionListEntity;
import com.zalrevio.checkroom.mobilecheckroom.model.Point;
import com.zalrevio.checkroom.mobilecheckroom.model.ProblemEntity;
import com.zalrevio.checkroom.mobilecheckroom.model.RoomEntity;
import com.zalrevio.core.L;
import com.zalrevio.core.MCordovaPlugin;
import com.zalrevio.core.util.StorageUtils;

import io.liteglue.DbTools;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteDatabase;

public class MILayoutImage extends MCordovaPlugin {
    /**
     * Request codes for the three diagram activities. onActivityResult tells the screens apart
     * only by these values, so they must stay distinct from each other and from any other request
     * code this plugin's activity uses.
     */
    public static final int LAYOUT_IMAGE_CODE = 9527;
    public static final int LAYOUT_IMAGE_DELIVERY_CODE = 9528;
    public static final int LAYOUT_IMAGE_OPEN = 9529;

    private static final int ERR_FILE_CODE = -2;
    /**
     * Used for every exception caught in open, including JSON errors from the firstPoint argument,
     * not only SQL failures.
     */
    private static final int ERR_SQL_CODE = -3;
    /**
     * These values go into the Intent as the "type" extra, and open uses them to choose the
     * activity class and request code.
     */
    public static final int TYPE_SIMULATE = 0;  //模拟验房
    public static final int TYPE_HAND_OVER = 1; //交楼
    public static final int TYPE_OPENING = 2;   //开荒


    /**
     * JavaScript entry points run through webView.loadUrl. The goBack and goList values are
     * complete calls. The others are prefixes, and onActivityResult appends a parenthesised
     * argument list to them.
     */
    public static final String func_onTouch_callback = "javascript:MILayoutImage.onTouch";
    public static final String func_onMultiTouch_callback = "javascript:MILayoutImage.onMultiTouch";
    public static final String func_goBack_callback = "javascript:MILayoutImage.onGoBack()";
    public static final String func_goList_callback = "javascript:MILayoutImage.onGoList()";
    public static final String func_onCheckRoomPass_callback = "javascript:MILayoutImage.onCheckRoomPass";
    public static final String func_onReceiveButtonClick_callback = "javascript:MILayoutImage.onReceiveButtonClick";
    public static final String func_onRejectButtonClick_callback = "javascript:MILayoutImage.onRejectButtonClick";
    public static final String func_onDeliveryInfoButtonClick_callback = "javascript:MILayoutImage.onDeliveryInfoButtonClick";
    public static final String func_onAddNewReceive_callback = "javascript:MILayoutImage.onAddNewReceive";
    public static final String func_onCheckReceive_callback = "javascript:MILayoutImage.onCheckReceive";
    public static final String func_imagePath_callback = "javascript:MILayoutImage.backImagePath";

    private static final String TAG = "MILayoutImage";

    /**
     * Joins tenant, user and batch room with underscores; for example "t1", "u2" and "r3" give
     * "t1_u2_r3". getString throws JSONException if tenantCode or userCode is missing from
     * optionObj.
     */
    public static String getKey(String batchRoomId, JSONObject optionObj) throws JSONException {
        String tenantCode = optionObj.getString("tenantCode");
        String userCode = optionObj.getString("userCode");
        String key = tenantCode + "_" + userCode + "_" + batchRoomId;
        return key;
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        final String batchRoomId = args.getString(0);
        final String batchId = args.getString(1);
        final JSONObject optionObj = args.getJSONObject(2);
        final String explore = args.getString(3);
        final String positionId = args.optString(4);
        final JSONObject firstPoint = args.optJSONObject(5);
        String tenantCode = optionObj.getString("tenantCode");
        String userCode = optionObj.getString("userCode");
        // The database name depends only on tenant and user, for example "t1_u2.db", so every
        // batch room for that user shares one file.
        final String dataBaseName = tenantCode + "_" + userCode + ".db";
        final String operateKey = getKey(batchRoomId, optionObj);

        L.i(TAG, "action: " + action + ", dbName:" + dataBaseName);
        // -1 stands for an unknown action. Returning false for it tells Cordova the plugin did not
        // handle the call.
        int actionType = -1;
        if ("open".equals(action)) {
            actionType = TYPE_SIMULATE;
        } else if ("openInDelivery".equals(action)) {
            actionType = TYPE_HAND_OVER;
        } else if ("openInOpening".equals(action)) {
            actionType = TYPE_OPENING;
        }

        boolean ret = false;
        if (actionType != -1) {
            // open only schedules work and returns at once. Success or error reaches JavaScript
            // later through callbackContext.
            open(batchRoomId, batchId, explore, positionId, firstPoint, operateKey, actionType, dataBaseName, callbackContext);
            ret = true;
        }
        return ret;
    }

    private void open(final String batchRoomId, final String batchId, final String explore,
                      final String positionId, final JSONObject firstPoint, final String operateKey,
                      final int type, final String dataBaseName, final CallbackContext callbackContext) {
        // The queries run on Cordova's thread pool so the JavaScript bridge thread is not blocked
        // while the database is read.
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    new File(StorageUtils.getDatabaseDir(getContext()), DbUtils.getDbName(dataBaseName));
                    //房间
                    RoomEntity roomEntity = getRoomEntity(dataBaseName, batchRoomId);
                    // A missing batch room, or one whose room type row is absent (getRoomEntity
                    // uses an inner join), is reported with code -1 and the id in the message.
                    if (roomEntity == null) {
                        callbackContext.error(getErrJson(-1, "该批次房间不存在,batchRoomId:" + batchRoomId));
                    } else {
                        //问题
                        List<ProblemEntity> problemEntityList = getProblemEntitys(dataBaseName, batchRoomId);
                        //墙体分区
                        List<PartitionListEntity> partitionEntityList = getPartitionsOfRoom(dataBaseName, roomEntity.getRoomTypeId());
                        //户型图
                        getRoomTypeDiagram(batchRoomId, dataBaseName, roomEntity);
                        //位置
                        List<Position> roomPositionList = getPositionList(batchRoomId, dataBaseName);

                        Intent intent = new Intent();
                        intent.putExtra("explore", explore);
                        intent.putExtra("roomEntity", roomEntity);
                        // The helpers return ArrayList instances, which implement Serializable, so
                        // the casts hold for the list containers.
                        intent.putExtra("problemEntityList", (Serializable) problemEntityList);
                        intent.putExtra("partitionList", (Serializable) partitionEntityList);
                        intent.putExtra("positionList", (Serializable) roomPositionList);

                        intent.putExtra("operateKey", operateKey);
                        intent.putExtra("dbName", dataBaseName);
                        intent.putExtra("type", type);
                        // Both an empty argument and the literal text "null" count as no position,
                        // so the activity receives no positionId extra in either case.
                        if (!TextUtils.isEmpty(positionId) && !"null".equals(positionId)) {
                            intent.putExtra("positionId", positionId);
                        }
                        if (firstPoint != null) {
                            // getInt throws JSONException when x or y is missing or not a number.
                            // The outer catch reports that with ERR_SQL_CODE and starts no
                            // activity.
                            int x = firstPoint.getInt("x");
                            int y = firstPoint.getInt("y");
                            Point point = new Point();
                            point.setX(x);
                            point.setY(y);
                            intent.putExtra("firstPoint", point);
                        }
                        // Each type pairs an activity class with its request code. A new type
                        // needs a branch here and a matching branch in onActivityResult, or its
                        // result is ignored.
                        if (type == TYPE_SIMULATE) {
                            intent.setClass(cordova.getActivity(), SimulateDiagramActivity.class);
                            startActivity(intent, LAYOUT_IMAGE_CODE, callbackContext);
                        } else if (type == TYPE_HAND_OVER) {
                            intent.setClass(cordova.getActivity(), HandOverDiagramActivity.class);
                            startActivity(intent, LAYOUT_IMAGE_DELIVERY_CODE, callbackContext);
                        } else if (type == TYPE_OPENING) {
                            intent.setClass(cordova.getActivity(), OpeningDiagramActivity.class);
                            startActivity(intent, LAYOUT_IMAGE_OPEN, callbackContext);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading or building the intent ends here, so JavaScript
                    // gets one error object with ERR_SQL_CODE and the exception text.
                    callbackContext.error(getErrJson(ERR_SQL_CODE, e.toString()));
                }
            }
        });
    }

    /**
     * startActivityForResult routes the activity's result back to this plugin's onActivityResult.
     * The OK result is sent with keepCallback so the JavaScript callback stays registered after
     * launch. If cordova is null, nothing is launched and no result is sent.
     */
    private void startActivity(Intent intent, int requestCode, CallbackContext callbackContext) {
        if (cordova != null) {
            // Start activity
            cordova.startActivityForResult(this, intent, requestCode);
            PluginResult r = new PluginResult(PluginResult.Status.OK);
            r.setKeepCallback(true);
            callbackContext.sendPluginResult(r);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        L.i(TAG, "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK && requestCode == LAYOUT_IMAGE_CODE) {
            if (intent != null) {
                // Bundle.getInt returns 0 for a missing key, so absent coordinates or is_local
                // arrive in JavaScript as '0'.
                int x = intent.getExtras().getInt("x");
                int y = intent.getExtras().getInt("y");
                // These default to "" because Bundle.getString returns null for a missing key, and
                // string concatenation would otherwise send the text 'null' to JavaScript.
                String positionId = "";
                String problemId = "";
                String goList = intent.getExtras().getString("goList");
                String goBack = intent.getExtras().getString("goBack");
                String id = intent.getExtras().getString("id");
                int isLocal = intent.getExtras().getInt("is_local");
                // This is an unchecked cast of the serialized extra. A null or empty list selects
                // the single-point touch path below.
                List<Point> pointList = (List<Point>) intent.getExtras().getSerializable("pointList");
                String batchBuildingId = intent.getExtras().getString("batchBuildingId");
                if (!TextUtils.isEmpty(intent.getExtras().getString("positionId"))) {
                    positionId = intent.getExtras().getString("positionId");
                }
                if (!TextUtils.isEmpty(intent.getExtras().getString("problemId"))) {
                    problemId = intent.getExtras().getString("problemId");
                }
                // In this branch goList is checked before id and goBack. The delivery and opening
                // branches check goBack first.
                if (!TextUtils.isEmpty(goList)) {
                    webView.loadUrl(func_goList_callback);
                } else if (!TextUtils.isEmpty(id)) {
                    // For example, id "p1" and batchBuildingId "b2" produce
                    // javascript:MILayoutImage.onCheckRoomPass('p1','b2');. A missing
                    // batchBuildingId becomes the text 'null'.
                    String onCheckRoomPassJsCallback = func_onCheckRoomPass_callback + "('" + id + "','"
                            + batchBuildingId + "');";
                    webView.loadUrl(onCheckRoomPassJsCallback);
                } else if (!TextUtils.isEmpty(goBack)) {
                    webView.loadUrl(func_goBack_callback);
                } else {
                    String onTouchJsCallback;
                    if (pointList != null && pointList.size() > 0) {
                        // fastjson turns the point list into a JSON array. It is wrapped as
                        // {"coordinates":[...]} and embedded unquoted as the first argument,
                        // followed by the quoted positionId.
                        com.alibaba.fastjson.JSONArray array = (com.alibaba.fastjson.JSONArray) com.alibaba.fastjson.JSONArray.toJSON(pointList);
                        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                        jsonObject.put("coordinates", array);
                        onTouchJsCallback = func_onMultiTouch_callback + "(" + jsonObject + ",'" + positionId + "')";
                    } else {
                        // Every value is passed as a quoted string. For example, x=120, y=45, no
                        // problem, position "pos9" and is_local 1 give
                        // onTouch('120','45','','pos9','1').
                        onTouchJsCallback = func_onTouch_callback + "('" + x + "','" + y + "','" + problemId + "','" + positionId + "','" + isLocal + "')";
                    }

                    webView.loadUrl(onTouchJsCallback);
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == LAYOUT_IMAGE_DELIVERY_CODE) {
            if (intent != null) {
                int x = intent.getExtras().getInt("x");
                int y = intent.getExtras().getInt("y");
                String positionId = "";
                String problemId = "";
                String receive = intent.getExtras().getString("receive");
                String reject = intent.getExtras().getString("reject");
                String info = intent.getExtras().getString("info");
                String goList = intent.getExtras().getString("goList");
                String goBack = intent.getExtras().getString("goBack");
                String isAdd = intent.getExtras().getString("isAdd");
                int isLocal = intent.getExtras().getInt("is_local");
                if (!TextUtils.isEmpty(intent.getExtras().getString("positionId"))) {
                    positionId = intent.getExtras().getString("positionId");
                }
                if (!TextUtils.isEmpty(intent.getExtras().getString("problemId"))) {
                    problemId = intent.getExtras().getString("problemId");
                }
                if (!TextUtils.isEmpty(goBack)) {
                    webView.loadUrl(func_goBack_callback);
                } else if (!TextUtils.isEmpty(goList)) {
                    webView.loadUrl(func_goList_callback);
                } else if (!TextUtils.isEmpty(receive)) {
                    // status is read only in the receive case. If it is absent, JavaScript
                    // receives the text 'null'.
                    String status = intent.getExtras().getString("status");
                    String onClickBtnJsCallback = func_onReceiveButtonClick_callback + "('" + status + "')";
                    webView.loadUrl(onClickBtnJsCallback);
                } else if (!TextUtils.isEmpty(reject)) {
                    String onClickBtnJsCallback = func_onRejectButtonClick_callback + "()";
                    webView.loadUrl(onClickBtnJsCallback);
                } else if (!TextUtils.isEmpty(info)) {
                    String onClickBtnJsCallback = func_onDeliveryInfoButtonClick_callback + "()";
                    webView.loadUrl(onClickBtnJsCallback);
                } else {
                    String onTouchJsCallback;
                    // When isAdd is set, the fifth argument is sent as '' instead of the is_local
                    // value.
                    if (!TextUtils.isEmpty(isAdd)) {
                        onTouchJsCallback = func_onTouch_callback + "('" + x + "','" + y + "','" + problemId + "','" + positionId + "','')";
                    } else {
                        onTouchJsCallback = func_onTouch_callback + "('" + x + "','" + y + "','" + problemId + "','" + positionId + "','" + isLocal + "')";
                    }

                    webView.loadUrl(onTouchJsCallback);
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == LAYOUT_IMAGE_OPEN) {
            if (intent != null) {
                int x = intent.getExtras().getInt("x");
                int y = intent.getExtras().getInt("y");
                String positionId = "";
                String problemId = "";
                String receptionRecord = intent.getExtras().getString("receptionRecord");
                String reception = intent.getExtras().getString("reception");
                String goList = intent.getExtras().getString("goList");
                String goBack = intent.getExtras().getString("goBack");
                String isAdd = intent.getExtras().getString("isAdd");
                int isLocal = intent.getExtras().getInt("is_local");
                String batchRoomId = intent.getExtras().getString("batchRoomId");
                String batchId = intent.getExtras().getString("batchId");
                if (!TextUtils.isEmpty(intent.getExtras().getString("positionId"))) {
                    positionId = intent.getExtras().getString("positionId");
                }
                if (!TextUtils.isEmpty(intent.getExtras().getString("problemId"))) {
                    problemId = intent.getExtras().getString("problemId");
                }
                if (!TextUtils.isEmpty(goBack)) {
                    webView.loadUrl(func_goBack_callback);
                } else if (!TextUtils.isEmpty(goList)) {
                    webView.loadUrl(func_goList_callback);
                } else if (!TextUtils.isEmpty(reception)) {
                    // For example, batchRoomId "r3" and batchId "b1" give
                    // onAddNewReceive('r3','b1'). A missing extra becomes 'null'.
                    String onClickBtnJsCallback = func_onAddNewReceive_callback + "('" + batchRoomId + "','" + batchId + "')";
                    webView.loadUrl(onClickBtnJsCallback);
                } else if (!TextUtils.isEmpty(receptionRecord)) {
                    String onClickBtnJsCallback = func_onCheckReceive_callback + "('" + batchRoomId + "','" + batchId + "')";
                    webView.loadUrl(onClickBtnJsCallback);
                } else {
                    String onTouchJsCallback;
                    if (!TextUtils.isEmpty(isAdd)) {
                        onTouchJsCallback = func_onTouch_callback + "('" + x + "','" + y + "','" + problemId + "','" + positionId + "','')";
                    } else {
                        onTouchJsCallback = func_onTouch_callback + "('" + x + "','" + y + "','" + problemId + "','" + positionId + "','" + isLocal + "')";
                    }

                    webView.loadUrl(onTouchJsCallback);
                }
            }
        }
    }

    /**
     * Joins batch_room to room_type so that fitment_standard comes with the room. Only the first
     * matching row is used. It returns null when no row matches, and open treats that as a missing
     * room.
     */
    private RoomEntity getRoomEntity(String dataBaseName, String batchRoomId) {
        String dbPath = new File(StorageUtils.getDatabaseDir(getContext()), DbUtils.getDbName(dataBaseName)).getPath();
        SQLiteDatabase database = DbTools.getDatabase(dbPath);

        String sql = "select br.id,br.building_name,br.unit,br.floor,br.room_no,br.room_id,br.room_type_id,br.is_checked, br.opening_status,br.delivery_status,br.delivery_situation,br.review_date,br.is_virtual, br.batch_building_id,rt.fitment_standard from batch_room as br,room_type rt  where br.room_type_id = rt.id and br.id=?;";
        Cursor cursor = null;
        RoomEntity entity;
        try {
            cursor = database.rawQuery(sql, new String[]{batchRoomId});
            // The early return still passes through finally, so the cursor is closed in both the
            // empty and the filled case.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            entity = new RoomEntity();

            // Every column read here appears in the select list, so getColumnIndex finds each one.
            // The integer columns is_checked and is_virtual read as 0 when the stored value is
            // NULL.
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
            int isVirtual = cursor.getInt(cursor.getColumnIndex("is_virtual"));

            entity.setBatchRoomId(id);
            entity.setBuildingName(buildingName);
            entity.setUnit(unit);
            entity.setFloor(floor);
            entity.setRoomNo(roomNo);
            entity.setRoomId(roomId);
            entity.setRoomTypeId(roomTypeId);
            entity.setIsChecked(isChecked);
            entity.setBatchBuildingId(batchBuildingId);
            entity.setFitmentStandard(fitmentStandard);
            entity.setDeliveryStatus(deliveryStatus);
            entity.setDeliverySituation(deliverySituation);
            entity.setReviewDate(reviewDate);
            entity.setIsVirtual(isVirtual);
            entity.setOpeningStatus(openingStatus);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entity;
    }

    /**
     * Returns the problems of one batch room in query order. Rows whose coordinate is null, empty
     * or the text "null" are dropped, so only problems with a stored coordinate reach the diagram.
     * The result is an empty list when none qualify.
     */
    private List<ProblemEntity> getProblemEntitys(String dataBaseName, String batchRoomId) {
        List<ProblemEntity> problemEntityList = new ArrayList<ProblemEntity>();
        String sql = "SELECT problem.id,problem.batch_room_id,problem.batch_id,problem.proj_id,problem.building_id,problem.room_id,problem.position_id,problem.top_item_id,problem.item_id,problem.desc_id,problem.remark,problem.roomtype_diagram_id,problem.coordinate,problem.contractor_id,problem.responsible_company_id,problem.status,problem.regist_date,problem.dispatch_date,problem.repair_date,problem.review_date,problem.sent_back_date,problem.sent_back_time,problem.invalid_date,problem.close_date,problem.emergency_degree FROM checkroom_problem as problem WHERE  problem.batch_room_id =?;";

        String dbPath = new File(StorageUtils.getDatabaseDir(getContext()), DbUtils.getDbName(dataBaseName)).getPath();
        SQLiteDatabase database = DbTools.getDatabase(dbPath);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{batchRoomId});
            while (cursor != null && cursor.moveToNext()) {
                ProblemEntity problemEntity = new ProblemEntity();
                // The coordinate is read first so that rows without one are skipped before their
                // other columns are read. An empty ProblemEntity is created for each row but added
                // only when it passes the check.
                String coordinate = cursor.getString(cursor.getColumnIndex("coordinate"));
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
     * Uses a left join, so a batch room whose room type is missing still yields a row, with null
     * diagram fields. When no row matches, roomEntity keeps whatever diagram values it already
     * had.
     */
    private void getRoomTypeDiagram(String batchRoomId, String dataBaseName, RoomEntity roomEntity) {
        String sql = "SELECT room_type.diagram_url, room_type.diagram_localpath, room_type.id  FROM batch_room  LEFT JOIN room_type ON batch_room.room_type_id = room_type.id WHERE batch_room.id = ?;";
        String dbPath = new File(StorageUtils.getDatabaseDir(getContext()), DbUtils.getDbName(dataBaseName)).getPath();
        SQLiteDatabase database = DbTools.getDatabase(dbPath);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{batchRoomId});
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
     * Lists the positions attached to the batch room's room type through room_type_position,
     * ordered by position.sort. An unknown batch room or a room type with no positions gives an
     * empty list.
     */
    private List<Position> getPositionList(String batchRoomId, String dataBaseName) {
        String sql = "select p.id,p.name from position p " +
                "inner join room_type_position rtp on p.id = rtp.position_id inner join batch_room br on br.room_type_id = rtp.room_type_id where br.id = ? " +
                "order by p.sort";
        List<Position> roomPositionList = new ArrayList<Position>();
        String dbPath = new File(StorageUtils.getDatabaseDir(getContext()), DbUtils.getDbName(dataBaseName)).getPath();
        SQLiteDatabase database = DbTools.getDatabase(dbPath);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{batchRoomId});
            while (cursor != null && cursor.moveToNext()) {
                Position positionEntity = new Position();
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String positionName = cursor.getString(cursor.getColumnIndex("name"));

                positionEntity.setId(id);
                positionEntity.setName(positionName);

                roomPositionList.add(positionEntity);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return roomPositionList;
    }

    /**
     * Each partition's coordinate column holds a JSON object with integer x, y, width and height;
     * for example {"x":10,"y":20,"width":300,"height":150} gives a rectangle at (10,20) of size
     * 300 by 150.
     */
    private List<PartitionListEntity> getPartitionsOfRoom(String dataBaseName, String roomTypeId) {
        List<PartitionListEntity> partitionEntityList = new ArrayList<PartitionListEntity>();
        String sql = "SELECT coordinate,position_id FROM roomtype_diagram_partition WHERE roomtype_id = ?;";
        String dbPath = new File(StorageUtils.getDatabaseDir(getContext()), DbUtils.getDbName(dataBaseName)).getPath();
        SQLiteDatabase database = DbTools.getDatabase(dbPath);
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{roomTypeId});
            while (cursor != null && cursor.moveToNext()) {
                PartitionListEntity partition = new PartitionListEntity();
                String coordinate = cursor.getString(cursor.getColumnIndex("coordinate"));
                String partPositionId = cursor.getString(cursor.getColumnIndex("position_id"));
                // A null or unparseable coordinate, a missing key or a non-integer value throws
                // here. That row is logged and skipped while the rest of the rows are still read,
                // so one bad partition does not stop the screen from opening.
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
                    partition.setPositionId(partPositionId);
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
