/*
 * Views a parsed JSON model as a list of instructors, wrapping each table in its "Instructors"
 * array as an Item with an id, name and user name.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Instructors extends JsonModel {
	public static Instructors cast(IModel model) {
		// Input that is not a JsonModel yields null.
		return (model instanceof JsonModel) ? new Instructors((JsonModel) model) : null;
	}
	
	public Instructors(JsonModel model) {
		super(model);
	}
	
	public Item[] getChildren() {
		Item[] res = new Item[0];
		
		Hashtable data = getData();
		if(data != null) {
			// Keys are matched exactly, so the capitalised "Instructors" must be used; a missing
			// key gives a zero-length array.
			Object[] array = getArray("Instructors");
			if(array != null) {
				res = new Item[array.length];
				for (int i = 0; i < array.length; i++) {
					Hashtable ht = (Hashtable) array[i];
					res[i] = new Item(ht);
				}
			}
		}
		
		return res;
	}
	
	public static class Item extends JsonModel {
		public Item(Hashtable data) {
			super(data);
		}
		
		public Item() {
			super(new Hashtable());
		}
		
		public String getId() {
			return getString("Id");
		}
		
		public String getName() {
			return getString("Name");
		}
		
		public String getUserName() {
			return getString("UserName");
		}
	}
}
