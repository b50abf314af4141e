/*
 * Reads a JSON model's "SectionMeetings" array as typed meeting items, each exposing string fields
 * and an optional nested Location. cast wraps any JsonModel, and getChildren builds one Item per
 * array element.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * This class represents a collection of Section meeting objects.
 * 
 * 
 */
public class SectionMeetings extends JsonModel {
	/**
	 * A null or non-JsonModel argument fails the instanceof test, so the result is null.
	 */
	public static SectionMeetings cast( IModel data ) {
		if (data instanceof JsonModel) {
			return new SectionMeetings((JsonModel) data);
		} else {
			return null;
		}
	}

	public SectionMeetings( JsonModel data ) {
		super(data);
	}

	/**
	 * Get the list of section meetings (contents may be null).
	 * 
	 * @return
	 */
	public Item[] getChildren() {
		// Get the contents
		Item[] result = new Item[0];
		Hashtable contents = getData();
		if (contents != null) {
			// The key is capitalized, and a missing array leaves the result as an empty array
			// rather than null. Each element is cast to Hashtable, so a non-map element throws.
			Object[] list = getArray("SectionMeetings");
			if (list != null) {
				result = new Item[list.length];
				for (int i = 0; i < list.length; i++) {
					result[i] = new Item((Hashtable) list[i]);
				}
			}
		}
		return result;
	}

	/**
	 * Represents a meeting.
	 */
	public static class Item extends JsonModel {
		public Item( Hashtable data ) {
			super(data);
		}

		/**
		 * Default constructor
		 */
		public Item() {
			super(new Hashtable());
		}

		public String getDateEnd() {
			return getString("DateEnd");
		}

		public String getDateStart() {
			return getString("DateStart");
		}

		public String getDays() {
			return getString("Days");
		}

		public String getId() {
			return getString("Id");
		}

		public String getTimeEnd() {
			return getString("TimeEnd");
		}

		public String getTimeStart() {
			return getString("TimeStart");
		}
		
		public Location getLocation() {
			Hashtable item = getHashtable("Location");
			// A missing Location map gives null, so callers must check before use.
			return (item == null) ? null : new Location(item);
		}
	}
}
