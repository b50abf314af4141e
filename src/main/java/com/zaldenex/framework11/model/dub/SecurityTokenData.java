/*
 * Wraps a security-token DTO whose children, taken from getChildren(DTO_TYPE), are exposed as
 * untyped items.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class SecurityTokenData extends DubModel {
	static private String DTO_TYPE = "SecurityTokenData";
	static public SecurityTokenData cast(IModel dto) { return (dto instanceof JsonModel)? new SecurityTokenData((JsonModel) dto) : null; }
	public SecurityTokenData(JsonModel data) {
		super(data);
	}	
	public SecurityTokenData() {
		super(new Hashtable());
	}
	public String getDTOType() { return DTO_TYPE; }

	/**
	 * Adds no accessors, so fields are read through the inherited JsonModel methods.
	 */
	static public class Item extends JsonModel {
		public Item(JsonModel data) {
			super(data);
		}
	}
	public Item[] getChildren() {
		// Returned unchanged when no children exist, so the result is never null.
		Item[] ret = new Item[0];
		JsonModel[] children = getChildren(DTO_TYPE);
		if (children != null) {
			ret = new Item[children.length];
			for (int i = 0; i < children.length; i++) {
				ret[i] = new Item(children[i]);
			}
			children = null;
		} 
		return ret;
	}
}
