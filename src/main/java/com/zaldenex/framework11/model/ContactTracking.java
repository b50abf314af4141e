/*
 * Reads contact-activity records from a JSON-backed model in two shapes. getChildren lists the
 * "contactList" array and getChild returns the single "contactDetail" object. Each Item inherits
 * the customer id getters from CommonItems.CustomerIds and adds activity fields read by mostly
 * capitalized keys, with two dates read through getDate.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class ContactTracking extends JsonModel {

	public static ContactTracking cast(IModel m) {
		return m instanceof JsonModel ? new ContactTracking((JsonModel) m) : null;
	}
	
	public ContactTracking(JsonModel data) {
		super(data);
	}
	
	public Item[] getChildren() {
		// Empty, not null, when data or the "contactList" array is missing.
		Item[] result = new Item[0];
		Hashtable data = getData();
		if (data != null) {
			Object[] items = getArray("contactList");
			if (items != null) {
				result = new Item[items.length];
				for (int i = 0; i < items.length; i++) {
					result[i] = new Item((Hashtable) items[i]);
				}
			}
		}
		return result;
	}
	
	public Item getChild() {
		// Without a "contactDetail" object the caller still gets an Item, but one built on a null
		// table rather than null itself.
		Item result = new Item(null);
		Hashtable data = getData();
		if (data != null) {
			Object item = get("contactDetail");
			if (item != null) {
				// The object must be a Hashtable; anything else throws ClassCastException.
				result = new Item((Hashtable) item);
			}
		}
		return result;
	}
	
	public static class Item extends CommonItems.CustomerIds {
		
		public Item(Hashtable data) {
			super(data);
		}
		
		public String getActivityId() {
			return getString("activityId");
		}
		
		public long getActivityDate() {
			return getDate("activityDate");
		}
		
		public String getCallTypeCode() {
			return getString("CallTypeCode");
		}
		
		public String getKeyCode() {
			return getString("KeyCode");
		}
		
		public String getListCode() {
			return getString("ListCode");
		}
		
		public String getMarketCode() {
			return getString("MarketCode");
		}
		
		public String getPrivateFlag() {
			// Returned as the raw string; no conversion to boolean is done here.
			return getString("PrivateFlag");
		}
		
		public String getPersonContacted() {
			return getString("PersonContacted");
		}
		
		public long getResolvedDate() {
			return getDate("ResolvedDate");
		}
		
		public String getResolvedFlag() {
			return getString("ResolvedFlag");
		}
		
		public String getStaffUserId() {
			return getString("StaffUserId");
		}
		
		public String getSubject() {
			return getString("Subject");
		}
		
		public String getTopic() {
			return getString("Topic");
		}
	}

}
