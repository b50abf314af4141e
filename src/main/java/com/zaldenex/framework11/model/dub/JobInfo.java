/*
 * Wraps a job record that can be built empty, from another model or from a Hashtable, with cast
 * returning null for input that is not a JsonModel.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class JobInfo extends JsonModel {

	/**
	 * Constructor
	 */
	public JobInfo() {
		super(new Hashtable());
	}
	
	/**
	 * Constructor
	 */
	public JobInfo(JsonModel model) {
		super(model);
	}
	
	/**
	 * Constructor
	 */
	public JobInfo(Hashtable hashtable) {
		super(hashtable);
	}
	
	/**
	 * Cast from an abstract interface
	 * @param model
	 * @return
	 */
	public static JobInfo cast(IModel model) {
		JobInfo ji = null;
		if (model instanceof JsonModel) {
			ji = new JobInfo((JsonModel)model);
		}
		return ji;
	}
	
		
	/**
	 * Returns the nested table stored under the Items key, read through getHashtable.
	 */
	public Hashtable getItems() {
		return getHashtable("Items");
	}
}
