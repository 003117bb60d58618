/*
 * Holds one mark placed on a layout image: the problem and check item it refers to, their
 * descriptive text, float x and y coordinates, a status string and an optional click listener.
 * Every field is read and written through plain accessors with no checks, and nothing in the class
 * calls the listener itself.
 */
package com.zalrevio.checkroom.mobilecheckroom.model;

public class MarkObject {

	/** 问题ID */
	private String problemId;

	/** 问题位置信息 */
	private String positionId = "";

	/** 检查项ID */
	private String checkItemId;

	/** 问题状态 */
	private String status = "";

	/** 标注位置(精确到户型图片，例如：1、主卧内墙北->1片) */
	private String position;

	/** 检查项内容(精确，例如：墙面空鼓、开裂-裂缝（有空鼓）) */
	private String checkItem;

	/** 暂时用于记录问题定位的检查项ID */
	private String topCheckItemId = "";

	/**
	 * Stored as an int with no range check; it reads 0 until set.
	 */
	private int isLocal;

	private String tempId;

	/** 标注x坐标 */
	private float x;
	/** 标注y坐标 */
	private float y;

	public String getProblemId() {
		return problemId;
	}

	public void setProblemId(String problemId) {
		this.problemId = problemId;
	}

	public String getTopCheckItemId() {
		return topCheckItemId;
	}

	public void setTopCheckItemId(String topCheckItemId) {
		this.topCheckItemId = topCheckItemId;
	}

	public int getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(int isLocal) {
		this.isLocal = isLocal;
	}

	public String getTempId() {
		return tempId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public String getCheckItemId() {
		return checkItemId;
	}

	public void setCheckItemId(String checkItemId) {
		this.checkItemId = checkItemId;
	}

	/**
	 * positionId, status and topCheckItemId start as empty strings, so their getters return ""
	 * rather than null before any set; the other String fields start as null.
	 */
	public String getPositionId() {
		return positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCheckItem() {
		return checkItem;
	}

	public void setCheckItem(String checkItem) {
		this.checkItem = checkItem;
	}

	public MarkClickListener getMarkListener() {
		return listener;
	}

	public void setMarkListener(MarkClickListener mMarkListener) {
		this.listener = mMarkListener;
	}

	/**
	 * Declared after its accessors and null until set, so callers of getMarkListener must handle a
	 * mark that has no listener.
	 */
	private MarkClickListener listener;

	@Override
	public String toString() {
		// Leaves out topCheckItemId, isLocal, tempId and the listener, so two marks that differ
		// only in those print alike.
		return "MarkObject [problemId=" + problemId + ", positionId=" + positionId + ", checkItemId=" + checkItemId + ", status=" + status + ", position=" + position + ", checkItem="
				+ checkItem + ", x=" + x + ", y=" + y + "]";
	}

	public interface MarkClickListener {
		/**
		 * Receives int coordinates while the mark stores x and y as floats, so a caller passing
		 * the stored values must convert them first.
		 */
		public void onMarkClick(int x, int y);
	}
}
