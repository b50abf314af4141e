package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

/**
 * DubModel whose children are collection entries of type "IdentifierData".
 */
public class IdentifierData extends DubModel {

	/**
	 * Constructor
	 */
	public IdentifierData() {
		super(new Hashtable());
	}
	
	/**
	 * Constructor
	 */
	public IdentifierData(JsonModel model) {
		super(model);
	}
	
	/**
	 * Cast from an abstract interface
	 * @param model
	 * @return
	 */
	public static IdentifierData cast(IModel model) {
		// Gives null for anything that is not a JsonModel, including null.
		IdentifierData id = null;
		if (model instanceof JsonModel) {
			id = new IdentifierData((JsonModel)model);
		}
		return id;
	}
	
	/**
	 * Get DTOType
	 * @return a string that describes the json
	 */
	public String getDTOType() {
		return DTO_TYPE;
	}
	
	/**
	 * Get children items
	 * @return
	 */
	public Item[] getChildren() {
		// Filters on this class's own type name, so entries of other types are skipped; the result
		// is empty, never null.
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
		
	private static String DTO_TYPE = "IdentifierData";
	
	/**
	 * Instance of child
	 */
	public static class Item extends JsonModel {
		
		/**
		 * Constructor
		 */
		public Item(JsonModel model) {
			super(model);
		}
	}
}
