/*
 * Converts inspection data between three shapes: org.json server payloads into entity objects,
 * xUtils DbModel query rows into entity objects, and entity objects into HashMap<String, Object>
 * maps whose keys reuse the snake_case field names of the JSON and the database columns. Every
 * method is static and the class keeps no state, so the methods can be called in any order and
 * from any thread that owns its arguments. Each list converter walks its input in order and hands
 * every element to the matching single-object converter. A null input list always yields an empty
 * list, never null. Problem maps get their photos by joining against the id/url maps that
 * convertToHashMapForProblemImage builds from image rows.
 */
package com.zalrevio.minspector;

import com.lidroid.xutils.db.table.DbModel;
import com.zalrevio.mobilecheckroom.entity.AbnormalClosedProblem;
import com.zalrevio.mobilecheckroom.entity.BatchBuilding;
import com.zalrevio.mobilecheckroom.entity.BatchRoom;
import com.zalrevio.mobilecheckroom.entity.BatchRoomDeliveryRejection;
import com.zalrevio.mobilecheckroom.entity.BuildingFloor;
import com.zalrevio.mobilecheckroom.entity.BuildingUnit;
import com.zalrevio.mobilecheckroom.entity.CheckRoomBatch;
import com.zalrevio.mobilecheckroom.entity.CheckRoomProblem;
import com.zalrevio.mobilecheckroom.entity.CheckRoomProblemLog;
import com.zalrevio.mobilecheckroom.entity.PassedCheckRoomProblem;
import com.zalrevio.mobilecheckroom.entity.ProblemImages;
import com.zalrevio.mobilecheckroom.entity.RoomSatisfactionValue;
import com.zalrevio.mobilecheckroom.entity.SentbackCheckRoomProblem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static converters. The JSON converters let JSONException propagate to the caller
 * instead of skipping a bad record, so a caller either gets a fully converted result or nothing.
 */
public class ObjectConverter {

	// Convert json array to batch list
	public static List<CheckRoomBatch> convertToBatchList(JSONArray batchArray) throws JSONException
	{
		// The result list is created before the null check, so a null array still returns an
		// empty, non-null list and callers can iterate without testing for null.
		List<CheckRoomBatch> batchList = new ArrayList<CheckRoomBatch>();
		if (batchArray!=null)
		{
			for (int i=0;i<batchArray.length();i++)
			{
				// getJSONObject throws JSONException when the element is not a JSON object. One
				// malformed element therefore aborts the whole conversion, and the partly filled
				// list is never returned.
				JSONObject jsonBatch = batchArray.getJSONObject(i); 
				if (jsonBatch!=null)
				{
					CheckRoomBatch batch = ObjectConverter.convertToBatch(jsonBatch); 
					batchList.add(batch);
				}
			}
		}
		return batchList;
	}
	
	// Convert json object to batch
	public static CheckRoomBatch convertToBatch(JSONObject  jsonBatch) throws JSONException
	{
		CheckRoomBatch batch = new CheckRoomBatch(); 
		
		// getString and getInt throw JSONException when a key is absent, so all six keys are
		// required. sort must also be convertible to an int.
		String batchId = jsonBatch.getString("batch_id");
		String batchName = jsonBatch.getString("batch_name");
		String projectId = jsonBatch.getString("project_id");
		String projectName = jsonBatch.getString("project_name");
		String type = jsonBatch.getString("type");
		int sort = jsonBatch.getInt("sort");
		batch.setBatchId(batchId);
		batch.setBatchName(batchName);
		batch.setProjectId(projectId);
		batch.setProjectName(projectName);
		batch.setType(type);
		batch.setSort(sort);
		return batch;
	}
	
	// Convert json array to floor list
	public static List<BuildingFloor> convertToFloorList(JSONArray floorArray) throws JSONException
	{
		List<BuildingFloor> floorList = new ArrayList<BuildingFloor>();
		if (floorArray!=null)
		{
			// The same pattern as the batch list: elements are converted in array order, and the
			// first element that fails stops the loop by throwing.
			for (int i=0;i<floorArray.length();i++)
			{
				JSONObject jsonFloor = floorArray.getJSONObject(i); 
				if (jsonFloor!=null)
				{
					BuildingFloor floor = ObjectConverter.convertToFloor(jsonFloor); 
					floorList.add(floor);
				}
			}
		}
		return floorList;
	}
	
	// Convert json object to floor
	public static BuildingFloor convertToFloor(JSONObject jsonFloor) throws JSONException
	{
		BuildingFloor floor = new BuildingFloor();
		// The floor label is kept as text and read inline below, so non-numeric labels pass
		// through unchanged. Only sort has to be an integer, and all three keys are required.
		String buildingId = jsonFloor.getString("building_id");
		int sort = jsonFloor.getInt("sort");
		
		floor.setBuildingId(buildingId);
		floor.setFloor(jsonFloor.getString("floor"));
		floor.setSort(sort);
		
		return floor;
	}
	
	// Convert json array to unit list
	public static List<BuildingUnit> convertToUnitList(JSONArray unitArray) throws JSONException
	{
		List<BuildingUnit> unitList = new ArrayList<BuildingUnit>();
		if (unitArray!=null)
		{
			for (int i=0;i<unitArray.length();i++)
			{
				JSONObject jsonUnit = unitArray.getJSONObject(i); 
				if (jsonUnit!=null)
				{
					BuildingUnit unit = ObjectConverter.convertToUnit(jsonUnit); 
					unitList.add(unit);
				}
			}
		}
		return unitList;
	}
	
	// Convert json object to unit
	public static BuildingUnit convertToUnit(JSONObject jsonUnit) throws JSONException
	{
		BuildingUnit buildingUnit = new BuildingUnit();
		// building_id and unit are taken as strings and sort as an int; a missing key or a
		// non-numeric sort throws and fails the whole unit list.
		String buildingId = jsonUnit.getString("building_id");
		String unit = jsonUnit.getString("unit");
		int sort = jsonUnit.getInt("sort");
		
		buildingUnit.setBuildingId(buildingId);
		buildingUnit.setUnit(unit);
		buildingUnit.setSort(sort);
		
		return buildingUnit;
	}
	
	// Convert json array to batch building list
	public static List<BatchBuilding> convertToBuildingList(JSONArray batchBuildingArray) throws JSONException
	{
		List<BatchBuilding> batchBuildingList = new ArrayList<BatchBuilding>();
		if (batchBuildingArray!=null)
		{
			// Each building element is converted independently. Output order and length match the
			// input array, as long as no element throws.
			for (int i=0;i<batchBuildingArray.length();i++)
			{
				JSONObject jsonBuilding = batchBuildingArray.getJSONObject(i); 
				if (jsonBuilding!=null)
				{
					BatchBuilding buidling = ObjectConverter.convertToBuilding(jsonBuilding); 
					batchBuildingList.add(buidling);
				}
			}
		}
		return batchBuildingList;
	}
	
	// Convert json object to building
	public static BatchBuilding convertToBuilding(JSONObject  jsonBuilding) throws JSONException
	{
		BatchBuilding batchBuilding = new BatchBuilding(); 
		
		// id and building_id are copied into separate fields and neither is derived from the
		// other. data_timestamp is copied verbatim as a string.
		String id = jsonBuilding.getString("id");
		String batchId = jsonBuilding.getString("batch_id");
		String buildingId = jsonBuilding.getString("building_id");
		String buildingName = jsonBuilding.getString("building_name");
		String dataTimestamp = jsonBuilding.getString("data_timestamp");
		int sort = jsonBuilding.getInt("sort");
		batchBuilding.setId(id);
		batchBuilding.setBatchId(batchId);
		batchBuilding.setBuildingId(buildingId);
		batchBuilding.setBuildingName(buildingName);
		batchBuilding.setDataTimestamp(dataTimestamp);
		// The payload carries no download timestamp, so a freshly parsed building always starts
		// with an empty string here, whatever the JSON contains.
		batchBuilding.setDownloadTimesSamp("");
		batchBuilding.setSort(sort);
		
		return batchBuilding;
	}
	
	// Convert json array to room list
	public static List<BatchRoom> convertToRoomList(JSONArray batchRoomArray) throws JSONException
	{
		List<BatchRoom> batchRoomList = new ArrayList<BatchRoom>();
		if (batchRoomArray!=null)
		{
			// Rooms are delegated one by one to convertToRoom, which requires 33 keys. This list
			// conversion is therefore the strictest one in the class.
			for (int i=0;i<batchRoomArray.length();i++)
			{
				JSONObject jsonRoom = batchRoomArray.getJSONObject(i); 
				if (jsonRoom!=null)
				{
					BatchRoom room = ObjectConverter.convertToRoom(jsonRoom); 
					batchRoomList.add(room);
				}
			}
		}
		return batchRoomList;
	}
	
	// Convert json array to room delivery rejection list
	public static List<BatchRoomDeliveryRejection> convertToRoomDeliveryRejectionList(JSONArray deliveryRejectionArray) throws JSONException
	{
		List<BatchRoomDeliveryRejection> deliveryRejectionList = new ArrayList<BatchRoomDeliveryRejection>();
		if (deliveryRejectionArray!=null)
		{
			// The length is read once before the loop. The array is not changed while iterating,
			// so this behaves the same as the converters that call length() on every pass.
			int length = deliveryRejectionArray.length();
			for (int i=0;i<length;i++)
			{
				JSONObject jsonRejection = deliveryRejectionArray.getJSONObject(i); 
				if (jsonRejection!=null)
				{
					BatchRoomDeliveryRejection deliveryRejection = ObjectConverter.convertToDeliveryRejection(jsonRejection); 
					deliveryRejectionList.add(deliveryRejection);
				}
			}
		}
		return deliveryRejectionList;
	}
	
	// Convert json object to room
	public static BatchRoom convertToRoom(JSONObject jsonRoom) throws JSONException
	{
		BatchRoom room = new BatchRoom(); 
		
		// All 33 keys read from here down must be present, or the room and its whole list fail.
		// Four of them (is_checked, key_saved_count, satisfaction_level, is_key_return) go through
		// getInt and must be numeric, while the rest are taken as strings.
		String id = jsonRoom.getString("id");
		String batchId = jsonRoom.getString("batch_id");
		String batchBuildingId = jsonRoom.getString("batch_building_id");
		String roomId = jsonRoom.getString("room_id");
		String roomNo = jsonRoom.getString("room_no");
		String floor = jsonRoom.getString("floor");
		String unit = jsonRoom.getString("unit");
		String deliveryStatus = jsonRoom.getString("delivery_status");
		String deliverySituation = jsonRoom.getString("delivery_situation");
		String deliveryDate = jsonRoom.getString("delivery_date");
		String deliveryEngineer = jsonRoom.getString("delivery_engineer");
		String firstDeliverySituation = jsonRoom.getString("first_delivery_situation");
		String firstDeliveryDate = jsonRoom.getString("first_delivery_date");
		String customerName = jsonRoom.getString("customer_name");
		String customerPhone = jsonRoom.getString("customer_phone");
		String roomTypeId = jsonRoom.getString("room_type_id");
		String buildingId = jsonRoom.getString("building_id");
		String buildingName = jsonRoom.getString("building_name");
		int isChecked = jsonRoom.getInt("is_checked");
		String waterMeterNo = jsonRoom.getString("water_meter_no");
		String waterMeterDegree = jsonRoom.getString("water_meter_degree");
		String electricMeterNo = jsonRoom.getString("electric_meter_no");
		String electricMeterDegree = jsonRoom.getString("electric_meter_degree");
		String gasMeterNo = jsonRoom.getString("gas_meter_no");
		String gasMeterDegree = jsonRoom.getString("gas_meter_degree");
		int keySavedCount = jsonRoom.getInt("key_saved_count");
		String signatureUrl = jsonRoom.getString("signature_url");
		int satisfactionLevel = jsonRoom.getInt("satisfaction_level");
		int isKeyReturn = jsonRoom.getInt("is_key_return");
		String reviewDate = jsonRoom.getString("review_date");
		String reviewRemark = jsonRoom.getString("review_remark");
		String openingReceiveDate = jsonRoom.getString("opening_receive_date");
		String openingStatus = jsonRoom.getString("opening_status");
		
		// The setters run in a different order from the reads, but each value goes to the setter
		// of the same name. Reordering either block therefore changes nothing.
		room.setId(id);
		room.setBatchId(batchId);
		room.setBatchBuildingId(batchBuildingId);
		room.setRoomId(roomId);
		room.setRoomNo(roomNo);
		room.setRoomTypeId(roomTypeId);
		room.setBuildingId(buildingId);
		room.setBuildingName(buildingName);
		room.setIsChecked(isChecked);
		room.setWaterMeterNo(waterMeterNo);
		room.setFloor(floor);
		room.setUnit(unit);
		room.setDeliveryStatus(deliveryStatus);
		room.setDeliverySituation(deliverySituation);
		room.setDeliveryDate(deliveryDate);
		room.setDeliveryEngineer(deliveryEngineer);
		room.setFirstDeliveryDate(firstDeliveryDate);
		room.setFirstDeliverySituation(firstDeliverySituation);
		room.setCustomerName(customerName);
		room.setCustomerPhone(customerPhone);
		room.setWaterMeterDegree(waterMeterDegree);
		room.setElectricMeterNo(electricMeterNo);
		room.setElectricMeterDegree(electricMeterDegree);
		room.setGasMeterNo(gasMeterNo);
		room.setGasMeterDegree(gasMeterDegree);
		room.setKeySavedCount(keySavedCount);
		room.setSignatureUrl(signatureUrl);
		// The payload has no local signature path, so a parsed room always starts with an empty
		// one. In this class, only convertToDeliveryRoom and convertToSignImage read a stored
		// local path back from a database row.
		room.setSignatureImageLocalpath("");
		room.setSatisfactionLevel(satisfactionLevel);
		room.setReviewDate(reviewDate);
		room.setReviewRemark(reviewRemark);
		room.setIsKeyReturn(isKeyReturn);
		room.setOpeningReceiveDate(openingReceiveDate);
		room.setOpeningStatus(openingStatus);
		return room;
	}

	// Convert json object to room delivery rejection
	public static BatchRoomDeliveryRejection convertToDeliveryRejection(JSONObject jsonRejection) throws JSONException
	{
		BatchRoomDeliveryRejection deliveryRejection = new BatchRoomDeliveryRejection(); 
		
		// All six keys are required, including created_by_name. Of the two DbModel rejection
		// converters, only convertToRoomDeliveryRejection reads created_by_name as well.
		deliveryRejection.setId(jsonRejection.getString("id"));
		deliveryRejection.setBatchRoomId(jsonRejection.getString("batch_room_id"));
		deliveryRejection.setReason(jsonRejection.getString("reason"));
		deliveryRejection.setRemark(jsonRejection.getString("remark"));
		deliveryRejection.setCreatedOn(jsonRejection.getString("created_on"));
		deliveryRejection.setCreatedByName(jsonRejection.getString("created_by_name"));
		
		return deliveryRejection;
	}
	
	// Convert json array to problem list
	public static List<CheckRoomProblem> convertToProblemList(JSONArray problemArray) throws JSONException
	{
		List<CheckRoomProblem> problemList = new ArrayList<CheckRoomProblem>();
		if (problemArray!=null)
		{
			// Problems are parsed by convertToProblem, where sent_back_time is the only key
			// allowed to hold JSON null.
			for (int i=0;i<problemArray.length();i++)
			{
				JSONObject jsonProblem = problemArray.getJSONObject(i); 
				if (jsonProblem!=null)
				{
					CheckRoomProblem problem = ObjectConverter.convertToProblem(jsonProblem); 
					problemList.add(problem);
				}
			}
		}
		return problemList;
	}
	
	// Convert problem list from db
		public static List<CheckRoomProblem> convertToProblemList(List<DbModel> dbProblemList, boolean updateStatus)
		{
			// Rows are not null-checked, so every DbModel must be non-null. The same updateStatus
			// flag is passed for every row, so either all problems keep their stored status or all
			// get the fixed status.
			List<CheckRoomProblem> problemList = new ArrayList<CheckRoomProblem>();
			if (dbProblemList!=null)
			{
				for (int i=0;i<dbProblemList.size();i++)
				{
					DbModel dbProblem = dbProblemList.get(i); 
					CheckRoomProblem problem = ObjectConverter.convertToProblem(dbProblem, updateStatus); 
					problemList.add(problem);
				}
			}
			return problemList;
		}
	
	// Convert problem list to hashmap list
	@SuppressWarnings("unchecked")
	public static List<HashMap<String, Object>>  convertToHashMapListForProblem(List<CheckRoomProblem> problemList, List<HashMap<String, String>> imageList)
	{
		// Output order and size match problemList. Each problem is matched against the whole
		// imageList, so 3 problems and 10 images cost 30 id comparisons. imageList must be
		// non-null even when problemList is empty only if problemList has entries, because the
		// loop body is where it is used.
		List<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
		if (problemList!=null)
		{
			for (int i=0;i< problemList.size();i++)
			{
				HashMap<String, Object> map = ObjectConverter.convertToHashMap(problemList.get(i),imageList);
				resultList.add(map);
			}
		}
		return resultList;
	}
	
	// Convert problem log list to hashmap list
		public static List<HashMap<String, Object>>  convertToHashMapListForProblemLog(List<CheckRoomProblemLog> checkRoomProblemLogList)
		{
			// Null log entries are not skipped: convertToProblemLogHashMap returns an empty map
			// for null. The result therefore keeps exactly one map per input entry.
			List<HashMap<String, Object>> problemLogResulList = new ArrayList<HashMap<String, Object>>();
			if (checkRoomProblemLogList!=null)
			{
				for (CheckRoomProblemLog checkRoomProblemLog :checkRoomProblemLogList)
				{
					HashMap<String, Object> checkRoomProblemLogMap = ObjectConverter.convertToProblemLogHashMap(checkRoomProblemLog);
					problemLogResulList.add(checkRoomProblemLogMap);
				}
			}
			return problemLogResulList;
		}
		
		// Convert BatchRoomDeliveryRejection list to hashmap list
		public static List<HashMap<String, Object>>  convertToHashMapListBatchRoomDeliveryRejection(List<BatchRoomDeliveryRejection> roomDeliveryRejectionList)
		{
			// Each rejection becomes one map, and a null entry becomes an empty map, so the output
			// stays aligned index by index with the input.
			List<HashMap<String, Object>> roomDeliveryRejectionResultList = new ArrayList<HashMap<String, Object>>();
			if (roomDeliveryRejectionList!=null)
			{
				for (BatchRoomDeliveryRejection rejection :roomDeliveryRejectionList)
				{
					HashMap<String, Object> rejectionMap = ObjectConverter.convertToDeliveryRejectionMapHashMap(rejection);
					roomDeliveryRejectionResultList.add(rejectionMap);
				}
			}
			return roomDeliveryRejectionResultList;
		}
		
		// Convert BatchRoomDeliveryRejection to hashMap 
		public static HashMap<String, Object>convertToDeliveryRejectionMapHashMap(BatchRoomDeliveryRejection batchRoomDeliveryRejection)
		{
			// Only five keys are written; created_by_name is not part of this map even when the
			// entity holds it. A null rejection returns an empty map rather than null.
			HashMap<String, Object> batchRoomDeliveryRejectionMap = new HashMap<String, Object>();
			if (batchRoomDeliveryRejection != null)
			{
				String id = batchRoomDeliveryRejection.getId();
				String batchRoomId = batchRoomDeliveryRejection.getBatchRoomId();
				String reason = batchRoomDeliveryRejection.getReason();
				String remark = batchRoomDeliveryRejection.getRemark();
				String createdOn = batchRoomDeliveryRejection.getCreatedOn();
				batchRoomDeliveryRejectionMap.put("id", id);
				batchRoomDeliveryRejectionMap.put("batch_room_id", batchRoomId);
				batchRoomDeliveryRejectionMap.put("reason", reason);
				batchRoomDeliveryRejectionMap.put("remark", remark);
				batchRoomDeliveryRejectionMap.put("created_on", createdOn);
			}
			return batchRoomDeliveryRejectionMap;
		}
		
		// Convert delivery rejection room list to hashmap list
		public static List<HashMap<String, Object>>  convertToHashMapListDeliveryRejection(List<BatchRoom> openingReceiveRoomList)
		{
			// Each room is passed to convertToOpeningReceiveRoomMapHashMap, so these maps hold the
			// same five opening-receive keys that convertToHashMapListOpeningReceiveRoom produces
			// for the same input.
			List<HashMap<String, Object>> openingReceiveRoomResultList = new ArrayList<HashMap<String, Object>>();
			if (openingReceiveRoomList!=null)
			{
				for (BatchRoom batchRoom : openingReceiveRoomList)
				{
					HashMap<String, Object> openingReceiveRoomMap =  ObjectConverter.convertToOpeningReceiveRoomMapHashMap(batchRoom);
					openingReceiveRoomResultList.add(openingReceiveRoomMap);
				}
			}
			return openingReceiveRoomResultList;
		}
		
	
	// Convert AbnormalClosedProblem list to hashmap list
	public static List<HashMap<String, Object>>  convertToHashMapListAbnormalClosedProblem(List<AbnormalClosedProblem> abnormalClosedProblemList)
	{
		// A null entry becomes an empty map, which keeps the result the same length as the input
		// list.
		List<HashMap<String, Object>> abnormalClosedProblemResulList = new ArrayList<HashMap<String, Object>>();
		if (abnormalClosedProblemList!=null)
		{
			for (AbnormalClosedProblem abnormalClosedProblem :abnormalClosedProblemList)
			{
				HashMap<String, Object> checkRoomProblemLogMap = ObjectConverter.convertToAbnormalClosedProblemHashMap(abnormalClosedProblem);
				abnormalClosedProblemResulList.add(checkRoomProblemLogMap);
			}
		}
		return abnormalClosedProblemResulList;
	}
	
	// Convert AbnormalClosedProblem to hashmap
	public static HashMap<String, Object>convertToAbnormalClosedProblemHashMap(AbnormalClosedProblem abnormalClosedProblem)
	{
		// The date goes out under abnormal_closed_date. convertToAbnormalClosedProblem fills that
		// field from the close_date column, so a row whose close_date is D ends up as
		// abnormal_closed_date D in this map.
		HashMap<String, Object> abnormalClosedProblemMap = new HashMap<String, Object>();
		if (abnormalClosedProblem != null)
		{
			String id =abnormalClosedProblem.getId();
			String abnormalClosedDate = abnormalClosedProblem.getAbnormalClosedDate();
			abnormalClosedProblemMap.put("id", id);
			abnormalClosedProblemMap.put("abnormal_closed_date", abnormalClosedDate);
		}
		return abnormalClosedProblemMap;
	}
	
	// Convert delivery room list to hashmap list
	public static List<HashMap<String, Object>>  convertToHashMapListDeliveryRoom(List<BatchRoom> deliveryRoomList)
	{
		List<HashMap<String, Object>> deliveryRoomResulList = new ArrayList<HashMap<String, Object>>();
		if (deliveryRoomList!=null)
		{
			// Each room is reduced to the thirteen delivery keys built by
			// convertToDeliveryRoomListHashMap. A null room contributes an empty map.
			for (BatchRoom deliveryRoom :deliveryRoomList)
			{
				HashMap<String, Object> deliveryRoomMap = ObjectConverter.convertToDeliveryRoomListHashMap(deliveryRoom);
				deliveryRoomResulList.add(deliveryRoomMap);
			}
		}
		return deliveryRoomResulList;
	}
	
	// Convert review room list to hashmap list
	public static List<HashMap<String, Object>>  convertToHashMapListReviewRoom(List<BatchRoom> reviewRoomList)
	{
		List<HashMap<String, Object>> reviewRoomResulList = new ArrayList<HashMap<String, Object>>();
		if (reviewRoomList!=null)
		{
			// Each room is reduced to the six review keys. A null room contributes an empty map,
			// so the list length always equals the input length.
			for (BatchRoom reviewRoom :reviewRoomList)
			{
				HashMap<String, Object> reviewRoomMap = ObjectConverter.convertToReviewListHashMap(reviewRoom);
				reviewRoomResulList.add(reviewRoomMap);
			}
		}
		return reviewRoomResulList;
	}
	
	// Convert openingReceiveRoom list to hashmap list
	@SuppressWarnings("unchecked")
	public static List<HashMap<String, Object>>  convertToHashMapListOpeningReceiveRoom(List<BatchRoom> openingReceiveRoomList)
	{
		List<HashMap<String, Object>> openingReceiveRoomResultList = new ArrayList<HashMap<String, Object>>();
		if (openingReceiveRoomList!=null)
		{
			// Each room becomes a five-key opening-receive map whose room id sits under
			// batch_room_id rather than id.
			for (BatchRoom batchRoom : openingReceiveRoomList)
			{
				HashMap<String, Object> openingReceiveRoomMap =  ObjectConverter.convertToOpeningReceiveRoomMapHashMap(batchRoom);
				openingReceiveRoomResultList.add(openingReceiveRoomMap);
			}
		}
		return openingReceiveRoomResultList;
	}
	
	// Convert RoomSatisfactionValue list to hashmap list
	public static List<HashMap<String, Object>>  convertToHashMapListRoomSatisfactionValue(List<RoomSatisfactionValue> roomSatisfactionValueList)
	{
		List<HashMap<String, Object>> roomSatisfactionValueResultList = new ArrayList<HashMap<String, Object>>();
		if (roomSatisfactionValueList != null)
		{
			// One map per satisfaction value, in input order. Null entries become empty maps.
			for (RoomSatisfactionValue roomSatisfactionValue : roomSatisfactionValueList)
			{
				 HashMap<String, Object> roomSatisfactionValueMap = ObjectConverter.convertToRoomSatisfactionValueHashMap(roomSatisfactionValue);
				 roomSatisfactionValueResultList.add(roomSatisfactionValueMap);
			}
		}
		return roomSatisfactionValueResultList;
	}
	
    // Convert delivery room to hashMap
	public static HashMap<String, Object>convertToDeliveryRoomListHashMap(BatchRoom deliveryRoom)
	{
		// Thirteen keys are written. The int fields key_saved_count and satisfaction_level are
		// autoboxed to Integer; for example, keySavedCount 2 becomes key_saved_count -> Integer 2.
		// signature_image_localpath and the review and opening fields that convertToDeliveryRoom
		// loads are not copied into this map.
		HashMap<String, Object> deliveryRoomMap = new HashMap<String, Object>();
		if (deliveryRoom != null)
		{
			String id =deliveryRoom.getId();
			String deliveryStatus = deliveryRoom.getDeliveryStatus();
			String deliverySituation = deliveryRoom.getDeliverySituation();
			String deliveryDate = deliveryRoom.getDeliveryDate();
			String customerPhone = deliveryRoom.getCustomerPhone();
			String electricMeterDegree = deliveryRoom.getElectricMeterDegree();
			String waterMeterDegree = deliveryRoom.getWaterMeterDegree();
			String gasMeterDegree = deliveryRoom.getGasMeterDegree();
			int keySavedCount = deliveryRoom.getKeySavedCount();
			String signatureUrl = deliveryRoom.getSignatureUrl();
			int satisfactionLevel = deliveryRoom.getSatisfactionLevel();
			String firstDeliveryDate = deliveryRoom.getFirstDeliveryDate();
			String firstDeliverySituation = deliveryRoom.getFirstDeliverySituation();
			deliveryRoomMap.put("id", id);
			deliveryRoomMap.put("delivery_status", deliveryStatus);
			deliveryRoomMap.put("delivery_situation", deliverySituation);
			deliveryRoomMap.put("delivery_date", deliveryDate);
			deliveryRoomMap.put("customer_phone", customerPhone);
			deliveryRoomMap.put("electric_meter_degree", electricMeterDegree);
			deliveryRoomMap.put("water_meter_degree", waterMeterDegree);
			deliveryRoomMap.put("gas_meter_degree", gasMeterDegree);
			deliveryRoomMap.put("key_saved_count", keySavedCount);
			deliveryRoomMap.put("signature_url", signatureUrl);
			deliveryRoomMap.put("satisfaction_level", satisfactionLevel);
			deliveryRoomMap.put("first_delivery_date", firstDeliveryDate);
			deliveryRoomMap.put("first_delivery_situation", firstDeliverySituation);
		}
		return deliveryRoomMap;		
	}
	
	// Convert reviewRoom to hashMap
		public static HashMap<String, Object>convertToReviewListHashMap(BatchRoom reviewRoom)
		{
			// Six keys are written, with is_key_return boxed to Integer. The set matches the six
			// columns convertToReviewRoom reads, so a room loaded by that converter maps here
			// without losing any field it carries.
			HashMap<String, Object> reviewRoomMap = new HashMap<String, Object>();
			if (reviewRoom != null)
			{
				String id =reviewRoom.getId();
				String deliveryStatus = reviewRoom.getDeliveryStatus();
				String customerPhone = reviewRoom.getCustomerPhone();
				String reviewRemark = reviewRoom.getReviewRemark();
				int isKeyReturn = reviewRoom.getIsKeyReturn();
				String reviewDate = reviewRoom.getReviewDate();
				reviewRoomMap.put("id", id);
				reviewRoomMap.put("delivery_status", deliveryStatus);
				reviewRoomMap.put("customer_phone", customerPhone);
				reviewRoomMap.put("review_remark", reviewRemark);
				reviewRoomMap.put("is_key_return", isKeyReturn);
				reviewRoomMap.put("review_date", reviewDate);
			}
			return reviewRoomMap;		
		}
	
	// Convert RoomSatisfactionValue to hashMap 
	public static HashMap<String, Object>convertToRoomSatisfactionValueHashMap(RoomSatisfactionValue roomSatisfactionValue)
	{
		// The keys mirror the six JSON keys convertToRoomSatisfactionValue reads, with value as
		// Integer. Parsing a payload and then mapping the result back therefore reproduces the
		// original key names.
		HashMap<String, Object> roomSatisfactionValueMap = new HashMap<String, Object>();
		if (roomSatisfactionValue != null)
		{
			String id = roomSatisfactionValue.getId();
			String dimensionId = roomSatisfactionValue.getDimensionId();
			int value = roomSatisfactionValue.getValue();
			String batchId = roomSatisfactionValue.getBatchId();
			String batchBuildingId = roomSatisfactionValue.getBatchBuildingId();
			String batchRoomId = roomSatisfactionValue.getBatchRoomId();
			roomSatisfactionValueMap.put("id", id);
			roomSatisfactionValueMap.put("dimension_id", dimensionId);
			roomSatisfactionValueMap.put("value", value);
			roomSatisfactionValueMap.put("batch_id", batchId);
			roomSatisfactionValueMap.put("batch_building_id", batchBuildingId);
			roomSatisfactionValueMap.put("batch_room_id", batchRoomId);
		}
		return roomSatisfactionValueMap;
	}
	
	// Convert OpeningReceiveRoom to hashMap
	public static HashMap<String, Object>convertToOpeningReceiveRoomMapHashMap(BatchRoom batchRoom)
	{
		// The room id is emitted as batch_room_id, not id, unlike the delivery and review maps.
		// The five keys match the five columns convertToOpeningReceiveRoom reads.
		HashMap<String, Object> openingReceiveRoomMap = new HashMap<String, Object>();
		if (batchRoom != null)
		{
			String batchRoomId = batchRoom.getId();
			String signatureUrl = batchRoom.getSignatureUrl();
			String openingReceiveDate = batchRoom.getOpeningReceiveDate();
			String openingStatus = batchRoom.getOpeningStatus();
			String customerPhone = batchRoom.getCustomerPhone();
			openingReceiveRoomMap.put("batch_room_id", batchRoomId);
			openingReceiveRoomMap.put("signature_url", signatureUrl);
			openingReceiveRoomMap.put("opening_receive_date", openingReceiveDate);
			openingReceiveRoomMap.put("opening_status", openingStatus);
			openingReceiveRoomMap.put("customer_phone", customerPhone);
		}
		return openingReceiveRoomMap;		
	}
	
	
	// Convert problem log to hashMap 
	public static HashMap<String, Object>convertToProblemLogHashMap(CheckRoomProblemLog checkRoomProblemLog)
	{
		// Five keys are written. created_by is not included, although both convertToProblemLog
		// overloads fill it. A null log yields an empty map.
		HashMap<String, Object> problemLogMap = new HashMap<String, Object>();
		if (checkRoomProblemLog != null)
		{
			String id = checkRoomProblemLog.getId();
			String checkroomProblemId = checkRoomProblemLog.getCheckRoomProblemId();
			String operateType = checkRoomProblemLog.getOperateType();
			String operateReason = checkRoomProblemLog.getOperateReason();
			String createdOn = checkRoomProblemLog.getCreatedOn();
			problemLogMap.put("id", id);
			problemLogMap.put("checkroom_problem_id", checkroomProblemId);
			problemLogMap.put("operate_type", operateType);
			problemLogMap.put("operate_reason", operateReason);
			problemLogMap.put("created_on", createdOn);
		}
		return problemLogMap;
	}
	
	// Convert passed problem list to hashmap list
	@SuppressWarnings("unchecked")
	public static List<HashMap<String, Object>>  convertToHashMapListForPassedProblem(List<PassedCheckRoomProblem> problemList)
	{
		// This uses the PassedCheckRoomProblem overload of convertToHashMap, which has no null
		// guard, so every element must be non-null or a NullPointerException stops the conversion.
		List<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
		if (problemList!=null)
		{
			for (int i=0;i< problemList.size();i++)
			{
				HashMap<String, Object> map = ObjectConverter.convertToHashMap(problemList.get(i));
				resultList.add(map);
			}
		}
		return resultList;
	}
	
	// Convert sentback problem list to hashmap list
	@SuppressWarnings("unchecked")
	public static List<HashMap<String, Object>>  convertToHashMapListForSentbackProblem(List<SentbackCheckRoomProblem> problemList)
	{
		// This uses the SentbackCheckRoomProblem overload, which dereferences each element
		// directly, so every entry must be non-null.
		List<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
		if (problemList!=null)
		{
			for (int i=0;i< problemList.size();i++)
			{
				HashMap<String, Object> map = ObjectConverter.convertToHashMap(problemList.get(i));
				resultList.add(map);
			}
		}
		return resultList;
	}
	
	// Convert check room problem object to hashmap
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> convertToHashMap(CheckRoomProblem problem, List<HashMap<String, String>> imageList)
	{
		// problem must be non-null. The map holds 18 scalar keys plus image_file. The dispatch,
		// repair, sent-back, close and review fields that convertToProblem parses are not
		// included.
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("id", problem.getId());
		map.put("batch_room_id", problem.getBatchRoomId());
		map.put("batch_id", problem.getBatchId());
		map.put("proj_id", problem.getProjId());
		map.put("building_id", problem.getBuildingId());
		map.put("room_id", problem.getRoomId());
		map.put("position_id", problem.getPositionId());
		map.put("item_id", problem.getItemId());
		map.put("desc_id", problem.getDescId());
		map.put("remark", problem.getRemark());
		map.put("roomtype_diagram_id", problem.getRoomtypeDiagramId());
		map.put("coordinate", problem.getCoordinate());
		map.put("contractor_id", problem.getContractorId());
		map.put("responsible_company_id", problem.getResponsibleCompanyId());
		map.put("status", problem.getStatus());
		map.put("regist_date", problem.getRegistDate());
		map.put("emergency_degree", problem.getEmergencyDegree());
		map.put("invalid_date", problem.getInvalidDate());
		
		// Match the images
		List<HashMap<String, String>> imageFileList = new ArrayList<HashMap<String,String>>();
		// imageList must be non-null. Each entry is an id/url map like those built by
		// convertToHashMapForProblemImage, where id holds the owning problem id. Example: entries
		// {id:p1,url:a}, {id:p2,url:b} and {id:p1,url:c} give problem p1 the image_file list
		// [{url:a,name:""},{url:c,name:""}], in entry order.
		for (int i=0;i<imageList.size();i++)
		{
			HashMap<String, String> image = imageList.get(i);
			// equals is called on the problem id, so a problem whose id is null throws
			// NullPointerException. An image whose id is null simply does not match.
			if (problem.getId().equals(image.get("id")))
			{
				HashMap<String, String> imageFile = new HashMap<String, String>();
				imageFile.put("url", image.get("url"));
				// name is always the empty string; only the URL is taken from the image entry.
				imageFile.put("name", "");
				imageFileList.add(imageFile);
			}
		}
		// image_file is always present, as an empty list when no image matches the problem.
		map.put("image_file",imageFileList);
	
		
		return map;
	}
	
	// Convert PassedCheckRoomProblem object to hashmap
	public static HashMap<String, Object> convertToHashMap(PassedCheckRoomProblem problem)
	{
		// problem must be non-null. Only id and review_date are emitted, the same two fields
		// convertToPassedProblem loads.
		HashMap<String, Object> map = new HashMap<String, Object>();		
		map.put("id", problem.getId());
		map.put("review_date", problem.getReviewDate());
		return map;
	}
	
	// Convert SentbackCheckRoomProblem object to hashmap
	public static HashMap<String, Object> convertToHashMap(SentbackCheckRoomProblem problem)
	{
		// The sent-back date goes out under sent_back_date, the same name as the column
		// convertToSentbackProblem reads it from.
		HashMap<String, Object> map = new HashMap<String, Object>();		
		map.put("id", problem.getId());
		map.put("sent_back_date", problem.getSentbackDate());
		return map;
	}
	//Convert json array to RoomSatisfactionValue list
	public static List<RoomSatisfactionValue> convertToRoomSatisfactionValueList(JSONArray roomSatisfactionValueArray) throws JSONException
	{
		List<RoomSatisfactionValue> roomSatisfactionValueList = new ArrayList<RoomSatisfactionValue>();
		if (roomSatisfactionValueArray != null)
		{
			// The length is cached before the loop. Each element must be a JSON object with all
			// six satisfaction keys, or the whole list fails.
			int arrayLength = roomSatisfactionValueArray.length();
			for(int i=0; i<arrayLength; i++)
			{
				JSONObject roomSatisfactionValueObj = roomSatisfactionValueArray.getJSONObject(i);
				if(roomSatisfactionValueObj != null)
				{
					RoomSatisfactionValue roomSatisfactionValue = ObjectConverter.convertToRoomSatisfactionValue(roomSatisfactionValueObj);
					roomSatisfactionValueList.add(roomSatisfactionValue);
				}
			}
		}
		return roomSatisfactionValueList;
	}

	// Convert json array to problem log list
	public static List<CheckRoomProblemLog> convertToProblemLogList(JSONArray problemLogArray) throws JSONException
	{
		List<CheckRoomProblemLog> problemLogList = new ArrayList<CheckRoomProblemLog>();
		if (problemLogArray!=null)
		{
			// Logs are parsed by the JSON overload of convertToProblemLog, which needs seven keys
			// including batch_building_id.
			for (int i=0;i<problemLogArray.length();i++)
			{
				JSONObject jsonProblem = problemLogArray.getJSONObject(i); 
				if (jsonProblem!=null)
				{
					CheckRoomProblemLog problemLog = ObjectConverter.convertToProblemLog(jsonProblem); 
					problemLogList.add(problemLog);
				}
			}
		}
		return problemLogList;
	}	
	
	// Convert json array to problem image list
	public static List<ProblemImages> convertToProblemImageList(JSONArray problemImageArray) throws JSONException
	{
		List<ProblemImages> problemImageList = new ArrayList<ProblemImages>();
		if (problemImageArray!=null)
		{
			// Each image element needs all six keys that convertToProblemImage reads, including
			// img_localpath.
			for (int i=0;i<problemImageArray.length();i++)
			{
				JSONObject jsonImage = problemImageArray.getJSONObject(i); 
				if (jsonImage!=null)
				{
					ProblemImages problemImage = ObjectConverter.convertToProblemImage(jsonImage); 
					problemImageList.add(problemImage);
				}
			}
		}
		return problemImageList;
	}
	
	// Convert problem log list from db
	public static List<CheckRoomProblemLog> convertToProblemLogList(List<DbModel> dbProblemLogList)
	{
		// Rows are not null-checked, so each DbModel must be non-null. This overload is chosen by
		// its List<DbModel> parameter, not the JSONArray one.
		List<CheckRoomProblemLog> problemLogList = new ArrayList<CheckRoomProblemLog>();
		if (dbProblemLogList!=null)
		{
			for (int i=0;i<dbProblemLogList.size();i++)
			{
				DbModel dbLog = dbProblemLogList.get(i); 
				CheckRoomProblemLog problemLog = ObjectConverter.convertToProblemLog(dbLog); 
				problemLogList.add(problemLog);
			}
		}
		return problemLogList;
	}
	
	// Convert problem log from db
	public static CheckRoomProblemLog convertToProblemLog(DbModel dbLog)
	{
		CheckRoomProblemLog problemLog = new CheckRoomProblemLog();
		
		// Six columns are read. batch_building_id, which the JSON overload sets, is not set here.
		String id = dbLog.getString("id");
		String checkRoomProblemId = dbLog.getString("checkroom_problem_id");
		String operateType = dbLog.getString("operate_type");
		String operateReason = dbLog.getString("operate_reason");
		String createdOn = dbLog.getString("created_on");
		String createdBy = dbLog.getString("created_by");
		problemLog.setId(id);
		problemLog.setCheckRoomProblemId(checkRoomProblemId);
		problemLog.setOperateType(operateType);
		problemLog.setOperateReason(operateReason);
		problemLog.setCreatedOn(createdOn);
		problemLog.setCreatedBy(createdBy);
		return problemLog;
	}
	
	// Convert json object to roomSatisfactionValue
	public static RoomSatisfactionValue convertToRoomSatisfactionValue(JSONObject jsonObj) throws JSONException
	{
		RoomSatisfactionValue roomSatisfactionValue = new RoomSatisfactionValue();
		
		// value is read with getInt, so a non-numeric value throws. The other five keys are
		// strings, and all six are required.
		String id = jsonObj.getString("id");
		String dimensionId = jsonObj.getString("dimension_id");
		int value = jsonObj.getInt("value");
		String batchId = jsonObj.getString("batch_id");
		String batchBuildingId = jsonObj.getString("batch_building_id");
		String batchRoomId = jsonObj.getString("batch_room_id");
		
		roomSatisfactionValue.setId(id);
		roomSatisfactionValue.setDimensionId(dimensionId);
		roomSatisfactionValue.setValue(value);
		roomSatisfactionValue.setBatchId(batchId);
		roomSatisfactionValue.setBatchBuildingId(batchBuildingId);
		roomSatisfactionValue.setBatchRoomId(batchRoomId);
		return roomSatisfactionValue;
	}
	
	// Convert json object to problem log
	public static CheckRoomProblemLog convertToProblemLog(JSONObject jsonLog) throws JSONException
	{
		CheckRoomProblemLog problemLog = new CheckRoomProblemLog();
				
		// Seven required keys, one more than the DbModel overload reads: batch_building_id.
		String id = jsonLog.getString("id");
		String checkRoomProblemId = jsonLog.getString("checkroom_problem_id");
		String operateType = jsonLog.getString("operate_type");
		String operateReason = jsonLog.getString("operate_reason");
		String createdOn = jsonLog.getString("created_on");
		String createdBy = jsonLog.getString("created_by");
		String batchBuildingId =jsonLog.getString("batch_building_id");
		problemLog.setId(id);
		problemLog.setCheckRoomProblemId(checkRoomProblemId);
		problemLog.setOperateType(operateType);
		problemLog.setOperateReason(operateReason);
		problemLog.setCreatedOn(createdOn);
		problemLog.setCreatedBy(createdBy);
		problemLog.setBatchBuildingId(batchBuildingId);
		return problemLog;
	}
	
	// Convert json object to problem image
	public static ProblemImages convertToProblemImage(JSONObject jsonImage) throws JSONException
	{
		ProblemImages image = new ProblemImages();
		// img_localpath is taken from the payload as-is, unlike convertToRoom, which always blanks
		// the local signature path. All six keys are required, and sort must be numeric.
		String id = jsonImage.getString("id");
		String problemId = jsonImage.getString("problem_id");
		String imgUrl = jsonImage.getString("img_url");
		String imgLocalpath = jsonImage.getString("img_localpath");
		String batchBuildingId = jsonImage.getString("batch_building_id");
		int sort = jsonImage.getInt("sort");
		
		image.setId(id);
		image.setProblemId(problemId);
		image.setImgUrl(imgUrl);
		image.setImgLocalpath(imgLocalpath);
		image.setBatchBuildingId(batchBuildingId);
		image.setSort(sort);
		
		return image;
	}
	
	
	// Convert json object to problem
	public static CheckRoomProblem convertToProblem(JSONObject jsonProblem) throws JSONException
	{
		CheckRoomProblem problem = new CheckRoomProblem();
		
		// Twenty-five keys are read, and every one must be present. sent_back_time is the only one
		// that may hold JSON null without failing.
		String id = jsonProblem.getString("id");
		String batchRoomId = jsonProblem.getString("batch_room_id");
		String batchId = jsonProblem.getString("batch_id");
		String projId = jsonProblem.getString("proj_id");
		String buildingId = jsonProblem.getString("building_id");
		String roomId = jsonProblem.getString("room_id");
		String positionId = jsonProblem.getString("position_id");
		String itemId = jsonProblem.getString("item_id");
		String descId = jsonProblem.getString("desc_id");
		String remark = jsonProblem.getString("remark");
		String roomtypeDiagramId = jsonProblem.getString("roomtype_diagram_id");
		String coordinate = jsonProblem.getString("coordinate");
		String contractorId = jsonProblem.getString("contractor_id");
		String responsibleCompanyId = jsonProblem.getString("responsible_company_id");
		String status = jsonProblem.getString("status");
		String registDate = jsonProblem.getString("regist_date");
		String dispatchDate  = jsonProblem.getString("dispatch_date");
		String repairDate = jsonProblem.getString("repair_date");
		String sentBackDate = jsonProblem.getString("sent_back_date");
		int sentBackTime;
		// get throws when sent_back_time is absent, so the key must exist. A JSON null maps to 0
		// because getInt cannot convert JSONObject.NULL. For example, "sent_back_time": null gives
		// 0 and "sent_back_time": 2 gives 2.
		if (jsonProblem.get("sent_back_time").equals(JSONObject.NULL))
        {
			sentBackTime = 0;
        }
        else
        {
        	sentBackTime = jsonProblem.getInt("sent_back_time");
        }
		String invalidDate = jsonProblem.getString("invalid_date");
		String closeDate = jsonProblem.getString("close_date");
		String emergencyDegree  = jsonProblem.getString("emergency_degree");
		String reviewDate = jsonProblem.getString("review_date");
		String topItemId= jsonProblem.getString("top_item_id");
		
		problem.setId(id);
		problem.setBatchRoomId(batchRoomId);
		problem.setBatchId(batchId);
		problem.setProjId(projId);
		problem.setBuildingId(buildingId);
		problem.setRoomId(roomId);
		problem.setPositionId(positionId);
		problem.setItemId(itemId);
		problem.setDescId(descId);
		problem.setRemark(remark);
		problem.setRoomtypeDiagramId(roomtypeDiagramId);
		problem.setCoordinate(coordinate);
		problem.setContractorId(contractorId);
		problem.setResponsibleCompanyId(responsibleCompanyId);
		problem.setStatus(status);
		problem.setRegistDate(registDate);
		problem.setDispatchDate(dispatchDate);
		problem.setRepairDate(repairDate);
		problem.setSentBackDate(sentBackDate);
		problem.setSentBackTime(sentBackTime);
		problem.setInvalidDate(invalidDate);
		problem.setCloseDate(closeDate);
		problem.setEmergencyDegree(emergencyDegree);
		problem.setReviewDate(reviewDate);
		problem.setTopItemId(topItemId);
		
		return problem;
	}
	
	// Convert problem from db
	public static CheckRoomProblem convertToProblem(DbModel dbProblem, boolean updateStatus)
	{
		// Only a subset of columns is read. The dispatch, repair, sent-back, close and review
		// dates and the sent-back time are not set from the row.
		CheckRoomProblem problem = new CheckRoomProblem();
		problem.setId(dbProblem.getString("id"));
		problem.setBatchRoomId(dbProblem.getString("batch_room_id"));
		problem.setBatchId(dbProblem.getString("batch_id"));
		problem.setProjId(dbProblem.getString("proj_id"));
		problem.setBuildingId(dbProblem.getString("building_id"));
		problem.setRoomId(dbProblem.getString("room_id"));
		problem.setPositionId(dbProblem.getString("position_id"));
		problem.setItemId(dbProblem.getString("item_id"));
		problem.setDescId(dbProblem.getString("desc_id"));
		problem.setRemark(dbProblem.getString("remark"));
		problem.setRoomtypeDiagramId(dbProblem.getString("roomtype_diagram_id"));
		problem.setContractorId(dbProblem.getString("contractor_id"));
        problem.setCoordinate(dbProblem.getString("coordinate"));
		problem.setResponsibleCompanyId(dbProblem.getString("responsible_company_id"));
		// When updateStatus is true, the status column is ignored and every problem gets the same
		// fixed status literal. When it is false, the stored status is copied unchanged.
		if (updateStatus)
		{
			problem.setStatus("待整改");
		}
		else
		{
			problem.setStatus(dbProblem.getString("status"));
		}
		problem.setRegistDate(dbProblem.getString("regist_date"));
		problem.setEmergencyDegree(dbProblem.getString("emergency_degree"));
		problem.setInvalidDate(dbProblem.getString("invalid_date"));
		problem.setTopItemId(dbProblem.getString("top_item_id"));
		
		return problem;
	}
	
	//Convert problem list from db to passed problem list
	public static List<PassedCheckRoomProblem> convertToPassedProblemList(List<DbModel> dbProblemList)
	{
		List<PassedCheckRoomProblem> passedProblemList = new ArrayList<PassedCheckRoomProblem>();
		
		if (dbProblemList != null)
		{
			// Rows are read in order and each is reduced to its id and review date by
			// convertToPassedProblem.
			for(int i=0; i<dbProblemList.size(); i++)
			{
				DbModel dbProblem = dbProblemList.get(i);
				PassedCheckRoomProblem passedProblem = ObjectConverter.convertToPassedProblem(dbProblem);
				passedProblemList.add(passedProblem);
			}
		}
		
		return passedProblemList;
	}
	
	// Convert passed problem from db
	public static PassedCheckRoomProblem convertToPassedProblem(DbModel dbProblem)
	{
		// Only id and review_date are read. These are exactly the two fields the passed-problem
		// map emits.
		PassedCheckRoomProblem passedProblem = new PassedCheckRoomProblem();
		passedProblem.setId(dbProblem.getString("id"));
		passedProblem.setReviewDate(dbProblem.getString("review_date"));
		return passedProblem;
	}
	
	//Convert problem list from db to sentback problem list
		public static List<SentbackCheckRoomProblem> convertToSentbackProblemList(List<DbModel> dbProblemList)
		{
			List<SentbackCheckRoomProblem> sentbackProblemList = new ArrayList<SentbackCheckRoomProblem>();
			
			if (dbProblemList != null)
			{
				// Each row is reduced to id and sent-back date. The local variable name does not
				// change what is built, which is a SentbackCheckRoomProblem.
				for(int i=0; i<dbProblemList.size(); i++)
				{
					DbModel dbProblem = dbProblemList.get(i);
					SentbackCheckRoomProblem passedProblem = ObjectConverter.convertToSentbackProblem(dbProblem);
					sentbackProblemList.add(passedProblem);
				}
			}
			
			return sentbackProblemList;
		}
	
	// Convert delivery room list from db
	public static List<BatchRoom> convertToDeliveryRoomList(List<DbModel> dbRoomList)
	{
		List<BatchRoom> deliveryRoomList = new ArrayList<BatchRoom>();
		if (dbRoomList!=null)
		{
			// Each row goes through convertToDeliveryRoom, which loads 19 columns, so every row
			// must come from a query that selects them.
			for (DbModel dbRoom : dbRoomList)
			{
				BatchRoom deliveryRoom = ObjectConverter.convertToDeliveryRoom(dbRoom); 
				deliveryRoomList.add(deliveryRoom);
			}
		}
		return deliveryRoomList;
	}
	
	// Convert review room list from db
	public static List<BatchRoom> convertToReviewRoomList(List<DbModel> dbRoomList)
	{
		List<BatchRoom> reviewRoomList = new ArrayList<BatchRoom>();
		if (dbRoomList!=null)
		{
			// Each row goes through convertToReviewRoom, which needs only six columns.
			for (DbModel dbRoom : dbRoomList)
			{
				BatchRoom reviewRoom = ObjectConverter.convertToReviewRoom(dbRoom); 
				reviewRoomList.add(reviewRoom);
			}
		}
		return reviewRoomList;
	}
	
	// Convert roomSatisfactionValue list from db
	public static List<RoomSatisfactionValue> convertToRoomSatisfactionValueList(List<DbModel> dbRoomSatisfactionValueList)
	{
		List<RoomSatisfactionValue> roomSatisfactionValueList = new ArrayList<RoomSatisfactionValue>();
		if (dbRoomSatisfactionValueList!=null)
		{
			// Each row is converted by the DbModel overload of convertToRoomSatisfactionValue. The
			// list overload is picked by parameter type.
			for (DbModel dbRoomSatisfactionValue : dbRoomSatisfactionValueList)
			{
				RoomSatisfactionValue roomSatisfactionValue = ObjectConverter.convertToRoomSatisfactionValue(dbRoomSatisfactionValue); 
				roomSatisfactionValueList.add(roomSatisfactionValue);
			}
		}
		return roomSatisfactionValueList;
	}
	
	//Convert roomSatisfactionValue from db
	public static RoomSatisfactionValue convertToRoomSatisfactionValue(DbModel dbModel)
	{
		// The same six fields as the JSON overload are read, with value going through
		// DbModel.getInt.
		RoomSatisfactionValue roomSatisfactionValue = new RoomSatisfactionValue();
		roomSatisfactionValue.setId(dbModel.getString("id"));
		roomSatisfactionValue.setDimensionId(dbModel.getString("dimension_id"));
		roomSatisfactionValue.setValue(dbModel.getInt("value"));
		roomSatisfactionValue.setBatchId(dbModel.getString("batch_id"));
		roomSatisfactionValue.setBatchBuildingId(dbModel.getString("batch_building_id"));
		roomSatisfactionValue.setBatchRoomId(dbModel.getString("batch_room_id"));
		return roomSatisfactionValue;
	}
	
	// Convert room delivery rejection list from db
		public static List<BatchRoomDeliveryRejection> convertToRoomDeliveryRejectionList(List<DbModel> dbRoomDeliveryRejectionList)
		{
			List<BatchRoomDeliveryRejection> roomDeliveryRejectionList = new ArrayList<BatchRoomDeliveryRejection>();
			if (dbRoomDeliveryRejectionList!=null)
			{
				// Rows are converted by convertToRoomDeliveryRejection, which includes
				// created_by_name.
				for (DbModel dbRoomDeliveryRejection : dbRoomDeliveryRejectionList)
				{
					BatchRoomDeliveryRejection roomDeliveryRejection = ObjectConverter.convertToRoomDeliveryRejection(dbRoomDeliveryRejection); 
					roomDeliveryRejectionList.add(roomDeliveryRejection);
				}
			}
			return roomDeliveryRejectionList;
		}
		// Convert room delivery rejection from db
		public static BatchRoomDeliveryRejection convertToRoomDeliveryRejection(DbModel dbRoomDeliveryRejection)
		{
			// Reads created_by_name in addition to the five columns that
			// convertToBatchRoomDeliveryRejection also reads.
			BatchRoomDeliveryRejection roomDeliveryRejection = new BatchRoomDeliveryRejection();
			roomDeliveryRejection.setId(dbRoomDeliveryRejection.getString("id"));
			roomDeliveryRejection.setBatchRoomId(dbRoomDeliveryRejection.getString("batch_room_id"));
			roomDeliveryRejection.setReason(dbRoomDeliveryRejection.getString("reason"));
			roomDeliveryRejection.setRemark(dbRoomDeliveryRejection.getString("remark"));
			roomDeliveryRejection.setCreatedOn(dbRoomDeliveryRejection.getString("created_on"));
			roomDeliveryRejection.setCreatedByName(dbRoomDeliveryRejection.getString("created_by_name"));
			return roomDeliveryRejection;
		}
		
	
	// Convert openingReceiveRoom list from db
	public static List<BatchRoom> convertToOpeningReceiveRoomList(List<DbModel> dbOpeningReceiveRoomList)
	{
		List<BatchRoom> openingReceiveRoomList = new ArrayList<BatchRoom>();
		if (dbOpeningReceiveRoomList!=null)
		{
			// Each row becomes a BatchRoom carrying only the five opening-receive fields.
			for (DbModel dbOpeningReceiveRoom : dbOpeningReceiveRoomList)
			{
			  BatchRoom batchRoom = ObjectConverter.convertToOpeningReceiveRoom(dbOpeningReceiveRoom);
			  openingReceiveRoomList.add(batchRoom);
			}
		}
		return openingReceiveRoomList;
	}
	
	// Convert batch room delivery rejection list from db
	public static List<BatchRoomDeliveryRejection> convertToBatchRoomDeliveryRejectionList(List<DbModel> dbRejectionList)
	{
		List<BatchRoomDeliveryRejection> roomDeliveryRejectionList = new ArrayList<BatchRoomDeliveryRejection>();
		if (dbRejectionList!=null)
		{
			// Rows are converted by convertToBatchRoomDeliveryRejection, so the resulting entities
			// carry no creator name.
			for (DbModel dbRejection : dbRejectionList)
			{
				BatchRoomDeliveryRejection rejection = ObjectConverter.convertToBatchRoomDeliveryRejection(dbRejection); 
				roomDeliveryRejectionList.add(rejection);
			}
		}
		return roomDeliveryRejectionList;
	}
	
	// Convert batch room delivery rejection from db
	public static BatchRoomDeliveryRejection convertToBatchRoomDeliveryRejection(DbModel dbModel)
	{
		// Five columns are read, matching the five keys convertToDeliveryRejectionMapHashMap
		// writes.
		BatchRoomDeliveryRejection roomDeliveryRejection = new BatchRoomDeliveryRejection();
		roomDeliveryRejection.setId(dbModel.getString("id"));
		roomDeliveryRejection.setBatchRoomId(dbModel.getString("batch_room_id"));
		roomDeliveryRejection.setReason(dbModel.getString("reason"));
		roomDeliveryRejection.setRemark(dbModel.getString("remark"));
		roomDeliveryRejection.setCreatedOn(dbModel.getString("created_on"));
		return roomDeliveryRejection;
	}
	
	// Convert AbnormalClosedProblem list from db
	public static List<AbnormalClosedProblem> convertToAbnormalClosedProblemList(List<DbModel> dbProblemList)
	{
		List<AbnormalClosedProblem> abnormalClosedProblemList = new ArrayList<AbnormalClosedProblem>();
		if (dbProblemList!=null)
		{
			// Each row is reduced to its id and close date.
			for (DbModel dbProblem : dbProblemList)
			{
				AbnormalClosedProblem abnormalClosedProblem = ObjectConverter.convertToAbnormalClosedProblem(dbProblem); 
				abnormalClosedProblemList.add(abnormalClosedProblem);
			}
		}
		return abnormalClosedProblemList;
	}
	
	// Convert sentback problem from db
	public static SentbackCheckRoomProblem convertToSentbackProblem(DbModel dbProblem)
	{
		// Only id and sent_back_date are read into the entity.
		SentbackCheckRoomProblem sentbackProblem = new SentbackCheckRoomProblem();
		sentbackProblem.setId(dbProblem.getString("id"));
		sentbackProblem.setSentbackDate(dbProblem.getString("sent_back_date"));
		return sentbackProblem;
	}
	
	// Convert abnormal closed problem from db
	public static AbnormalClosedProblem convertToAbnormalClosedProblem(DbModel dbModel)
	{
		// The abnormal closed date is taken from the close_date column.
		AbnormalClosedProblem abnormalClosedProblem = new AbnormalClosedProblem();
		abnormalClosedProblem.setId(dbModel.getString("id"));
		abnormalClosedProblem.setAbnormalClosedDate(dbModel.getString("close_date"));
		return abnormalClosedProblem;
	}
	
	// Convert delivery room from db
	public static BatchRoom convertToDeliveryRoom(DbModel dbModel)
	{
		// Nineteen columns are loaded, including signature_image_localpath and the review and
		// opening fields. Only thirteen of them go out through convertToDeliveryRoomListHashMap.
		BatchRoom deliveryRoom = new BatchRoom();
		deliveryRoom.setId(dbModel.getString("id"));
		deliveryRoom.setDeliveryStatus(dbModel.getString("delivery_status"));
		deliveryRoom.setDeliverySituation(dbModel.getString("delivery_situation"));
		deliveryRoom.setDeliveryDate(dbModel.getString("delivery_date"));
		deliveryRoom.setCustomerPhone(dbModel.getString("customer_phone"));
		deliveryRoom.setElectricMeterDegree(dbModel.getString("electric_meter_degree"));
		deliveryRoom.setWaterMeterDegree(dbModel.getString("water_meter_degree"));
		deliveryRoom.setGasMeterDegree(dbModel.getString("gas_meter_degree"));
		deliveryRoom.setKeySavedCount(dbModel.getInt("key_saved_count"));
		deliveryRoom.setSignatureUrl(dbModel.getString("signature_url"));
		deliveryRoom.setSignatureImageLocalpath(dbModel.getString("signature_image_localpath"));
		deliveryRoom.setSatisfactionLevel(dbModel.getInt("satisfaction_level"));
		deliveryRoom.setFirstDeliveryDate(dbModel.getString("first_delivery_date"));
		deliveryRoom.setFirstDeliverySituation(dbModel.getString("first_delivery_situation"));
		deliveryRoom.setReviewRemark(dbModel.getString("review_remark"));
		deliveryRoom.setReviewDate(dbModel.getString("review_date"));
		deliveryRoom.setIsKeyReturn(dbModel.getInt("is_key_return"));
		deliveryRoom.setOpeningReceiveDate(dbModel.getString("opening_receive_date"));
		deliveryRoom.setOpeningStatus(dbModel.getString("opening_status"));
		return deliveryRoom;
	}
	
	// Convert reviewRoom from db
	public static BatchRoom convertToReviewRoom(DbModel dbModel)
	{
		// Six columns are loaded into a BatchRoom; they match the six keys
		// convertToReviewListHashMap writes.
		BatchRoom deliveryRoom = new BatchRoom();
		deliveryRoom.setId(dbModel.getString("id"));
		deliveryRoom.setDeliveryStatus(dbModel.getString("delivery_status"));
		deliveryRoom.setCustomerPhone(dbModel.getString("customer_phone"));
		deliveryRoom.setReviewRemark(dbModel.getString("review_remark"));
		deliveryRoom.setIsKeyReturn(dbModel.getInt("is_key_return"));
		deliveryRoom.setReviewDate(dbModel.getString("review_date"));
		return deliveryRoom;
	}
	
	// Get openingReceiveRoom from db
	public static BatchRoom convertToOpeningReceiveRoom(DbModel dbModel)
	{
		// Five columns are loaded; they match the five keys convertToOpeningReceiveRoomMapHashMap
		// writes.
		BatchRoom batchRoom = new BatchRoom();
		batchRoom.setId(dbModel.getString("id"));
		batchRoom.setSignatureUrl(dbModel.getString("signature_url"));
		batchRoom.setOpeningReceiveDate(dbModel.getString("opening_receive_date"));
		batchRoom.setOpeningStatus(dbModel.getString("opening_status"));
		batchRoom.setCustomerPhone(dbModel.getString("customer_phone"));
		return batchRoom;
	}
	
	// Convert problem image list from db
	@SuppressWarnings("unchecked")
	public static List<HashMap<String, String>> convertToHashMapForProblemImage(List<DbModel> dbImageList)
	{
		// Builds the id/url maps that convertToHashMap(CheckRoomProblem, List) joins on. id holds
		// the problem_id column, not the image's own id, so several images of one problem share
		// the same id value. Rows must be non-null.
		List<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
		if (dbImageList!=null)
		{
			for (int i=0;i< dbImageList.size();i++)
			{
				DbModel dbImage = dbImageList.get(i);
				HashMap<String, String> urlMap = new HashMap<String, String>();
				urlMap.put("id", dbImage.getString("problem_id"));
				urlMap.put("url", dbImage.getString("img_url"));
				imageList.add(urlMap);
			}
		}
		return imageList;
	}
	
	// Convert problem image list from db
	public static List<ProblemImages> convertToProblemImageList(List<DbModel> dbImageList)
	{
		List<ProblemImages> problemImageList = new ArrayList<ProblemImages>();
		
		if (dbImageList != null)
		{
			// Each row becomes a full ProblemImages entity through the DbModel overload of
			// convertToProblemImage, in row order.
			for(int i=0; i<dbImageList.size(); i++)
			{
				DbModel dbProblem = dbImageList.get(i);
				ProblemImages passedProblem = ObjectConverter.convertToProblemImage(dbProblem);
				problemImageList.add(passedProblem);
			}
		}		
		return problemImageList;
	}
	
	// Convert sign image list from db
	public static List<BatchRoom> convertToSignImageList(List<DbModel> dbSignImageList)
	{
		List<BatchRoom> signImageList = new ArrayList<BatchRoom>();
		if (dbSignImageList != null)
		{
			// Each row is reduced to a BatchRoom carrying only its id and the two signature paths.
			for (DbModel dbSignImage : dbSignImageList)
			{
				BatchRoom signImage = ObjectConverter.convertToSignImage(dbSignImage);
				signImageList.add(signImage);
			}
		}
		return signImageList;
	}
	
	// Convert sign image from db
	public static BatchRoom convertToSignImage(DbModel dbSignImage)
	{
		// Only id, signature_url and signature_image_localpath are set. Every other BatchRoom
		// field stays at its default.
		BatchRoom batchRoom = new BatchRoom();
		batchRoom.setId(dbSignImage.getString("id"));
		batchRoom.setSignatureUrl(dbSignImage.getString("signature_url"));
		batchRoom.setSignatureImageLocalpath(dbSignImage.getString("signature_image_localpath"));
		return batchRoom;
	}
	
	// Convert problem image from db
	public static ProblemImages convertToProblemImage(DbModel dbImage)
	{
		// Reads the same six fields as the JSON overload, with sort going through DbModel.getInt.
		ProblemImages problemImages = new ProblemImages();
		problemImages.setId(dbImage.getString("id"));
		problemImages.setImgUrl(dbImage.getString("img_url"));
		problemImages.setProblemId(dbImage.getString("problem_id"));
		problemImages.setImgLocalpath(dbImage.getString("img_localpath"));
		problemImages.setSort(dbImage.getInt("sort"));
		problemImages.setBatchBuildingId(dbImage.getString("batch_building_id"));
		return problemImages;
	}
}
