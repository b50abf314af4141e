/*
 * Wraps a JSON-backed notification DTO and exposes its children as items, each with an action
 * link, a title and a body. The children are the ones getChildren(DTO_TYPE) finds under the same
 * type name that getDTOType reports. cast and the first constructor share the given model's data,
 * and getChildren builds a new item array on each call.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class NotificationData extends DubModel {
	static public String DTO_TYPE = "NotificationData";
	/**
	 * Returns null instead of throwing when the model is not a JsonModel.
	 */
	static public NotificationData cast(IModel dto) { return (dto instanceof JsonModel)? new NotificationData((JsonModel) dto) : null; }
	public NotificationData(JsonModel data) {
		super(data);
	}	
	public NotificationData() {
		super(new Hashtable());
	}
	public String getDTOType() { return DTO_TYPE; }

	static public class Item extends JsonModel {
		public Item(JsonModel data) {super(data);}
		public int getActionLink() { return getInt("ActionLink"); }
		public String getBody() { return getString("Body"); }
		public String getTitle() { return getString("Title"); }
	}
	public Item[] getChildren() {
		// Returned as is when getChildren(DTO_TYPE) yields null, so callers get an empty array and
		// never null.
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
