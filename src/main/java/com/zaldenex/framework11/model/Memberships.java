/*
 * Views a parsed JSON model as membership entries, wrapping each table in its "membershipList"
 * array as an Item that returns its "membership" string.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Memberships extends JsonModel {
	public static Memberships cast(IModel model) {
		// The result shares the model's table rather than copying it.
		return (model instanceof JsonModel) ? new Memberships((JsonModel) model) : null;
	}
	
	public Memberships(JsonModel model) {
		super(model);
	}
	
	public Item[] getChildren() {
		Item[] res = new Item[0];
		
		Hashtable data = getData();
		if(data != null) {
			// Without a "membershipList" array the method returns a zero-length array, never null.
			Object[] array = getArray("membershipList");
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
		
		public String getMembership() {
			return getString("membership");
		}
	}
}
