/*
 * A touch point in the view's own coordinates, serializable along with its stroke.
 */
package com.zalrevio.minspector;

import java.io.Serializable;

/** 签名路径上的一个点 */
public class SerPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	public float x;
	public float y;

	public SerPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
