/*
 * Groups small reusable JSON views, where CustomerIds reads "masterCustomerId" and "subCustomerId"
 * and TypeValue reads a "type" and "value" pair.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class CommonItems {
	
	/**
	 * Extended by ContactTracking.Item and Contacts.Item, which inherit these two id getters.
	 */
	public static class CustomerIds extends JsonModel {
		
		public CustomerIds(JsonModel data) {
			super(data);
		}
		
		public CustomerIds(Hashtable data) {
			super(data);
		}
		
		public String getMasterCustomerId() {
			return getString("masterCustomerId");
		}
		
		public String getSubCustomerId() {
			return getString("subCustomerId");
		}
	}
	
	public static class TypeValue extends JsonModel {
		
		public TypeValue(Hashtable data) {
			super(data);
		}
		
		public String getValue() {
			String result = getString("value");
			return result;
		}
		
		public String getType() {
			String result = getString("type");
			return result;
		}
	}

}
