/*
 * Maps one row of the room_type_position table, which links a room type id to a position id, for
 * the xUtils database layer, and maps the same fields to snake_case JSON keys for fastjson. The
 * string id is never generated by the database, so the caller must set it before saving.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="room_type_position")
public class RoomTypePostition
{
    /**
     * Id
     * 标识id
     */
    @Id(column = "id")
    @NoAutoIncrement
    private String id;



    /**
     * 户型id
     */
    @Column(column = "room_type_id")
    private String roomTypeId;

    /**
     * 部位id
     */
    @Column(column = "position_id")
    private String positionId;

    /**
     * The id accessors carry no JSONField, so JSON uses the plain key "id" for this field.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    /**
     * The same key is declared on the getter and the setter because fastjson uses the getter when
     * writing JSON and the setter when reading it; dropping either one breaks the round trip.
     */
    @JSONField(name = "room_type_id")
    public String getRoomTypeId() {
        return roomTypeId;
    }
    @JSONField(name = "room_type_id")
    public void setRoomTypeId(String roomTypeId) {
        this.roomTypeId = roomTypeId;
    }
    @JSONField(name = "position_id")
    public String getPositionId() {
        return positionId;
    }
    @JSONField(name = "position_id")
    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }
}
