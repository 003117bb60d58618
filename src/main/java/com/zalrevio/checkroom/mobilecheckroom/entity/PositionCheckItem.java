/*
 * Describes one check item attached to a position, placed in a tree of items. parentItemId points
 * to the item above and level records the depth, while sort is an int ordering value. Two int
 * flags are carried as is_for_rough and is_for_decorated. JSON keys are declared on the accessor
 * pairs, so id, level and sort keep their Java names.
 */
package com.zalrevio.checkroom.mobilecheckroom.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class PositionCheckItem {
	private String id;
	
	//部位id
	private String positionId;
	
	//检查项id
	private String itemId;
	
	//检查项名称
	private String itemName;
	
	//上级检查项id
	private String parentItemId;
	
	//检查项层级
	private int level;
	
	//排序
	private int sort;
	/**
	 * Nothing here limits these flags to 0 or 1; being ints, they read 0 when the JSON key is
	 * absent.
	 */
	private int isForRough;
	private int isForDecorated;
	@JSONField(name = "is_for_rough")
	public int getIsForRough() {
		return isForRough;
	}
	@JSONField(name = "is_for_rough")
	public void setIsForRough(int isForRough) {
		this.isForRough = isForRough;
	}
	@JSONField(name = "is_for_decorated")
	public int getIsForDecorated() {
		return isForDecorated;
	}
	@JSONField(name = "is_for_decorated")
	public void setIsForDecorated(int isForDecorated) {
		this.isForDecorated = isForDecorated;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@JSONField(name = "position_id")
	public String getPositionId() {
		return positionId;
	}
	@JSONField(name = "position_id")
	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}
	@JSONField(name = "item_id")
	public String getItemId() {
		return itemId;
	}
	@JSONField(name = "item_id")
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	@JSONField(name = "item_name")
	public String getItemName() {
		return itemName;
	}
	@JSONField(name = "item_name")
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	/**
	 * A top-level item would have no parent; the class accepts null here without complaint.
	 */
	@JSONField(name = "parent_item_id")
	public String getParentItemId() {
		return parentItemId;
	}
	@JSONField(name = "parent_item_id")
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
	/**
	 * Covers all nine fields.
	 */
	@Override
	public String toString() {
		return "PositionCheckItem [id=" + id + ", positionId=" + positionId
				+ ", itemId=" + itemId + ", itemName=" + itemName
				+ ", parentItemId=" + parentItemId + ", level=" + level
				+ ", sort=" + sort + ", isForRough=" + isForRough
				+ ", isForDecorated=" + isForDecorated + "]";
	}
	
}
