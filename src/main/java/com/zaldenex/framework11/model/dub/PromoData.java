/*
 * Wraps a promotion DTO whose children each carry an order, title, body, id and URL. getChildren
 * wraps each child found under the DTO type name as an item. It keeps the order in which
 * getChildren(DTO_TYPE) returns them and does not sort by ItemOrder.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class PromoData extends DubModel {
	static private String DTO_TYPE = "PromoData";
	static public PromoData cast(IModel model) { return (model instanceof JsonModel)? new PromoData((JsonModel) model) : null; }
	public PromoData(JsonModel data) {
		super(data);
	}	
	public PromoData() {
		super(new Hashtable());
	}
	public String getDTOType() { return DTO_TYPE; }


	static public class Item extends JsonModel {
		public Item(JsonModel data) {
			super(data);
		}
		public int getItemOrder() { return getInt("ItemOrder"); }
		public String getBody() { return getString("Body"); }
		public String getTitle() { return getString("Title"); }
		public String getId() { return getString("Id"); }
		public String getUrl() { return getString("Url"); }
	}
	public Item[] getChildren() { 
		// Returned unchanged when no children exist, giving an empty array instead of null.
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
