package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;

import java.util.Hashtable;

public class GPSInviteData extends DubModel {

	/**
	 * Constructor
	 */
	public GPSInviteData() {
		super(new Hashtable());
	}
	
	/**
	 * Adds C.SERVICE_TAG to "Tags", when set, just before serializing.
	 */
	public String toJson() {
		if (C.SERVICE_TAG != null) {
			addToArray("Tags", C.SERVICE_TAG);
		}
		return super.toJson();
	}
	
	/**
	 * Get DTOType
	 * @return a string that describes the json
	 */
	public String getDTOType() {
		return DTO_TYPE;
	}
		
	private static String DTO_TYPE = "GPSInviteData";

}
