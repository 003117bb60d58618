/*
 * Serializable holder for an ordered list of SerPoint path points; the constructor starts it empty
 * and setmPoints replaces the whole list reference.
 */
package com.zalrevio.minspector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SerPath implements Serializable{ 
	private static final long serialVersionUID = 1L;
	// 路径点集合 
    public List<SerPoint> mPoints;  

    public SerPath() {  
        this.mPoints = new ArrayList<SerPoint>();  
    }

	public List<SerPoint> getmPoints() {
		return mPoints;
	}

	public void setmPoints(List<SerPoint> mPoints) {
		this.mPoints = mPoints;
	}  
}
