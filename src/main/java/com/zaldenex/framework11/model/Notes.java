/*
 * Views a parsed JSON model as a list of notes, wrapping each table in its "notes" array as an
 * Item whose note text is read as a string.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Notes extends JsonModel {
	public static Notes cast(IModel model) {
		return (model instanceof JsonModel) ? new Notes((JsonModel) model) : null;
	}
	
	public Notes(JsonModel model) {
		super(model);
	}
	
	public Item[] getChildren() {
		Item[] res = new Item[0];
		
		Hashtable data = getData();
		if(data != null) {
			// A missing "notes" key yields a zero-length array; each element is cast to Hashtable.
			Object[] array = getArray("notes");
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
		public Item() {
			super(new Hashtable());
		}
		
		public Item(Hashtable data) {
			super(data);
		}
		
		/**
		 * @return The note text, or null if not set.
		 */
		public String getNote() {
			return getString("note");
		}
	}
}
