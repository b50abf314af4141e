/*
 * Pairs a name and a value stored under the "Name" and "Value" keys.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Name-Value construct.
 */
public class NameValue extends JsonModel {
	public NameValue(String name, String value) {
		// A null name or value leaves its key unset, so the matching getter returns null.
		this();
		set("Name", name);
		set("Value", value);
	}
	
	public NameValue(Hashtable data) {
		super(data);
	}
	
	public NameValue() {
		super(new Hashtable());
	}
	
	/**
	 * Value, can be null.
	 */
	public String getValue() {
		return getString("Value");
	}
	
	public String getName() {
		return getString("Name");
	}
}
