/*
 * Reads the "committeeList" array of a JSON-backed model into Items with the committee's two ids,
 * name, position and voting status.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Committees extends JsonModel {
	
	public static Committees cast(IModel m) {
		return m instanceof JsonModel ? new Committees((JsonModel) m) : null;
	}
	
	public Committees(JsonModel data) {
		super(data);
	}
	
	public Item[] getChildren() {
		// Empty, not null, when data or the "committeeList" array is missing.
		Item[] result = new Item[0];
		Hashtable data = getData();
		if (data != null) {
			Object[] items = getArray("committeeList");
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
		
		/**
		 * Reads "committeeMcid", not "masterCustomerId", so this Item does not use the keys of
		 * CommonItems.CustomerIds.
		 */
		public String getMasterCustomerId() {
			return getString("committeeMcid");
		}
		
		public String getSubCustomerId() {
			return getString("committeeScid");
		}
		
		public String getName() {
			return getString("committeeName");
		}
		
		public String getPosition() {
			return getString("position");
		}
		
		public String getVotingStatus() {
			return getString("votingStatus");
		}

	}

}
