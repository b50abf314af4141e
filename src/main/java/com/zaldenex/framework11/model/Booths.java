/*
 * Reads the "booths" array of a JSON-backed model into Items that each expose a venue name and
 * venue key.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Booths extends JsonModel {
	
	public static Booths cast(IModel m) {
		return m instanceof JsonModel ? new Booths((JsonModel) m) : null;
	}

	public Booths(JsonModel model) {
		super(model);
	}
	
	/**
	 * Starts with an empty table, so getChildren returns an empty array until data is added.
	 */
	public Booths() {
		super(new Hashtable());
	}
	
	public Item[] getChildren() {
		// Empty, not null, when data or the "booths" array is missing; non-Hashtable elements
		// throw ClassCastException.
		Item[] result = new Item[0];
		Hashtable data = getData();
		if (data != null) {
			Object[] items = getArray("booths");
			if (items != null) {
				result = new Item[items.length];
				for (int i = 0; i < items.length; i++) {
					result[i] = new Item((Hashtable) items[i]);
				}
			}
		}
		return result;
	}
	
	public static class Item extends JsonModel {
		public Item(Hashtable data) {
			super(data);
		}
		
		public Item() {
			super(new Hashtable());
		}
		
		public String getVenueName() {
			String result = getString("venueName");
			return result;
		}
		
		public String getVenueKey() {
			String result = getString("venueKey");
			return result;
		}
		
	}
}
