/*
 * Serializable holder that returns its list itself, so SignView's add, remove and clear change the
 * saved strokes directly.
 */
package com.zalrevio.minspector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 签名的所有笔画，每一笔是一个SerPath */
public class PathData implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<SerPath> mPaths = new ArrayList<SerPath>();

	/** 已画的笔画 */
	public List<SerPath> getPaths() {
		return mPaths;
	}
}
