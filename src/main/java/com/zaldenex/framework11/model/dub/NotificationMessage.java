/*
 * Gives a JSON model built from a raw Hashtable its own type for notification message data.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class NotificationMessage extends JsonModel {
	public NotificationMessage(Hashtable data) {
		super(data);
	}	
}
