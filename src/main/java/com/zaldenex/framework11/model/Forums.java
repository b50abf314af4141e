/*
 * Views a parsed JSON model as a set of forum lists, turning each table in its "lists" array into
 * an Item that exposes the list key and name.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Forums extends JsonModel {
	public static Forums cast(IModel model) {
		// Returns null for any model that is not a JsonModel; otherwise the new object shares the
		// model's table rather than copying it.
		return (model instanceof JsonModel) ? new Forums((JsonModel) model) : null;
	}
	
	public Forums(JsonModel model) {
		super(model);
	}
	
	public Item[] getChildren() {
		Item[] res = new Item[0];
		
		Hashtable data = getData();
		if(data != null) {
			// A missing "lists" array leaves the zero-length result; each element must be a
			// Hashtable for the cast below.
			Object[] array = getArray("lists");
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
		
		public String getListKey() {
			return getString("ListKey");
		}
		
		public String getListName() {
			return getString("ListName");
		}
	}
}
