/*
 * Reads the model's "WrapperGroups" array into items, each holding a field id list and a list of
 * card id markers. isForCardId checks whether an item applies to a given marker. getChildren
 * returns an empty array when the data or the array is missing.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class WrapperGroups extends JsonModel {
	static public WrapperGroups cast(IModel model) { return (model instanceof JsonModel)? new WrapperGroups((JsonModel) model) : null; }
	public WrapperGroups(JsonModel data) {
		super(data);
	}	
	static public class Item extends JsonModel {
		public Item(Hashtable data) {
			super(data);
		}
		public FieldIdList getFieldIdList() {
			// Throws ClassCastException if "FieldIdList" holds anything other than a Hashtable.
			return new FieldIdList((Hashtable) get("FieldIdList"));
		}
		public String[] getCardIdMarkerList() { 
			return getStringArray("CardIdMarkerList");
		}
		/**
		 * Matches with equals, so the comparison is exact and case-sensitive. A missing list
		 * yields false, and a null cardIdMarker throws NullPointerException once the list has any
		 * entries.
		 */
		public boolean isForCardId(String cardIdMarker) {
			boolean ret = false;
			String[] cardIdMarkerList = getCardIdMarkerList();
			if (cardIdMarkerList != null) {
				for (int i = 0; i < cardIdMarkerList.length; i++) {
					if (cardIdMarker.equals(cardIdMarkerList[i])) {
						return true;
					}
				}
			}
			return ret;
		}
 	}
	public Item[] getChildren() { 
		Item[] ret = new Item[0];
		Hashtable ht = getData();
		if (ht != null) {
			Object[] array = getArray("WrapperGroups");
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
