/*
 * Presents DTOCollection entries typed NameValueData as Items, each a pair read from its Name and
 * Value keys. cast returns null for anything that is not a JsonModel.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class NameValueData extends DubModel {

	/**
	 * Constructor
	 */
	public NameValueData() {
		super(new Hashtable());
	}
	
	/**
	 * Constructor
	 */
	public NameValueData(JsonModel model) {
		super(model);
	}
	
	/**
	 * Cast from an abstract interface
	 * @param model
	 * @return
	 */
	public static NameValueData cast(IModel model) {
		NameValueData nvd = null;
		if (model instanceof JsonModel) {
			nvd = new NameValueData((JsonModel)model);
		}
		return nvd;
	}
	
	/**
	 * Get DTOType
	 * @return a string that describes the json
	 */
	public String getDTOType() {
		return DTO_TYPE;
	}
		
	/**
	 * Wraps each matching child in collection order. An empty array, not null, means no
	 * NameValueData entries were present.
	 */
	public Item[] getChildren() {
		Item[] children = new Item[0];
		JsonModel[] childs = getChildren(DTO_TYPE);
		if (childs != null) {
			children = new Item[childs.length];
			for (int i = 0; i < childs.length; i++) {
				children[i] = new Item(childs[i]);
			}
			childs = null;
		}
		return children;
	}
	
	private static String DTO_TYPE = "NameValueData";
	
	public static class Item extends JsonModel {
	
		/**
		 * Constructor
		 */
		public Item(JsonModel model) {
			super(model);
		}
		
		/**
		 * Both getters read string values by exact key, Name and Value, from the child's parsed
		 * DTOJson.
		 */
		public String getName() {
			return getString("Name");
		}
		
		public String getValue() {
			return getString("Value");
		}
	}

}
