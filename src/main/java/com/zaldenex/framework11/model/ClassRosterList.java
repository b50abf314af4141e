/*
 * Turns the "ClassRosterList" array of a JSON-backed model into Items giving each person's first,
 * last and user names and the IsFaculty flag.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class ClassRosterList extends JsonModel {

	public static ClassRosterList cast(IModel m) {
		return m instanceof JsonModel ? new ClassRosterList((JsonModel) m) : null;
	}
	
	public ClassRosterList(JsonModel data) {
		super(data);
	}
	
	public Item[] getChildren() {
		// Stays empty when there is no data or no "ClassRosterList" array; each element must be a
		// Hashtable.
		Item[] result = new Item[0];
		Hashtable data = getData();
		if (data != null) {
			Object[] items = getArray("ClassRosterList");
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
		
		public String getFirstName() {
			return getString("FirstName");
		}
		
		public String getLastName() {
			return getString("LastName");
		}
		
		public String getUserName() {
			return getString("UserName");
		}
		
		public boolean isFaculty() {
			// The result for a missing or non-boolean value is whatever getBoolean yields.
			return getBoolean("IsFaculty");
		}
		
	}
	
}
