/*
 * Plain serializable holder for one floor-plan block, filled through setters and read through
 * getters, with no checks on the values.
 */
package com.zalrevio.mobilecheckroom.model;

import java.io.Serializable;

/**
 * One block of a room type's floor plan: a rectangle in the plan image's units and the position it
 * belongs to.
 */
public class PartitionListEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * x, y, width and heigth together describe the rectangle; heigth keeps this spelling in its
	 * getter and setter too, so any name-based mapping must use it.
	 */
	private int x;
	private int y;
	private int width;
	private int heigth;
	private String positionId;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeigth() {
		return heigth;
	}

	public void setHeigth(int heigth) {
		this.heigth = heigth;
	}

	public String getPositionId() {
		return positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}
}
