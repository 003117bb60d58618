/*
 * Represents one room within a check batch: its ids, location, meter readings, key and signature
 * details, satisfaction, delivery, customer and review data. Each field carries both a DbUtils
 * @Column and a fastjson @JSONField with the same snake_case name, so the stored row and the JSON
 * payload use identical names. Here the annotations sit on the fields, unlike BatchBuilding, where
 * JSON names sit on the accessors, so the accessor names do not affect either mapping. toString
 * prints only the identifying and location fields.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "batch_room")
public class BatchRoom {
    /**
     * Primary key that the database does not generate, so id must be filled before saving; a
     * second room with the same id clashes on the key.
     */
    @Id(column = "id")
    @NoAutoIncrement 
    @JSONField(name="id")
	private String id;
    
    /**
     * Plain text id; no foreign key is declared, so consistency with other tables depends on the
     * values written.
     */
    @Column(column = "batch_id")
    @JSONField(name="batch_id")
	private String batchId;
    
    /**
     * Also plain text; no relation annotation ties this column to another table.
     */
    @Column(column = "batch_building_id")
    @JSONField(name="batch_building_id")
	private String batchBuildingId;
	
    @Column(column = "room_id")
    @JSONField(name="room_id")
	private String roomId;
	
    @Column(column = "room_no")
    @JSONField(name="room_no")
	private String roomNo;
	
    @Column(column = "room_type_id")
    @JSONField(name="room_type_id")
	private String roomTypeId;
	
    @Column(column = "building_id")
    @JSONField(name="building_id")
	private String buildingId;
	
    /**
     * An int with no column default; an unset value saves as 0.
     */
    @Column(column = "is_virtual")
    @JSONField(name="is_virtual")
	private int isVirtual;

    @Column(column = "building_name")
    @JSONField(name="building_name")
	private String buildingName;
    
    /**
     * Same int pattern as isVirtual, defaulting to 0 in Java when not set.
     */
    @Column(column = "is_checked")
    @JSONField(name="is_checked")
	private int isChecked;
    
    /**
     * Meter numbers and their degree readings are all stored as text, so any arithmetic on a
     * reading needs parsing first and must handle null or non-numeric values.
     */
    @Column(column = "water_meter_no")
    @JSONField(name="water_meter_no")
    private String waterMeterNo;
  
    @Column(column = "water_meter_degree")
    @JSONField(name="water_meter_degree")
    private String waterMeterDegree;
    
    @Column(column = "electric_meter_no")
    @JSONField(name="electric_meter_no")
    private String electricMeterNo;
    
    @Column(column = "electric_meter_degree")
    @JSONField(name="electric_meter_degree")
    private String electricMeterDegree;
    
    @Column(column = "gas_meter_no")
    @JSONField(name="gas_meter_no")
    private String gasMeterNo;
    
    @Column(column = "gas_meter_degree")
    @JSONField(name="gas_meter_degree")
    private String gasMeterDegree;
    
    /**
     * Int count; it is 0 when unset.
     */
    @Column(column = "key_saved_count")
    @JSONField(name="key_saved_count")
    private int keySavedCount;
    
    /**
     * The signature is kept in two separate fields, a URL and a local image path; setting one does
     * not update the other.
     */
    @Column(column = "signature_url")
    @JSONField(name="signature_url")
    private String signatureUrl;
    
    @Column(column = "signature_image_localpath")
    @JSONField(name="signature_image_localpath")
    private String signatureImageLocalpath;
    
    /**
     * Int value with no range enforced here; it is 0 when unset.
     */
    @Column(column = "satisfaction_level")
    @JSONField(name="satisfaction_level")
    private int satisfactionLevel;
    
    /**
     * Floor and unit are strings, so sorting them compares text, not numbers.
     */
    @Column(column = "floor")
    @JSONField(name="floor")
    private String floor;
    
    @Column(column = "unit")
    @JSONField(name="unit")
    private String unit;
    
    /**
     * Delivery status, situation and date are free text with no format enforced by this class.
     */
    @Column(column = "delivery_status")
    @JSONField(name="delivery_status")
	private String deliveryStatus;
    
    @Column(column = "delivery_situation")
    @JSONField(name="delivery_situation")
	private String deliverySituation;
    
    @Column(column = "delivery_date")
    @JSONField(name="delivery_date")
	private String deliveryDate;
    
    @Column(column = "delivery_engineer")
    @JSONField(name="delivery_engineer")
	private String deliveryEngineer;
    
    /**
     * Kept apart from the delivery situation and date above; updating the current values leaves
     * these first values unchanged.
     */
    @Column(column = "first_delivery_situation")
    @JSONField(name="first_delivery_situation")
	private String firstDeliverySituation;
    
    @Column(column = "first_delivery_date")
    @JSONField(name="first_delivery_date")
	private String firstDeliveryDate;
    
    /**
     * Customer name and phone are stored and serialized like any other field, but toString leaves
     * them out.
     */
    @Column(column = "customer_name")
    @JSONField(name="customer_name")
	private String customerName;
    
    @Column(column = "customer_phone")
    @JSONField(name="customer_phone")
	private String customerPhone;
    
    /**
     * Int with no column default, 0 when unset.
     */
    @Column(column = "is_key_return")
    @JSONField(name="is_key_return")
    private int isKeyReturn;
    
    /**
     * Opening and review dates are stored as strings, so no date format is checked on read or
     * write.
     */
    @Column(column = "opening_receive_date")
    @JSONField(name="opening_receive_date")
    private String openingReceiveDate;
    
    @Column(column = "opening_status")
    @JSONField(name="opening_status")
    private String openingStatus;
    
    @Column(column = "review_date")
    @JSONField(name="review_date")
    private String reviewDate;
    
    @Column(column = "review_remark")
    @JSONField(name="review_remark")
    private String reviewRemark;
    
	/**
	 * The accessors carry no annotations; column and JSON names come only from the field
	 * annotations above.
	 */
	public String getOpeningReceiveDate() {
		return openingReceiveDate;
	}
	public void setOpeningReceiveDate(String openingReceiveDate) {
		this.openingReceiveDate = openingReceiveDate;
	}
	public String getOpeningStatus() {
		return openingStatus;
	}
	public void setOpeningStatus(String openingStatus) {
		this.openingStatus = openingStatus;
	}
	public String getReviewDate() {
		return reviewDate;
	}
	public void setReviewDate(String reviewDate) {
		this.reviewDate = reviewDate;
	}
	public String getReviewRemark() {
		return reviewRemark;
	}
	public void setReviewRemark(String reviewRemark) {
		this.reviewRemark = reviewRemark;
	}
	public int getIsKeyReturn() {
		return isKeyReturn;
	}
	public void setIsKeyReturn(int isKeyReturn) {
		this.isKeyReturn = isKeyReturn;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBatchBuildingId() {
		return batchBuildingId;
	}
	public void setBatchBuildingId(String batchBuildingId) {
		this.batchBuildingId = batchBuildingId;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getRoomNo() {
		return roomNo;
	}
	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}
	public String getRoomTypeId() {
		return roomTypeId;
	}
	public void setRoomTypeId(String roomTypeId) {
		this.roomTypeId = roomTypeId;
	}
	public String getBuildingId() {
		return buildingId;
	}
	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}
	public String getBuildingName() {
		return buildingName;
	}
	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}
	public int getIsChecked() {
		return isChecked;
	}
	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}
	public String getWaterMeterNo() {
		return waterMeterNo;
	}
	public void setWaterMeterNo(String waterMeterNo) {
		this.waterMeterNo = waterMeterNo;
	}
	public String getWaterMeterDegree() {
		return waterMeterDegree;
	}
	public void setWaterMeterDegree(String waterMeterDegree) {
		this.waterMeterDegree = waterMeterDegree;
	}
	public String getElectricMeterNo() {
		return electricMeterNo;
	}
	public void setElectricMeterNo(String electricMeterNo) {
		this.electricMeterNo = electricMeterNo;
	}
	public String getElectricMeterDegree() {
		return electricMeterDegree;
	}
	public void setElectricMeterDegree(String electricMeterDegree) {
		this.electricMeterDegree = electricMeterDegree;
	}
	public String getGasMeterNo() {
		return gasMeterNo;
	}
	public void setGasMeterNo(String gasMeterNo) {
		this.gasMeterNo = gasMeterNo;
	}
	public String getGasMeterDegree() {
		return gasMeterDegree;
	}
	public void setGasMeterDegree(String gasMeterDegree) {
		this.gasMeterDegree = gasMeterDegree;
	}
	
	public int getKeySavedCount() {
		return keySavedCount;
	}
	public void setKeySavedCount(int keySavedCount) {
		this.keySavedCount = keySavedCount;
	}
	public String getSignatureUrl() {
		return signatureUrl;
	}
	public void setSignatureUrl(String signatureUrl) {
		this.signatureUrl = signatureUrl;
	}
	public String getSignatureImageLocalpath() {
		return signatureImageLocalpath;
	}
	public void setSignatureImageLocalpath(String signatureImageLocalpath) {
		this.signatureImageLocalpath = signatureImageLocalpath;
	}
	public int getSatisfactionLevel() {
		return satisfactionLevel;
	}
	public void setSatisfactionLevel(int satisfactionLevel) {
		this.satisfactionLevel = satisfactionLevel;
	}
	
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getDeliveryStatus() {
		return deliveryStatus;
	}
	public void setDeliveryStatus(String deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}
	public String getDeliverySituation() {
		return deliverySituation;
	}
	public void setDeliverySituation(String deliverySituation) {
		this.deliverySituation = deliverySituation;
	}
	public String getDeliveryDate() {
		return deliveryDate;
	}
	public void setDeliveryDate(String deliveryDate) {
		this.deliveryDate = deliveryDate;
	}
	public String getDeliveryEngineer() {
		return deliveryEngineer;
	}
	public void setDeliveryEngineer(String deliveryEngineer) {
		this.deliveryEngineer = deliveryEngineer;
	}
	public String getFirstDeliverySituation() {
		return firstDeliverySituation;
	}
	public void setFirstDeliverySituation(String firstDeliverySituation) {
		this.firstDeliverySituation = firstDeliverySituation;
	}
	public String getFirstDeliveryDate() {
		return firstDeliveryDate;
	}
	public void setFirstDeliveryDate(String firstDeliveryDate) {
		this.firstDeliveryDate = firstDeliveryDate;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getCustomerPhone() {
		return customerPhone;
	}
	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}
	public String getBatchId() {
		return batchId;
	}
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
	/**
	 * Prints only ids, room number, floor, unit, type, building and the checked flag; meter,
	 * delivery, customer and review fields stay out of the string, and new fields appear only if
	 * added here.
	 */
	@Override
	public String toString() {
		return "BatchRoom [id=" + id + ", batchId=" + batchId
				+ ", batchBuildingId=" + batchBuildingId + ", roomId=" + roomId
				+ ", roomNo=" + roomNo + ", floor=" + floor + ", unit=" + unit
				+ ", roomTypeId=" + roomTypeId + ", buildingId=" + buildingId
				+ ", buildingName=" + buildingName + ", isChecked=" + isChecked+ "]";
	}
}
