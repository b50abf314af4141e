/*
 * Reads an error list stored under the ErrorCollection key and exposes each entry as an Item over
 * its Hashtable. cast gives null for anything that is not a JsonModel, null included.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class ErrorCollection extends JsonModel {

	/**
	 * Constructor
	 */
	public ErrorCollection(JsonModel model) {
		super(model);
	}
	
	/**
	 * cast from an abstract class
	 * @param model
	 * @return
	 */
	public static ErrorCollection cast(IModel model) {
		ErrorCollection ec = null;
		if (model instanceof JsonModel) {
			ec = new ErrorCollection((JsonModel)model);
		}
		return ec;
	}
	
	/**
	 * Get children items
	 * @return
	 */
	public Item[] getChildren() {
		// Stays an empty array, never null, when there is no data or no ErrorCollection array, and
		// each array element must be a Hashtable.
		Item[] children = new Item[0];
		Hashtable data = getData();
		if (data == null) {
			return children;
		}
		Object[] arry = getArray("ErrorCollection");
		if (arry != null) {
			children = new Item[arry.length];
			for (int i = 0; i < arry.length; i++) {
				children[i] = new Item((Hashtable)arry[i]);
			}
		}
		return children;
	}
	
	/**
	 * Error item
	 */
	public static class Item extends JsonModel {
		
		/**
		 * Constructor
		 * @param table
		 */
		public Item(Hashtable table) {
			super(table);
		}
	}
}
