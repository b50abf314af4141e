package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * This object is used for both MessageListMessageSlim and MessageSlim web objects.
 */
public class Messages extends JsonModel {
	/**
	 * Returns null unless model is a JsonModel. The result shares that model's table.
	 */
	public static Messages cast(IModel model) {
		return (model instanceof JsonModel) ? new Messages((JsonModel) model) : null;
	}
	
	public Messages(JsonModel model) {
		super(model);
	}
	
	/**
	 * Never returns null: a missing "messages" key gives an empty array. Each element must be a
	 * table, or the cast fails.
	 */
	public Item[] getChildren() {
		Item[] res = new Item[0];
		
		Hashtable data = getData();
		if(data != null) {
			Object[] array = getArray("messages");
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
		/**
		 * Empty message, for building a post with the setters below.
		 */
		public Item() {
			this(new Hashtable());
		}
		
		public Item(Hashtable data) {
			super(data);
		}
		
		/**
		 * @return Null if web object is MessageListMessageSlim.
		 */
		public String getAuthorPictureUrl() {
			return getString("AuthorPictureUrl");
		}
		
		/**
		 * @return Null if web object is MessageListMessageSlim.
		 */
		public String getBody() {
			return getString("Body");
		}
		
		/**
		 * @return Null if web object is MessageSlim.
		 */
		public String getListKey() {
			return getString("ListKey");
		}
		
		/**
		 * @return Null if web object is MessageSlim.
		 */
		public String getListName() {
			return getString("ListName");
		}
		
		/**
		 * @return Null if web object is MessageListMessageSlim.
		 */
		public String getMessageKey() {
			return getString("MessageKey");
		}
		
		/**
		 * @return 0 if web object is MessageSlim.
		 */
		public long getPostedOn() {
			// Parsed with the timezone offset applied. Returns 0 when the key is absent or holds
			// no "/Date(" value.
			return getDate("PostedOn");
		}
		
		/**
		 * @return Null if web object is MessageListMessageSlim.
		 */
		public String getSubject() {
			return getString("Subject");
		}
		
		/**
		 * @return Only available on MessageSlim web object.
		 */
		public String getAuthorKey() {
			return getString("AuthorKey");
		}
		
		public String getAuthorName() {
			return getString("AuthorName");
		}
		
		/**
		 * Only available on MessageListMessageSlim web object
		 */
		public String getId() {
			return getString("id");
		}
		
		/**
		 * A null value removes "Subject" rather than storing null. The same holds for the other
		 * setters.
		 */
		public void setSubject(String value) {
			set("Subject", value);
		}
		
		public void setBody(String value) {
			set("Body", value);
		}
		
		public void setMessageKey(String value) {
			set("MessageKey", value);
		}
		
		public void setListKey(String value) {
			set("ListKey", value);
		}
	}
}
