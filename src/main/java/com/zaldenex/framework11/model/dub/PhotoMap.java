/*
 * Exposes the model's "PhotoMap" array as plain items, one per array element, each wrapping that
 * element's Hashtable.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class PhotoMap extends JsonModel {
	static public PhotoMap cast(IModel model) { return (model instanceof JsonModel)? new PhotoMap((JsonModel) model) : null; }
	public PhotoMap(JsonModel data) {
		super(data);
	}	
	static public class Item extends JsonModel {
		public Item(Hashtable data) {
			super(data);
		}
	}
	public Item[] getChildren() {
		// Stays empty when the model has no data or no "PhotoMap" array, so callers never get
		// null.
		Item[] ret = new Item[0];
		Hashtable ht = getData();
		if (ht != null) {
			Object[] array = getArray("PhotoMap");
			if (array != null) {
				ret = new Item[array.length];
				for (int i = 0; i < array.length; i++) {
					ret[i] = new Item((Hashtable) array[i]);
				}
			}
		}
		return ret;
	}
}
