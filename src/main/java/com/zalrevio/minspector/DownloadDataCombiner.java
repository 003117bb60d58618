/*
 * Merges freshly downloaded rooms, satisfaction values, delivery rejections, problems, problem
 * logs and images with the data held locally, matching records by id (satisfaction values by room
 * plus dimension). Most methods change the downloaded list in place: they copy local fields onto
 * matching downloaded objects or append local records that the download lacks. The rejection and
 * log methods instead return the downloaded records whose ids are not found locally.
 * combineProblemData runs the five problem merges in a fixed order, so status updates also reach
 * locally added problems but not the cancelled ones appended after them.
 */
package com.zalrevio.minspector;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.zalrevio.mobilecheckroom.entity.AbnormalClosedProblem;
import com.zalrevio.mobilecheckroom.entity.BatchRoom;
import com.zalrevio.mobilecheckroom.entity.BatchRoomDeliveryRejection;
import com.zalrevio.mobilecheckroom.entity.CheckRoomProblem;
import com.zalrevio.mobilecheckroom.entity.CheckRoomProblemLog;
import com.zalrevio.mobilecheckroom.entity.PassedCheckRoomProblem;
import com.zalrevio.mobilecheckroom.entity.ProblemImages;
import com.zalrevio.mobilecheckroom.entity.RoomSatisfactionValue;
import com.zalrevio.mobilecheckroom.entity.SentbackCheckRoomProblem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description:合并下载数据
 ***********************************************************************************************/
public class DownloadDataCombiner {
	
	/**
	 *@description 判断下载房间是否分配过?
	 */
	public static void combineRoomData(List<BatchRoom> downloadRoomList,List<String> localRoomIdList){
		// Each downloaded room is checked against every local id; the first match sets isChecked
		// to 1, and rooms with no match keep the value they arrived with. Example: downloaded ids
		// A, B, C with local ids [B] flag only B.
		for (int i = 0; i < downloadRoomList.size(); i++) {
			BatchRoom downloadRoom = downloadRoomList.get(i);
			for (int j = 0; j < localRoomIdList.size(); j++) {
				String localRoomId = localRoomIdList.get(j);
				if(downloadRoom.getId().equals(localRoomId)){
					downloadRoom.setIsChecked(1);
					break;
				}
			}
		}
	}
	
	/**
	 *@description 合并房间满意度
	 */
	public static void combineRoomSatisfactionValueData(List<RoomSatisfactionValue> downloadRoomSatisfactionValueList,List<RoomSatisfactionValue> localRoomSatisfactionValueList) throws DbException{
		// With no local values there is nothing to merge, so the downloaded list is left
		// untouched.
		if(localRoomSatisfactionValueList == null || localRoomSatisfactionValueList.size() <= 0){
			return;
		}
		for (RoomSatisfactionValue localRoomSatisfactionValue : localRoomSatisfactionValueList) {
			boolean isExit = false;
			// A fresh iterator is made for each local value, so values appended in earlier
			// iterations are searched as well. Example: local (R1,D1), (R1,D2) against downloaded
			// (R1,D1) overwrites the downloaded entry, appends (R1,D2), and leaves two entries.
			Iterator<RoomSatisfactionValue> iter = downloadRoomSatisfactionValueList.iterator();
			while (iter.hasNext()) {
				RoomSatisfactionValue roomSatisfactionValue = iter.next();
				if(localRoomSatisfactionValue.getBatchRoomId().equals(roomSatisfactionValue.getBatchRoomId()) &&
				   localRoomSatisfactionValue.getDimensionId().equals(roomSatisfactionValue.getDimensionId())	){
					isExit = true;
					//本地数据和在线的存在重复房间和维度的话,则用本地的数据覆盖线上的信息
					roomSatisfactionValue.setId(localRoomSatisfactionValue.getId());
					roomSatisfactionValue.setBatchBuildingId(localRoomSatisfactionValue.getBatchBuildingId());
					roomSatisfactionValue.setBatchId(localRoomSatisfactionValue.getBatchId());
					roomSatisfactionValue.setBatchRoomId(localRoomSatisfactionValue.getBatchRoomId());
					roomSatisfactionValue.setDimensionId(localRoomSatisfactionValue.getDimensionId());
					roomSatisfactionValue.setValue(localRoomSatisfactionValue.getValue());
					break;
				}
			}
			// A local value whose room and dimension pair was not downloaded is kept by appending
			// it to the downloaded list.
			if(!isExit){
				downloadRoomSatisfactionValueList.add(localRoomSatisfactionValue);
			}
		}
	}
	
	/**
	 *@description 合并交付返修房间
	 */
	public static List<BatchRoomDeliveryRejection> combineRoomDeliveryRejectionData(List<BatchRoomDeliveryRejection> downloadRoomDeliveryRejectionList,List<BatchRoomDeliveryRejection> localRoomDeliveryRejectionList){
		List<BatchRoomDeliveryRejection>  differenceRejectionList=new ArrayList<BatchRoomDeliveryRejection>(); 	
		// An empty local list returns the downloaded list itself, unchanged and possibly null.
		if(localRoomDeliveryRejectionList.size()!=0){
			// If local rejections exist but nothing was downloaded, the method returns a new empty
			// list.
			if(downloadRoomDeliveryRejectionList!=null && downloadRoomDeliveryRejectionList.size()>0){
				for (BatchRoomDeliveryRejection roomDeliveryRejection : downloadRoomDeliveryRejectionList) {
					boolean isExit = false;
					for (BatchRoomDeliveryRejection localRoomDeliveryRejection : localRoomDeliveryRejectionList) {
						// A downloaded rejection is kept only when its id is absent locally.
						// Example: downloaded ids [1,2,3] with local [2] returns [1,3].
						if(roomDeliveryRejection.getId().equals(localRoomDeliveryRejection.getId())){
							isExit = true;
							break;
						}
					}
					if(!isExit){
						differenceRejectionList.add(roomDeliveryRejection);
					}
				}
			}
			// Reassigning the parameter only changes what is returned; the caller's downloaded
			// list is not modified.
			downloadRoomDeliveryRejectionList=differenceRejectionList;
		}	
		return downloadRoomDeliveryRejectionList;
	}

	
	/**
	 *@description 合并房间本地状态数据
	 */
	public static void combineRoomStatuData(List<BatchRoom> downloadRoomList,List<BatchRoom> localRoomList){
		// Local rooms with no downloaded counterpart are ignored. A matching downloaded room takes
		// the local delivery, meter, key, signature, satisfaction, review and opening fields, even
		// null ones, while its other fields keep the server values.
		for (BatchRoom localBatchRoom : localRoomList) {
			for (BatchRoom downBatchRoom : downloadRoomList) {
				if(localBatchRoom.getId().equals(downBatchRoom.getId())){
					downBatchRoom.setDeliveryStatus(localBatchRoom.getDeliveryStatus());
					downBatchRoom.setDeliverySituation(localBatchRoom.getDeliverySituation());
					downBatchRoom.setDeliveryDate(localBatchRoom.getDeliveryDate());	
					downBatchRoom.setCustomerPhone(localBatchRoom.getCustomerPhone());
					
					downBatchRoom.setElectricMeterDegree(localBatchRoom.getElectricMeterDegree());
					downBatchRoom.setWaterMeterDegree(localBatchRoom.getWaterMeterDegree());
					downBatchRoom.setGasMeterDegree(localBatchRoom.getGasMeterDegree());
					
					downBatchRoom.setKeySavedCount(localBatchRoom.getKeySavedCount());
					downBatchRoom.setSignatureImageLocalpath(localBatchRoom.getSignatureImageLocalpath());
					
					
					downBatchRoom.setSignatureUrl(localBatchRoom.getSignatureUrl());
					downBatchRoom.setSatisfactionLevel(localBatchRoom.getSatisfactionLevel());
					
					downBatchRoom.setFirstDeliveryDate(localBatchRoom.getFirstDeliveryDate());
					downBatchRoom.setFirstDeliverySituation(localBatchRoom.getFirstDeliverySituation());
					downBatchRoom.setReviewRemark(localBatchRoom.getReviewRemark());
					
					downBatchRoom.setReviewDate(localBatchRoom.getReviewDate());
					downBatchRoom.setIsKeyReturn(localBatchRoom.getIsKeyReturn());
					downBatchRoom.setOpeningReceiveDate(localBatchRoom.getOpeningReceiveDate());
					downBatchRoom.setOpeningStatus(localBatchRoom.getOpeningStatus());
					
					break;
				}
			}
		}
	}
	
	
	
	/**
	 *@description 合并问题相关数据
	 */
	public static void combineProblemData(List<CheckRoomProblem> problemList,
										  List<CheckRoomProblem> addedProblemList,
										  List<PassedCheckRoomProblem> passedProblemList,
										  List<SentbackCheckRoomProblem> sentbackProblemList,
										  List<CheckRoomProblem> cancelledProblemList,
										  List<AbnormalClosedProblem> abnormalClosedProblemList,
										  DbUtils db) throws DbException{
		// Passed runs before sent-back, so a problem in both lists ends as 被退回 but keeps the
		// passed review date. Cancelled problems are appended after both status passes, so only
		// the abnormal-close pass reaches them.
		combineAddedProblemData(problemList, addedProblemList, db);
		combinePassedProblemData(problemList, passedProblemList);
		combineSentbackProblemData(problemList, sentbackProblemList);
		combineCancelledProblemData(problemList, cancelledProblemList, db);
		combineAbnormalClosedProblemData(problemList, abnormalClosedProblemList);
	}
	
	/**
	 *@description 合并新增的问题
	 */
	public static void combineAddedProblemData(List<CheckRoomProblem> problemList,List<CheckRoomProblem> localAddedProblemList,DbUtils db) throws DbException{
		// Appended problems join the list being searched, so a duplicate id later in the local
		// list is added only once.
		for (CheckRoomProblem localProblem : localAddedProblemList) {
			boolean isExit = false;
			for (CheckRoomProblem problem : problemList) {
				if(localProblem.getId().equals(problem.getId())){
					isExit = true;
					break;
				}
			}
			if(!isExit){
				problemList.add(localProblem);
			}
		}
	}
	
	/**
	 *@description 合并取消的问题
	 */
	public static void combineCancelledProblemData(List<CheckRoomProblem> problemList,List<CheckRoomProblem> cancelledProblemList,DbUtils db) throws DbException{
		// Cancelled problems missing from the list are appended as they are, with no status change
		// here.
		for (CheckRoomProblem cancelledProblem : cancelledProblemList) {
			boolean isExit = false;
			for (CheckRoomProblem checkRoomProblem : problemList) {
				if(cancelledProblem.getId().equals(checkRoomProblem.getId())){
					isExit = true;
					break;
				}
			}
			if(!isExit){
				problemList.add(cancelledProblem);
			}
		}
	}
	
	/**
	 *@description 合并被退回的问题
	 */
	public static void combineSentbackProblemData(List<CheckRoomProblem> problemList,List<SentbackCheckRoomProblem> sentbackProblemList){
		// For each problem, the first sent-back record with the same id sets the status to 被退回,
		// raises the sent-back count by one (2 becomes 3) and copies the sent-back date.
		for (int i = 0; i < problemList.size(); i++) {
			CheckRoomProblem problem = problemList.get(i);
			for (int j = 0; j < sentbackProblemList.size(); j++) {
				SentbackCheckRoomProblem sentbackProblem = sentbackProblemList.get(j);
				if(problem.getId().equals(sentbackProblem.getId())){
					problem.setStatus("被退回");
					problem.setSentBackTime(problem.getSentBackTime() + 1);
					problem.setSentBackDate(sentbackProblem.getSentbackDate());
					break;
				}
			}
		}
	}
	
	/**
	 *@description 合并异常关闭的问题
	 */
	public static void combineAbnormalClosedProblemData(List<CheckRoomProblem> problemList,List<AbnormalClosedProblem> abnormalClosedProblemList){
		// Only the close date is taken from the abnormal-close record; status is left unchanged.
		for (CheckRoomProblem problem : problemList) {
			for (AbnormalClosedProblem abnormalClosedProblem : abnormalClosedProblemList) {
				if(problem.getId().equals(abnormalClosedProblem.getId())){
					problem.setCloseDate(abnormalClosedProblem.getAbnormalClosedDate());
					break;
				}
			}
		}
	}

	
	/**
	 *@description 合并通过的问题
	 */
	public static void combinePassedProblemData(List<CheckRoomProblem> problemList,List<PassedCheckRoomProblem> passedProblemList){
		// The first passed record with the same id sets the status to 已通过 and copies its review
		// date.
		for (int i = 0; i < problemList.size(); i++) {
			CheckRoomProblem problem = problemList.get(i);
			for (int j = 0; j < passedProblemList.size(); j++) {
				PassedCheckRoomProblem passedProblem = passedProblemList.get(j);
				if(problem.getId().equals(passedProblem.getId())){
					problem.setStatus("已通过");
					problem.setReviewDate(passedProblem.getReviewDate());
					break;
				}
			}
		}
	}
	
	
	/**
	 *@description 合并问题日志数据
	 */
	public static List<CheckRoomProblemLog> combineProblemLogData(List<CheckRoomProblemLog> problemLogList,List<CheckRoomProblemLog> localProblemLogList){
		List<CheckRoomProblemLog>  differenceProblemLogList = new ArrayList<CheckRoomProblemLog>(); 
		// With no local logs, the downloaded list is returned as the same object. Otherwise the
		// result is a new list of only the downloaded logs whose ids are absent locally, and local
		// logs are not included.
		if(localProblemLogList.size()==0){
			return problemLogList;
		}
		for (CheckRoomProblemLog problemLog : problemLogList) {
			boolean isExit = false;
			for (CheckRoomProblemLog localProblemLog : localProblemLogList) {
				if(problemLog.getId().equals(localProblemLog.getId())){
					isExit = true;
					break;
				}
			}
			if(!isExit){
				differenceProblemLogList.add(problemLog);
			}
		}
		return  differenceProblemLogList;
	}
	
	/**
	 * @描述 1.合并新增的问题的照片. 2,把下载的照片路径存入相应下载的问题中
	 */
	public static void combineProblemImageData(List<ProblemImages> imageList,
											   List<ProblemImages> localAddedImageList,
											   Map<String, String> downloadedImageMap){
		// 合并新增问题的照片
		for (ProblemImages image : localAddedImageList) {
			// Local images are appended without an id check, so an image already in the downloaded
			// list appears twice.
			imageList.add(image);
		}
		// 把下载的照片路径存入相应下载的问题中
		for (ProblemImages image : imageList) {
			// The map is keyed by image URL. Every image, including those just appended, gets the
			// mapped local path when its URL is present; others keep their current local path.
			if(downloadedImageMap.containsKey(image.getImgUrl())){
				image.setImgLocalpath(downloadedImageMap.get(image.getImgUrl()));
			}
		}
	}
	
}
