/*
 * A Cordova plugin that opens one of three floor-plan diagram activities and relays the user's
 * choice back to the web page. execute maps the action to a type and derives a per-tenant database
 * name. open then runs on a background thread: it reads the batch room, its problems, partitions,
 * diagram paths and positions, packs them into an Intent, and starts the activity for result. The
 * type picks both the activity class and the request code. When the activity returns,
 * onActivityResult uses that request code and the extras that are set to build a JavaScript call,
 * which it runs through webView.loadUrl.
 */
package com.zalrevio.minspector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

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
import com.zalrevio.mobilecheckroom.plugins.MCordovaPlugin;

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
    private static final String TAG = "MILayoutImage";
    /**
     * Constants ending in "()" are loaded as they are. The others are prefixes to which
     * onActivityResult appends a quoted argument list before loading them.
     */
    public static final String func_onCheckRoomPass_callback = "javascript:MILayoutImage.onCheckRoomPass";
    public static final String func_onCheckReceive_callback = "javascript:MILayoutImage.onCheckReceive";
    public static final String func_onAddNewReceive_callback = "javascript:MILayoutImage.onAddNewReceive";
    public static final String func_goList_callback = "javascript:MILayoutImage.onGoList()";
    public static final String func_goBack_callback = "javascript:MILayoutImage.onGoBack()";
    public static final String func_imagePath_callback = "javascript:MILayoutImage.backImagePath";
    public static final String func_onTouch_callback = "javascript:MILayoutImage.onTouch";
    public static final String func_onMultiTouch_callback = "javascript:MILayoutImage.onMultiTouch";
    public static final String func_onDeliveryInfoButtonClick_callback = "javascript:MILayoutImage.onDeliveryInfoButtonClick";
    public static final String func_onReceiveButtonClick_callback = "javascript:MILayoutImage.onReceiveButtonClick";
    public static final String func_onRejectButtonClick_callback = "javascript:MILayoutImage.onRejectButtonClick";

    /**
     * ERR_SQL_CODE is reported for any exception raised while open loads data or starts the
     * activity. A missing room row is reported with -1 instead.
     */
    private static final int ERR_FILE_CODE = -2;
    private static final int ERR_SQL_CODE = -3;

    // 户型图选点后页面跳转标识
    public final static int LAYOUT_IMAGE_CODE = 9527;
    /**
     * Each request code belongs to one diagram type. onActivityResult tells the returning activity
     * only by this value, so the three codes must stay distinct.
     */
    public final static int LAYOUT_IMAGE_DELIVERY_CODE = 9528;
    public final static int LAYOUT_IMAGE_OPEN = 9529;
    //页面跳转类型
    public final static int TYPE_SIMULATE = 0;// 模拟验收
    /**
     * These values travel to the activity in the "type" extra. execute uses -1 to mean an action
     * that matches none of them.
     */
    public final static int TYPE_HAND_OVER = 1;//交付
    public final static int TYPE_OPENING = 2;//开盘

    /**
     * Arguments 0 to 3 and the tenantCode and userCode options are read with the throwing getters
     * before the action is checked. A missing one therefore raises JSONException even for an
     * action this plugin does not handle.
     */
    @Override
    public boolean execute(String action, final JSONArray args,
            final CallbackContext callbackContext) throws JSONException {

        final String batchRoomId = args.getString(0);
        final String batchId = args.getString(1);
        JSONObject optionObj = args.getJSONObject(2);
        final String explore = args.getString(3);
        // optString returns "" when index 4 is absent, and the text "null" for a JSON null. That
        // is why open rejects both before forwarding it.
        final String positionId = args.optString(4);// 部位id
        // optJSONObject yields null when index 5 is absent or is not an object. In that case open
        // sends no first point.
        final JSONObject firstPoint = args.optJSONObject(5);
        final String tenantCode = optionObj.getString("tenantCode");
        final String userCode = optionObj.getString("userCode");
        // For example, tenantCode "t1" and userCode "u9" give the database name "t1_u9.db". Each
        // tenant and user pair therefore gets its own file.
        final String dataBaseName = new StringBuilder(tenantCode)
                .append("_").append(userCode).append(".db").toString();//数据库名
        final String operateKey = MIUtils.getKey(batchRoomId, optionObj);//房间标识
        L.i(TAG, "action: " + action + ", dbName:" + dataBaseName);
        int type = -1;
        if ("open".equals(action)) {
            type = TYPE_SIMULATE;//模拟验收
        } else if ("openInDelivery".equals(action)) {
            type = TYPE_HAND_OVER;//交付
        } else if ("openInOpening".equals(action)) {
            type = TYPE_OPENING;//开盘
        }
        // Returning false for an unknown action lets Cordova report it as invalid, and no thread
        // or activity is started.
        if (type != -1) {
            open(batchRoomId,batchId,explore,positionId,firstPoint,operateKey,type,dataBaseName,callbackContext);
            return true;
        }
        return false;
    }

    /**
     * All database reads run on Cordova's thread pool, not the UI thread. Success is signalled by
     * the keep-callback result that startActivity sends, and any failure by callbackContext.error
     * with a JSON error built by getErrJson.
     */
    private void open(final String batchRoomId,final String batchId,final String explore,final String positionId,
            final JSONObject firstPoint,final String operateKey,final int type,final String dbName,
            final CallbackContext callbackContext){
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DbTools db = DbTools.getInstance(cordova.getActivity().getApplicationContext(),
                            dbName);
                    //roomEntity封装本次的房间信息
                    RoomEntity roomEntity = getRoomEntity(db, batchRoomId);
                    if (roomEntity == null) {
                        callbackContext.error(getErrJson(-1, "该批次房间不存在,batchRoomId:" + batchRoomId));
                        return;
                    }
                    // batchId comes from the JavaScript arguments, not from the database row.
                    roomEntity.setBatchId(batchId);
                    //获取问题列表
                    List<ProblemEntity> problemEntityList = getProblemEntitys(db, batchRoomId);
                    //获取户型分块信息
                    List<PartitionListEntity> partitionEntityList = getPartitionsOfRoom(db, roomEntity.getRoomTypeId());
                    // This call writes the diagram URL and local path into roomEntity in place. It
                    // must run before the entity is added to the intent so the activity receives
                    // them.
                    getRoomTypeDiagram(batchRoomId, db, roomEntity);
                    //获取部位列表
                    List<Position> roomPositionList = getPositionList(batchRoomId, db);
                    Intent intent = new Intent();
                    intent.putExtra("explore", explore);
                    // 房间信息
                    intent.putExtra("roomEntity", roomEntity);
                    // 问题列表
                    intent.putExtra("problemEntityList",
                            (Serializable) problemEntityList);
                    // 分块信息 坐标信息
                    intent.putExtra("partitionList",
                            (Serializable) partitionEntityList);
                    // 部位列表
                    intent.putExtra("positionList", (Serializable) roomPositionList);
                    // 标识符
                    intent.putExtra("operateKey", operateKey);//房间标识
                    intent.putExtra("dbName", dbName);//数据库名
                    intent.putExtra("type", type);//类型: 模拟、交付、开盘
                    // A position id is forwarded only when it is neither empty nor the literal
                    // text "null" that optString can produce.
                    if (!TextUtils.isEmpty(positionId) && !"null".equals(positionId)) {
                        // 跳转时加载的部位id
                        intent.putExtra("positionId", positionId);
                    }
                    if (firstPoint != null) {
                        // getInt throws JSONException if x or y is missing or not numeric. The
                        // catch below reports it with ERR_SQL_CODE, and no activity is started.
                        int x = firstPoint.getInt("x");
                        int y = firstPoint.getInt("y");
                        Point point = new Point();
                        point.setX(x);
                        point.setY(y);
                        intent.putExtra("firstPoint", point);
                    }
                    // type is always one of the three constants here, because execute only calls
                    // open after matching an action.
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
                } catch (Exception e) {
                    // Any exception in the steps above, database or JSON, ends here and is sent as
                    // the error code plus the exception's toString.
                    callbackContext.error(getErrJson(ERR_SQL_CODE, e.toString()));
                }
            }
        });
    }

    /**
     * Starting through cordova sends the activity's result to this plugin's onActivityResult. The
     * OK result with keepCallback is sent as soon as the activity is launched, not when it
     * returns. Later outcomes reach the page through webView.loadUrl, not through this callback.
     */
    private void startActivity(final Intent intent, int requestCode, final CallbackContext callbackContext) {
        if (cordova != null) {
            cordova.startActivityForResult(MILayoutImage.this, intent, requestCode);
            PluginResult pr = new PluginResult(PluginResult.Status.OK);
            pr.setKeepCallback(true);
            callbackContext.sendPluginResult(pr);
        }
    }

    /**
     * Only RESULT_OK paired with one of the three request codes is handled. Cancelled activities,
     * other codes and a null intent produce no JavaScript call at all.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        L.i(TAG, "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK
                && requestCode == LAYOUT_IMAGE_CODE) {
            if (intent != null) {
                // getInt returns 0 for an absent key, so a missing coordinate is reported as 0.
                final int x = intent.getExtras().getInt("x");
                final int y = intent.getExtras().getInt("y");
                String positionId = "";
                String problemId = "";
                String goList = intent.getExtras().getString("goList");
                String goBack = intent.getExtras().getString("goBack");
                String roomId = intent.getExtras().getString("id");
                int isLocal = intent.getExtras().getInt("is_local");

                // The extra is cast to List<Point> without a check. If it is absent, the
                // single-point onTouch branch below is used.
                List<Point> pointList = (List<Point>) intent.getExtras()
                        .getSerializable("pointList");
                String batchBuildingId = intent.getExtras().getString("batchBuildingId");
                // positionId and problemId stay "" unless the extra holds non-empty text, so the
                // JavaScript call never receives a null for them.
                if (!TextUtils.isEmpty(intent.getExtras().getString("positionId"))) {
                    positionId = intent.getExtras().getString("positionId");
                }

                if (!TextUtils.isEmpty(intent.getExtras().getString("problemId"))) {
                    problemId = intent.getExtras().getString("problemId");
                }

                // The checks run in a fixed priority order: goList, then a room id, then goBack,
                // then the touch result. If goList and goBack are both set, only onGoList runs.
                if (!TextUtils.isEmpty(goList)) {
                    webView.loadUrl(MILayoutImage.func_goList_callback);
                } else if (!TextUtils.isEmpty(roomId)) {
                    StringBuilder url = new StringBuilder(MILayoutImage.func_onCheckRoomPass_callback);
                    // For example, roomId "r1" and batchBuildingId "b2" produce
                    // javascript:MILayoutImage.onCheckRoomPass('r1','b2');. A missing
                    // batchBuildingId is appended as the text null.
                    url.append("('").append(roomId).append("','").append(batchBuildingId).append("');");
                    webView.loadUrl(url.toString());
                } else if (!TextUtils.isEmpty(goBack)) {
                    webView.loadUrl(MILayoutImage.func_goBack_callback);
                } else {
                    String jsCallback = null;
                    // A non-empty point list sends every selected point at once through
                    // onMultiTouch. Otherwise the single x and y go through onTouch.
                    if (pointList != null && pointList.size() > 0) {
                        com.alibaba.fastjson.JSONArray jsonArray = (com.alibaba.fastjson.JSONArray) com.alibaba.fastjson.JSONArray
                                .toJSON(pointList);
                        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                        jsonObject.put("coordinates", jsonArray);


                        jsCallback = new StringBuilder(func_onMultiTouch_callback).append("(").append(jsonObject)
                                .append(",'").append(positionId).append("')").toString();
                    } else {
                        // Every argument is wrapped in single quotes, so the page receives strings
                        // even for numbers. For example, x=120, y=45, no problem id, positionId
                        // "p3" and is_local 0 produce onTouch('120','45','','p3','0').
                        jsCallback = new StringBuilder(func_onTouch_callback).append("('").append(x).append("','").append(y).append("','")
                                .append(problemId).append("','").append(positionId).append("','").append(isLocal).append("')").toString();
                    }

                    webView.loadUrl(jsCallback);
                }

            }
        } else if (resultCode == Activity.RESULT_OK
                && requestCode == LAYOUT_IMAGE_DELIVERY_CODE) {
            if (intent != null) {
                // The delivery result reuses the same touch fields and adds receive, reject, info
                // and isAdd markers that select other callbacks.
                final int x = intent.getExtras().getInt("x");
                final int y = intent.getExtras().getInt("y");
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

                // Here goBack is checked before goList, the reverse of the first branch. After
                // them come receive, reject, info, and finally the touch result.
                if (!TextUtils.isEmpty(goBack)) {
                    webView.loadUrl(MILayoutImage.func_goBack_callback);
                } else if (!TextUtils.isEmpty(goList)) {
                    webView.loadUrl(MILayoutImage.func_goList_callback);
                } else if (!TextUtils.isEmpty(receive)) {
                    String status = intent.getExtras().getString("status");
                    StringBuilder url = new StringBuilder(
                            MILayoutImage.func_onReceiveButtonClick_callback);
                    // A missing status is appended as the text null. For example, status "2"
                    // produces onReceiveButtonClick('2').
                    url.append("('").append(status).append("')");
                    webView.loadUrl(url.toString());
                } else if (!TextUtils.isEmpty(reject)) {
                    String url = MILayoutImage.func_onRejectButtonClick_callback + "()";
                    webView.loadUrl(url);
                } else if (!TextUtils.isEmpty(info)) {
                    String url = MILayoutImage.func_onDeliveryInfoButtonClick_callback + "()";
                    webView.loadUrl(url);
                } else {
                    String jsCallback;
                    // When isAdd is set, the fifth argument is an empty string instead of
                    // is_local. For example, this gives onTouch('10','20','q1','p2','').
                    if (!TextUtils.isEmpty(isAdd)) {
                        jsCallback = new StringBuilder(
                                MILayoutImage.func_onTouch_callback).append("('")
                                .append(x).append("','").append(y).append("','")
                                .append(problemId).append("','").append(positionId)
                                .append("','')").toString();
                    } else {
                        jsCallback = new StringBuilder(
                                MILayoutImage.func_onTouch_callback).append("('")
                                .append(x).append("','").append(y).append("','")
                                .append(problemId).append("','").append(positionId)
                                .append("','").append(isLocal).append("')").toString();
                    }
                    webView.loadUrl(jsCallback);
                }

            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == LAYOUT_IMAGE_OPEN) {
            if (intent != null) {
                // The opening result also carries batchRoomId and batchId, which only the
                // reception callbacks use.
                final int x = intent.getExtras().getInt("x");
                final int y = intent.getExtras().getInt("y");
                String positionId = "";
                String problemId = "";
                String receptionRecord = intent.getExtras().getString("receptionRecord");
                String reception = intent.getExtras().getString("reception");
                String goList = intent.getExtras().getString("goList");
                String goBack = intent.getExtras().getString("goBack");
                String isAdd = intent.getExtras().getString("isAdd");
                int isLocal = intent.getExtras().getInt("is_local");
                String roomId = intent.getExtras().getString("batchRoomId");
                String batchId = intent.getExtras().getString("batchId");

                if (!TextUtils.isEmpty(intent.getExtras().getString("positionId"))) {
                    positionId = intent.getExtras().getString("positionId");
                }

                if (!TextUtils.isEmpty(intent.getExtras().getString("problemId"))) {
                    problemId = intent.getExtras().getString("problemId");
                }

                // The priority order is goBack, goList, reception, receptionRecord, then the touch
                // result. Only the first marker found is acted on.
                if (!TextUtils.isEmpty(goBack)) {
                    webView.loadUrl(MILayoutImage.func_goBack_callback);
                } else if (!TextUtils.isEmpty(goList)) {
                    webView.loadUrl(MILayoutImage.func_goList_callback);
                } else if (!TextUtils.isEmpty(reception)) {
                    // For example, batchRoomId "r1" and batchId "b1" produce
                    // onAddNewReceive('r1','b1').
                    StringBuilder jsCallback = new StringBuilder(
                            MILayoutImage.func_onAddNewReceive_callback)
                            .append("('").append(roomId).append("','")
                            .append(batchId).append("')");
                    webView.loadUrl(jsCallback.toString());
                } else if (!TextUtils.isEmpty(receptionRecord)) {
                    // This produces the same argument list as the reception case, but calls
                    // onCheckReceive.
                    String url = func_onCheckReceive_callback + "('" + roomId + "','" + batchId + "')";
                    webView.loadUrl(url);
                } else {
                    String jsCallback;
                    // As in the delivery branch, isAdd replaces the is_local argument with an
                    // empty string.
                    if (!TextUtils.isEmpty(isAdd)) {
                        jsCallback = new StringBuilder(
                                MILayoutImage.func_onTouch_callback).append("('")
                                .append(x).append("','").append(y).append("','")
                                .append(problemId).append("','").append(positionId)
                                .append("','')").toString();
                    } else {
                        jsCallback = new StringBuilder(
                                MILayoutImage.func_onTouch_callback).append("('")
                                .append(x).append("','").append(y).append("','")
                                .append(problemId).append("','").append(positionId)
                                .append("','").append(isLocal).append("')").toString();
                    }
                    webView.loadUrl(jsCallback);
                }
            }
        }
    }


    /**
     * The implicit join needs a matching room_type row. A batch room whose room type is missing
     * yields no row and null, which open reports as a missing room. Only the first row is used.
     * The cursor is closed in finally even if a read throws, and the exception then propagates to
     * open's catch.
     */
    private RoomEntity getRoomEntity(DbTools db, String batchRoomId) {
        RoomEntity entity;
        Cursor cursor = null;
        SQLiteDatabase database = db.getDatabase();
        StringBuilder sb = new StringBuilder();
        // fitment_standard is the only column taken from room_type. The rest come from batch_room,
        // whose id is bound as the single parameter.
        sb.append("select br.id,br.building_name,br.unit,br.floor,br.room_no,br.room_id,br.room_type_id,br.is_checked,")
                .append(" br.opening_status,br.delivery_status,br.delivery_situation,br.review_date,br.is_virtual, br.batch_building_id")
                .append(",rt.fitment_standard from batch_room as br,room_type rt ")
                .append(" where br.room_type_id = rt.id and br.id=?;");
        try {
            cursor = database.rawQuery(sb.toString(), new String[]{batchRoomId});
            if (cursor != null && cursor.moveToFirst()) {
                entity = new RoomEntity();
                String roomTypeId = cursor.getString(
                        cursor.getColumnIndex("room_type_id"));
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String buildingName = cursor.getString(cursor.getColumnIndex(
                        "building_name"));
                String unit = cursor.getString(cursor.getColumnIndex("unit"));
                String floor = cursor.getString(cursor.getColumnIndex("floor"));
                String roomNo = cursor.getString(cursor.getColumnIndex("room_no"));
                String roomId = cursor.getString(cursor.getColumnIndex("room_id"));
                String fitmentStandard = cursor.getString(cursor
                        .getColumnIndex("fitment_standard"));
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
                entity.setRoomId(roomId);// 房间ID
                entity.setRoomTypeId(roomTypeId);
                entity.setIsChecked(isChecked);
                entity.setBatchBuildingId(batchBuildingId);
                entity.setFitmentStandard(fitmentStandard);
                entity.setDeliveryStatus(deliveryStatus);
                entity.setDeliverySituation(deliverySituation);
                entity.setReviewDate(reviewDate);
                entity.setIsVirtual(isVirtual);
                entity.setOpeningStatus(openingStatus);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entity;
    }

    /**
     * The left join keeps problems that have no data_increment row, and their operation is then
     * null. A problem matched by several data_increment rows of that type yields one entity per
     * joined row. The list is never null and is empty when the room has no valid problems.
     */
    private List<ProblemEntity> getProblemEntitys(DbTools db, String batchRoomId) {
        List<ProblemEntity> problemEntityList = new ArrayList<ProblemEntity>();
        StringBuilder problemSB = new StringBuilder();
        problemSB.append(
                "SELECT problem.id,problem.batch_room_id,problem.batch_id,problem.proj_id,problem.building_id,"
                        + "problem.room_id,problem.position_id,problem.top_item_id,problem.item_id,problem.desc_id,problem.remark,problem.roomtype_diagram_id,"
                        + "problem.coordinate,problem.contractor_id,problem.responsible_company_id,problem.status,"
                        + "problem.regist_date,problem.dispatch_date,problem.repair_date,problem.review_date,"
                        + "problem.sent_back_date,problem.sent_back_time,problem.invalid_date,problem.close_date,problem.emergency_degree,"
                        + "data_increment.operation "
                        + "FROM checkroom_problem as problem "
                        + "LEFT JOIN data_increment "
                        + "ON problem.id = data_increment.relation_id and data_increment.type = '问题' "
                        + "WHERE  problem.batch_room_id =?;");

        Cursor cursor = null;
        SQLiteDatabase database = db.getDatabase();
        try {
            cursor = database.rawQuery(problemSB.toString(), new String[]{batchRoomId});
            while (cursor != null && cursor.moveToNext()) {
                ProblemEntity problemEntity = new ProblemEntity();
                // 不存在坐标则认为该数据不合法
                String coordinate = cursor.getString(cursor.getColumnIndex("coordinate"));
                // Both an empty value and the literal text "null" count as missing. Such problems
                // are left out of the list the diagram receives.
                if (TextUtils.isEmpty(coordinate) || coordinate.equals("null")) {
                    continue;
                }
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
                // operation comes from the joined data_increment row, not from checkroom_problem.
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
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return problemEntityList;
    }

    //获取户型图的地址和本地路径
    private void getRoomTypeDiagram(String batchRoomId, DbTools db, RoomEntity roomEntity) {
        String roomtypeDiagramSQL = "SELECT room_type.diagram_url, room_type.diagram_localpath, room_type.id "
                + " FROM batch_room "
                + " LEFT JOIN room_type ON batch_room.room_type_id = room_type.id"
                + " WHERE batch_room.id = ?;";

        Cursor cursor = null;
        SQLiteDatabase database = db.getDatabase();
        try {
            cursor = database.rawQuery(roomtypeDiagramSQL, new String[]{batchRoomId});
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

    //部位列表
    private List<Position> getPositionList(String batchRoomId, DbTools db) {
        // Positions are reached through the room type's position mapping and ordered by the
        // position's sort column. A position mapped twice to the same room type would appear
        // twice.
        String sqlPosition = "select p.id,p.name from position p "
                + "inner join room_type_position rtp on p.id = rtp.position_id "
                + "inner join batch_room br on br.room_type_id = rtp.room_type_id "
                + "where br.id = ? order by p.sort";
        List<Position> roomPositionList = new ArrayList<Position>();
        Cursor cursor = null;
        SQLiteDatabase database = db.getDatabase();
        try {
            cursor = database.rawQuery(sqlPosition, new String[]{batchRoomId});
            // An empty result yields an empty list, not null, and open passes it to the activity
            // unchanged.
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

    //户型分块信息
    private List<PartitionListEntity> getPartitionsOfRoom(DbTools db, String roomTypeId) {
        List<PartitionListEntity> partitionEntityList = new ArrayList<PartitionListEntity>();
        String sql = "SELECT coordinate,position_id FROM roomtype_diagram_partition WHERE roomtype_id = ?;";
        Cursor cursor = null;
        SQLiteDatabase database = db.getDatabase();
        try {
            // String.valueOf turns a null room type id into the text "null", so the query then
            // matches only rows stored with that text.
            cursor = database.rawQuery(sql, new String[]{String.valueOf(roomTypeId)});
            while (cursor != null && cursor.moveToNext()) {
                PartitionListEntity partition = new PartitionListEntity();
                String coordinate = cursor.getString(cursor.getColumnIndex("coordinate"));
                String partPositionId = cursor.getString(cursor.getColumnIndex("position_id"));
                // A row is added only after all four numbers parse. Malformed JSON or a missing
                // key skips just that row: its stack trace is printed and the loop continues with
                // the next one.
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
