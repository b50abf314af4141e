/*
 * Wraps a notification-message DTO whose children each pair a message with a recipient. Each item
 * reads its "Message" and "Recipient" entries as Hashtables and wraps them in their own model
 * types. getChildren turns the children stored under the DTO type name into items and returns an
 * empty array when there are none.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class NotificationMessageData extends DubModel {
	static String DTO_TYPE = "NotificationMessageData";
	static public NotificationMessageData cast(IModel dto) { return (dto instanceof JsonModel)? new NotificationMessageData((JsonModel) dto) : null; }
	public NotificationMessageData(JsonModel data) {
		super(data);
	}	
	public NotificationMessageData() {
		super(new Hashtable());
	}
	public String getDTOType() { return DTO_TYPE; }

	static public class Item extends JsonModel {
		public Item(JsonModel data) {
			super(data);
		}
		/**
		 * Throws ClassCastException if "Message" holds anything other than a Hashtable, and makes
		 * a new wrapper on each call.
		 */
		public NotificationMessage getNotificationMessage() { return new NotificationMessage((Hashtable) get("Message")); }
		public NotificationRecipient getNotificationRecipient() { return new NotificationRecipient((Hashtable) get("Recipient")); }
	}
	public Item[] getChildren() {
		// Stays empty when getChildren(DTO_TYPE) returns null, so the result is never null.
		Item[] ret = new Item[0];
		JsonModel[] children = getChildren(DTO_TYPE);
		if (children != null) {
			ret = new Item[children.length];
			for (int i = 0; i < children.length; i++) {
				ret[i] = new Item(children[i]);
			}
			children = null;
		}
		return ret;
	}
}
