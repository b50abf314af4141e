/*
 * Models a notification recipient and exposes its nested "ActionInfo" entry, read through
 * getHashtable, as an ActionInfo model.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class NotificationRecipient extends JsonModel {
	public NotificationRecipient(Hashtable data) {
		super(data);
	}
	public ActionInfo getActionInfo() { return new ActionInfo(getHashtable("ActionInfo")); }
}
