package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Geographic position of an address. Coordinates are kept as the stored strings.
 */
public class Geo extends JsonModel {

	public Geo(Hashtable data) {
		super(data);
	}

	public String getLatitude() {
		return getString("latitude");
	}

	public String getLongitude() {
		return getString("longitude");
	}
}
