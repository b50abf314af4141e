/*
 * Reads the "Assignments" array of a JSON-backed model into Items giving description, due date,
 * name and URL, each read by a capitalized key.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Assignments extends JsonModel {
	
	public static Assignments cast(IModel m) {
		return m instanceof JsonModel ? new Assignments((JsonModel) m) : null;
	}
	
	public Assignments(JsonModel data) {
		super(data);
	}
	
	public Item[] getChildren() {
		// Stays an empty array when there is no data or no "Assignments" array.
		Item[] result = new Item[0];
		Hashtable data = getData();
		if (data != null) {
			Object[] items = getArray("Assignments");
			if (items != null) {
				result = new Item[items.length];
				for (int i = 0; i < items.length; i++) {
					result[i] = new Item((Hashtable) items[i]);
				}
			}
		}
		return result;
	}
	
	/**
	 * Has only a Hashtable constructor, so items come from getChildren or from an existing table.
	 */
	public static class Item extends JsonModel {
		public Item(Hashtable data) {
			super(data);
		}
		
		public String getDescription() {
			String value = getString("Description");
			return value;
		}
		
		public long getDueDate() {
			long value = getDate("DueDate");
			return value;
		}
		
		public String getName() {
			String value = getString("Name");
			return value;
		}
		
		public String getUrl() {
			String value = getString("Url");
			return value;
		}
		
	}
	
}
