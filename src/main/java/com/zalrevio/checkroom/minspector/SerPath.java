/*
 * Serializable holder for one drawn path as a list of SerPoint; the setter stores the given list
 * itself, not a copy.
 */
package com.zalrevio.checkroom.minspector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SerPath implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<SerPoint> mPoints = new ArrayList<SerPoint>();

	public List<SerPoint> getmPoints() {
		return mPoints;
	}

	public void setmPoints(List<SerPoint> mPoints) {
		this.mPoints = mPoints;
	}

}
