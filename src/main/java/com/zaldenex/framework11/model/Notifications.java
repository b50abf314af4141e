package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Notifications extends JsonModel {
	/**
	 * Returns null unless model is a JsonModel. The result shares that model's table.
	 */
	public static Notifications cast(IModel model) {
		return (model instanceof JsonModel) ? new Notifications((JsonModel) model) : null;
	}
	
	public Notifications(JsonModel model) {
		super(model);
	}
	
	/**
	 * Never returns null: a missing "NotificationList" key gives an empty array. Each element must
	 * be a table, or the cast fails.
	 */
	public Item[] getChildren() {
		Item[] res = new Item[0];
		
		Hashtable data = getData();
		if(data != null) {
			Object[] array = getArray("NotificationList");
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
		 * @return Notification description (if available)
		 */
		public String getDescription() {
			return getString("Description");
		}
		
		/**
		 * @return Notification details (if available)
		 */
		public String getDescriptionDetails() {
			return getString("DescriptionDetails");
		}
		
		/**
		 * @return Link to page where custom html sent with Description Details parameter will be shown.
		 */
		public String getHyperlink() {
			return getString("Hyperlink");
		}
		
		/**
		 * @return Hyperlink label (if available)
		 */
		public String getLinkLabel() {
			return getString("LinkLabel");
		}
		
		/**
		 * @return Start date of notification.
		 */
		public long getStartDate() {
			// Parsed with the timezone offset applied. Returns 0 when "StartDate" is absent or
			// holds no "/Date(" value.
			return getDate("StartDate");
		}
	}
}
