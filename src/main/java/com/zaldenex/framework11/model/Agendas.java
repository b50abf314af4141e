/*
 * Reads the "AgendaList" array of a JSON-backed model into agenda Items whose getters return
 * title, start and end times, location, speaker and similar fields by key.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Agendas extends JsonModel {
	
	public static Agendas cast(IModel m) {
		return m instanceof JsonModel ? new Agendas((JsonModel) m) : null;
	}
	
	public Agendas(JsonModel data) {
		super(data);
	}
	
	public Item[] getChildren() {
		// Empty array, not null, when there is no data or no "AgendaList" array.
		Item[] result = new Item[0];
		Hashtable data = getData();
		if (data != null) {
			Object[] items = getArray("AgendaList");
			if (items != null) {
				result = new Item[items.length];
				for (int i = 0; i < items.length; i++) {
					// Elements must be Hashtables, or the cast throws ClassCastException.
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
		
		public String getDescription() {
			String value = getString("description");
			return value;
		}
		
		public long getEndDate() {
			// The meaning of this long, including its value when "endDate" is missing, is whatever
			// getDate returns.
			long value = getDate("endDate");
			return value;
		}
		
		public String getId() {
			String value = getString("id");
			return value;
		}

		public String getLocation() {
			String value = getString("location");
			return value;
		}

		public String getSpeakerName() {
			String value = getString("speakerName");
			return value;
		}
		
		public long getStartDate() {
			long value = getDate("startDate");
			return value;
		}
		
		public String getTitle() {
			String value = getString("title");
			return value;
		}
		
		public String getType() {
			String value = getString("type");
			return value;
		}
	}
	
}
