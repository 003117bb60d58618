/*
 * A serializable x/y pair with setters, getters and a readable toString for logs.
 */
package com.zalrevio.mobilecheckroom.model;

import java.io.Serializable;

/**
 * A point on the floor plan, in the plan image's own units.
 */
public class Point implements Serializable {

	private static final long serialVersionUID = 1L;

	private int x;
	private int y;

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

	@Override
	public String toString() {
		// Example: x 3 and y 4 print as Point [x=3, y=4].
		return "Point [x=" + x + ", y=" + y + "]";
	}
}
