/*
 * Holds a list of instant messenger entries under the "ims" key, each a type and value pair;
 * addItem appends entries and getChildren wraps them back as Items.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Like phone numbers, applying the type->value principle, we left off on
 * parsing instant messengers "types".
 */
public class InstantMessengers extends JsonModel {
	
	public static InstantMessengers cast(IModel model) {
		return (model instanceof JsonModel) ? new InstantMessengers((JsonModel) model) : null;
	}
	
	public InstantMessengers(JsonModel model) {
		super(model);
	}
	
	public InstantMessengers() {
		super(new Hashtable());
	}
	
	public void addItem(Item item) {
		// A null item is ignored; otherwise its table is appended to "ims", which addToArray
		// creates on first use.
		if(item != null) {
			addToArray("ims", item.getData());
		}
	}
	
	public Item[] getChildren() {
		Item[] res = new Item[0];
		
		Hashtable data = getData();
		if(data != null) {
			// Returns a zero-length array when no "ims" array is present.
			Object[] array = getArray("ims");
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
	
	/**
	 * See {@link CommonItems.TypeValue}.
	 */
	public static class Item extends CommonItems.TypeValue {
		public Item(Hashtable data) {
			super(data);
		}
		public Item() {
			super(new Hashtable());
		}
	}
}
