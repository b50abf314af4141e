/*
 * Models job status results. getChildren takes the DTOCollection entries typed JobStatusData and
 * wraps each as an Item, and each Item exposes its nested JobInfo table as a JobInfo model. cast
 * returns null for any input that is not a JsonModel.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class JobStatusData extends DubModel {

	/**
	 * Constructor
	 */
	public JobStatusData() {
		super(new Hashtable());
	}
	
	/**
	 * Constructor
	 */
	public JobStatusData(JsonModel model) {
		super(model);
	}
	
	/**
	 * Cast from an abstract interface
	 * @param model
	 * @return
	 */
	public static JobStatusData cast(IModel model) {
		JobStatusData jsd = null;
		if (model instanceof JsonModel) {
			jsd = new JobStatusData((JsonModel)model);
		}
		return jsd;
	}
	
	/**
	 * Get DTOType
	 * @return a string that describes the json
	 */
	public String getDTOType() {
		return DTO_TYPE;
	}
	
	/**
	 * Get children
	 * @return
	 */
	public Item[] getChildren() {
		// Stays empty, not null, when no entry matches, and otherwise holds one Item per match in
		// collection order.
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
	
	private static String DTO_TYPE = "JobStatusData";
	
	/**
	 * Item
	 */
	public static class Item extends JsonModel {
		
		/**
		 * Constructor
		 */
		public Item(JsonModel model) {
			super(model);
		}
		
		/**
		 * Builds a fresh JobInfo on each call over the JobInfo table read from this item.
		 */
		public JobInfo getJobInfo() {
			return new JobInfo(getHashtable("JobInfo"));
		}
	}

}
