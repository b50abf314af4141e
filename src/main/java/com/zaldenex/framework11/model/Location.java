/*
 * Wraps one room location record, returning its building, location and room ids and names as
 * strings, or null when a key is absent.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Room information.
 */
public class Location extends JsonModel {
	public Location(Hashtable data) {
		super(data);
	}
	
	public String getBuildingId() {
		return getString("BuildingId");
	}
	
	public String getBuildingName() {
		return getString("BuildingName");
	}
	
	public String getLocationId() {
		return getString("LocationId");
	}
	
	public String getLocationName() {
		return getString("LocationName");
	}
	
	public String getRoomId() {
		return getString("RoomId");
	}
}
