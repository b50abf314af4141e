/*
 * Reads the model's "PersonPhotos" array and wraps each entry as an item that lists card ids and
 * can view its own data as a PhotoMap.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class PersonPhotos extends JsonModel {
	static public PersonPhotos cast(IModel model) { return (model instanceof JsonModel)? new PersonPhotos((JsonModel) model) : null; }
	public PersonPhotos(JsonModel data) {
		super(data);
	}	
	static public class Item extends JsonModel {
		public Item(Hashtable data) {
			super(data);
		}
		public PhotoMap getPhotoMap() {
			// Passes this item's own data to PhotoMap; because the item is a JsonModel, cast never
			// returns null here.
			return PhotoMap.cast(this);
		}
		public String[] getCardIdList() { 
			return getStringArray("CardIdList");
		}
	}
	public Item[] getChildren() {
		Item[] ret = new Item[0];
		Hashtable ht = getData();
		if (ht != null) {
			Object[] array = getArray("PersonPhotos");
			if (array != null) {
				ret = new Item[array.length];
				for (int i = 0; i < array.length; i++) {
					// Each array element must be a Hashtable, or this cast throws
					// ClassCastException.
					ret[i] = new Item((Hashtable) array[i]);
				}
			}
		}
		return ret;
	}
}
