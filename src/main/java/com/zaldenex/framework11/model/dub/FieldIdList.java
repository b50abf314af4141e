/*
 * Holds a Hashtable of named field values that MasterCardPayloadData reads by key.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class FieldIdList extends JsonModel {

	/**
	 * Constructor
	 * @param table
	 */
	public FieldIdList(Hashtable table) {
		super(table);
	}
}
