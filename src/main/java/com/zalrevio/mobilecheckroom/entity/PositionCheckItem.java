/*
 * Maps a check item attached to a position, both as a row of position_checkitem and as JSON. Items
 * form a tree through parentItemId, and level and sort are stored as ints. JSON names are set on
 * the accessors; level and sort have none and use their bean names, which equal their column
 * names. isForRough and isForDecorated are int flags passed through unchanged, and nothing here
 * restricts them to 0 or 1.
 */
package com.zalrevio.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="position_checkitem")
public class PositionCheckItem {
	
	/**
	 * The row key is id and is separate from itemId. Nothing here makes itemId unique, so the same
	 * item can appear under several positions.
	 */
	@Id(column="id")
	@NoAutoIncrement
	private String id;
	@Column(column="position_id")
	private String positionId;
	@Column(column="item_id")
	private String itemId;
	@Column(column="item_name")
	private String itemName;
	/**
	 * Points to the parent item by item id and stays null when the JSON gives none.
	 */
	@Column(column="parent_item_id")
	private String parentItemId;
	/**
	 * A missing JSON value leaves both level and sort at 0.
	 */
	@Column(column="level")
	private int level;
	@Column(column="sort")
	private int sort;
	
	@Column(column="is_for_rough")
	private int isForRough;
	
	@Column(column="is_for_decorated")
	private int isForDecorated;

	@JSONField(name="is_for_rough")
	public int getIsForRough() {
		return isForRough;
	}

	@JSONField(name="is_for_rough")
	public void setIsForRough(int isForRough) {
		this.isForRough = isForRough;
	}

	@JSONField(name="is_for_decorated")
	public int getIsForDecorated() {
		return isForDecorated;
	}

	@JSONField(name="is_for_decorated")
	public void setIsForDecorated(int isForDecorated) {
		this.isForDecorated = isForDecorated;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@JSONField(name="position_id")
	public String getPositionId() {
		return positionId;
	}

	@JSONField(name="position_id")
	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	@JSONField(name="item_id")
	public String getItemId() {
		return itemId;
	}

	@JSONField(name="item_id")
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	@JSONField(name="item_name")
	public String getItemName() {
		return itemName;
	}

	@JSONField(name="item_name")
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	@JSONField(name="parent_item_id")
	public String getParentItemId() {
		return parentItemId;
	}

	@JSONField(name="parent_item_id")
	public void setParentItemId(String parentItemId) {
		this.parentItemId = parentItemId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	@Override
	public String toString() {
		// Lists all nine fields, including both flags.
		return "PositionCheckItem [id=" + id + ", positionId=" + positionId
				+ ", itemId=" + itemId + ", itemName=" + itemName
				+ ", parentItemId=" + parentItemId + ", level=" + level
				+ ", sort=" + sort + ", isForRough=" + isForRough
				+ ", isForDecorated=" + isForDecorated + "]";
	}
	
	

}
