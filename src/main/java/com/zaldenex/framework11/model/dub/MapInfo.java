/*
 * Exposes location fields of a JSON record through string getters and one date getter, and cast
 * returns null unless it is given a JsonModel.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class MapInfo extends JsonModel {

	/**
	 * Constructor
	 */
	public MapInfo() {
		super(new Hashtable());
	}
	
	/**
	 * Constructor
	 */
	public MapInfo(JsonModel model) {
		super(model);
	}
	
	/**
	 * Constructor
	 */
	public MapInfo(Hashtable hashtable) {
		super(hashtable);
	}
	
	/**
	 * Cast from an abstract interface
	 * @param model
	 * @return
	 */
	public static MapInfo cast(IModel model) {
		MapInfo mi = null;
		if (model instanceof JsonModel) {
			mi = new MapInfo((JsonModel)model);
		}
		return mi;
	}
	
	public String getSourceData() {
		return getString("sourceData");
	}

	/**
	 * Latitude and longitude come back as strings, not numbers. Keys are matched exactly, so the
	 * lower-case names here differ from UpdatedDate.
	 */
	public String getLatitude() {
		return getString("latitude");
	}

	public String getLongitude() {
		return getString("longitude");
	}

	public long getUpdatedDate() {
		return getDate("UpdatedDate");
	}

}
