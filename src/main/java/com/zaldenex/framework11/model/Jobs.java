package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Jobs extends JsonModel {
	/**
	 * Returns null unless model is a JsonModel. The result shares that model's table.
	 */
	public static Jobs cast(IModel model) {
		return (model instanceof JsonModel) ? new Jobs((JsonModel) model) : null;
	}
	
	public Jobs(JsonModel model) {
		super(model);
	}
	
	/**
	 * Never returns null: a missing "jobs" key gives an empty array. Each element must be a table,
	 * or the cast fails.
	 */
	public Item[] getChildren() {
		Item[] res = new Item[0];
		
		Hashtable data = getData();
		if(data != null) {
			Object[] array = getArray("jobs");
			if(array != null) {
				res = new Item[array.length];
				for (int i = 0; i < array.length; i++) {
					Hashtable ht = (Hashtable) array[i];
					res[i] = new Item(ht);
				}
			}
		}
		
		return res;
	}
	
	public static class Item extends JsonModel {
		public Item(Hashtable data) {
			super(data);
		}
		
		/** 
		 * @return Organization.
		 */
		public String getName() {
			return getString("name");
		}
		
		/** 
		 * @return Salary range as a string. 
		 */
		public String getSalary() {
			// Free text as sent. It is not parsed into numbers.
			return getString("salary");
		}
		
		/** 
		 * @return User's job title.
		 */
		public String getTitle() {
			return getString("title");
		}
		
		/** 
		 * @return Web page.
		 */
		public String getWebPage() {
			return getString("webPage");
		}
		
		/** 
		 * @return Address, or null if not set.
		 */
		public Addresses.Item getAddress() {
			// A value under "address" that is not a table also yields null.
			Addresses.Item res = null;
			Hashtable data = getHashtable("address");
			if(data != null) {
				res = new Addresses.Item(data);
			}
			return res;
		}
		
		/** 
		 * @return What they do.
		 */
		public String getDescription() {
			return getString("description");
		}
		
		/** 
		 * @return Field.  Sales, accounting, etc.
		 */
		public String getField() {
			return getString("field");
		}
	}
}
