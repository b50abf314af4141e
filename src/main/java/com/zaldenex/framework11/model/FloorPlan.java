/*
 * Wraps one floor plan record, reading its room, image and coordinate entries from the table as
 * strings.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class FloorPlan extends JsonModel {
	public FloorPlan(Hashtable data) {
		super(data);
	}
	
	public String getRoom() {
		return getString("Room");
	}
	
	public String getImage() {
		return getString("image");
	}
	
	public String[] getCoords() {
		return getStringArray("coords");
	}
}
