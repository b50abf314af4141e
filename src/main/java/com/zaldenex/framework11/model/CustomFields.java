/*
 * Reads and builds the "customfields" array of a JSON-backed model, each entry a name and value
 * pair, with addItem appending to the same key getChildren reads.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class CustomFields extends JsonModel {
	
	public static CustomFields cast(IModel m) {
		return m instanceof JsonModel ? new CustomFields((JsonModel) m) : null;
	}
	
	public CustomFields(JsonModel data) {
		super(data);
	}
	
	public CustomFields() {
		super(new Hashtable());
	}
	
	public void addItem(Item item) {
		if (item != null) {
			// Null items are skipped, so the array only ever gains real entries here.
			addToArray("customfields", item.getData());
		}
	}
	
	public Item[] getChildren() {
		// Empty, not null, when data or "customfields" is missing; elements must be Hashtables.
		Item[] result = new Item[0];
		Hashtable data = getData();
		if (data != null) {
			Object[] items = getArray("customfields");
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
		
		public String getValue() {
			return getString("Value");
		}
		
		public String getType() {
			// Reads the "Name" key, so the type reported is the field's name.
			return getString("Name");
		}
	}
}
