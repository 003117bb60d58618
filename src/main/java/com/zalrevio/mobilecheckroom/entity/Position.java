/*
 * Serializable xUtils table entity keyed by a string id that is not generated. Its fixed
 * serialVersionUID keeps serialized copies readable across compatible field changes.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * Maps the position table: a part of a room (kitchen, bathroom...).
 */
@Table(name="position")
public class Position implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * 部位id
     */
    @Id(column = "id")
    @NoAutoIncrement
    private String id;

    /**
     * 部位名称
     */
    @Column(column = "name")
    private String name;

    /**
     * 排序 (the floor-plan screens list positions in this order)
     */
    @Column(column = "sort")
    private int sort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
