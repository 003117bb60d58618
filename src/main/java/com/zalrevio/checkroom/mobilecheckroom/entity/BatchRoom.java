/*
 * Describes one room in an inspection batch: ids and location, check and key status, meter numbers
 * and readings, signature, satisfaction level, delivery details, customer contact and review data.
 * Unlike the other entity classes here, the JSON keys sit on the private fields through
 * @JSONField, with plain getters and setters placed before and after the fields, and batchId
 * declared last.
 */
package com.zalrevio.checkroom.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 批次房间信息
 */
public class BatchRoom {

    /**
     * fastjson matches each field annotation to the getter and setter of the same property name,
     * so keep accessor names aligned with field names when renaming either.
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

    /**
     * The value is 0 when the JSON omits is_key_return, as with the other int fields isChecked,
     * keySavedCount and satisfactionLevel.
     */
    public int getIsKeyReturn() {
        return isKeyReturn;
    }
    public void setIsKeyReturn(int isKeyReturn) {
        this.isKeyReturn = isKeyReturn;
    }

    /**
     * Dates are held as Strings, so no format is checked or converted here; whatever text the JSON
     * carries is stored and written back as it is.
     */
    @JSONField(name ="opening_receive_date")
    private String openingReceiveDate;    //房间开通日期
    @JSONField(name ="opening_status")
    private String openingStatus;    //房间开通状态
    @JSONField(name ="review_date")
    private String reviewDate;    //复验时间
    @JSONField(name ="review_remark")
    private String reviewRemark;    //复验备注
    @JSONField(name ="is_key_return")
    private int isKeyReturn;    //是否已还钥匙
    /**
     * The record's own id under the key id, kept apart from roomId, which is read from room_id.
     */
    @JSONField(name ="id")
    private String id;
    @JSONField(name ="batch_building_id")
    private String batchBuildingId;

    @JSONField(name ="room_id")
    private String roomId;
    @JSONField(name ="room_no")
    private String roomNo;
    @JSONField(name ="room_type_id")
    private String roomTypeId;
    @JSONField(name ="building_id")
    private String buildingId;
    @JSONField(name ="building_name")
    private String buildingName;
    @JSONField(name ="is_checked")
    private int isChecked;
    /**
     * Meter numbers and readings are all Strings, so a reading keeps whatever form the JSON sends,
     * leading zeros and decimals included, and no arithmetic is done on it here.
     */
    @JSONField(name ="water_meter_no")
    private String waterMeterNo;
    /**
     * The annotation applies to waterMeterDegree despite the blank line, since an annotation binds
     * to the next declaration.
     */
    @JSONField(name ="water_meter_degree")

    private String waterMeterDegree;
    @JSONField(name ="electric_meter_no")
    private String electricMeterNo;
    @JSONField(name ="electric_meter_degree")
    private String electricMeterDegree;
    @JSONField(name ="gas_meter_no")
    private String gasMeterNo;
    @JSONField(name ="gas_meter_degree")
    private String gasMeterDegree;
    /**
     * Stored as a plain int with no check, so 0 when absent and any integer, negative ones
     * included, is accepted.
     */
    @JSONField(name ="key_saved_count")
    private int keySavedCount;
    /**
     * The signature is kept as a URL and, separately, as a local path, each under its own key;
     * neither value is derived from the other here.
     */
    @JSONField(name ="signature_url")
    private String signatureUrl;  //签字单url
    @JSONField(name ="signature_image_localpath")
    private String signatureImageLocalpath;  //签字单本地路径
    /**
     * No range check is made, so any integer in the JSON is stored as sent.
     */
    @JSONField(name ="satisfaction_level")
    private int satisfactionLevel;   //满意级别
    /**
     * Floor and unit are text, not numbers, so comparing them as strings would put "10" before
     * "9".
     */
    @JSONField(name ="floor" )
    private String floor;    //房间楼层
    @JSONField(name ="unit" )
    private String unit;    //房间单元
    @JSONField(name ="delivery_status" )
    private String deliveryStatus;  //交付状态
    @JSONField(name ="delivery_situation" )
    private String deliverySituation; //交付情况
    @JSONField(name ="delivery_date" )
    private String deliveryDate;   //交付日期
    @JSONField(name ="delivery_engineer" )
    private String deliveryEngineer;   //交付工程师
    /**
     * First-delivery date and situation are kept apart from deliveryDate and deliverySituation so
     * both sets of values survive; nothing here copies one into the other.
     */
    @JSONField(name ="first_delivery_date" )
    private String firstDeliveryDate;   //首交日期
    @JSONField(name ="first_delivery_situation" )
    private String firstDeliverySituation;   //首交交付情况
    /**
     * Customer name and phone are written to JSON under their keys but are left out of toString,
     * so log lines built from it do not show them.
     */
    @JSONField(name ="customer_name" )
    private String customerName;   //客户姓名
    @JSONField(name ="customer_phone" )
    private String customerPhone;   //客户手机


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
     * Declared after the accessors but annotated like the other fields, so it is read and written
     * under batch_id.
     */
    @JSONField(name ="batch_id" )
    private String batchId;    //批次id

    /**
     * Prints ids, room number, floor, unit, room type, building and isChecked only; meter,
     * signature, satisfaction, delivery, review, key and customer fields are left out.
     */
    @Override
    public String toString() {
        return "BatchRoom [id=" + id + ", batchId=" + batchId+", batchBuildingId=" + batchBuildingId
                + ", roomId=" + roomId + ", roomNo=" + roomNo + ", floor=" + floor
                + ", unit=" + unit + ", roomTypeId=" + roomTypeId
                + ", buildingId=" + buildingId + ", buildingName=" + buildingName+ ", isChecked=" + isChecked + "]";
    }

}
