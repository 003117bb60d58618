/*
 * An empty serializable type for diagram list entries; it has no fields.
 */
package com.zalrevio.mobilecheckroom.model;

import java.io.Serializable;

/**
 * An entry of RoomEntity's diagram list.
 */
public class DiagramListEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}
