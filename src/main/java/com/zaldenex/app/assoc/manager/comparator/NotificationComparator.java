/*
 * Sorts a mixed list of notification items and Dub message items newest first by a millisecond
 * timestamp taken from each. Notification items supply their start date, and Dub messages have
 * their "CreatedDate" text parsed. Objects of any other type keep the default of -1 and sort after
 * all timed items.
 */
package com.zaldenex.app.assoc.manager.comparator;

import com.zaldenex.app.assoc.tmar.model.DubNotificationMessageDataItem;
import com.zaldenex.app.assoc.tmar.model.NotificationDataItem;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Notifications;

import java.util.Comparator;

public class NotificationComparator implements Comparator<Object> {

	@Override
	public int compare(Object obj1, Object obj2) {
		int returnVal = 0;
		Long object1 = new Long(-1);
		Long object2 = new Long(-1);
		
		if (obj1 instanceof NotificationDataItem){
			NotificationDataItem dataItem1 = (NotificationDataItem) obj1;
			Notifications.Item obj = (Notifications.Item) dataItem1.get();
			object1 = obj.getStartDate();
		} else if (obj1 instanceof DubNotificationMessageDataItem){
			DubNotificationMessageDataItem dataItem = (DubNotificationMessageDataItem) obj1;
			JsonModel obj = (JsonModel) dataItem.get();
			
			// Extract the millisecond value between the parentheses
			StringBuffer createdDate = new StringBuffer(obj.getString("CreatedDate"));
			
			// Takes the text after the first "(" and then cuts it at the last ")", so
			// "abc(1500)def" yields 1500. Without "(" the whole text is kept; without ")" the
			// substring call throws; any non-digit left between them makes parseLong throw
			// NumberFormatException.
			StringBuffer firstString = new StringBuffer(createdDate.substring(createdDate.indexOf("(")+1));				
			StringBuffer createDate = new StringBuffer(firstString.substring(0, firstString.lastIndexOf(")")));	
			
			object1 = Long.parseLong(createDate.toString());
		}

		if (obj2 instanceof NotificationDataItem){
			NotificationDataItem dataItem1 = (NotificationDataItem) obj2;
			Notifications.Item obj = (Notifications.Item) dataItem1.get();
			object2 = obj.getStartDate();
		} else if (obj2 instanceof DubNotificationMessageDataItem){
			DubNotificationMessageDataItem dataItem = (DubNotificationMessageDataItem) obj2;
			JsonModel obj = (JsonModel) dataItem.get();
			
			// Same extraction as for the first argument, so both sides must parse for the
			// comparison to finish.
			StringBuffer createdDate = new StringBuffer(obj.getString("CreatedDate"));
			
			StringBuffer firstString = new StringBuffer(createdDate.substring(createdDate.indexOf("(")+1));				
			StringBuffer createDate = new StringBuffer(firstString.substring(0, firstString.lastIndexOf(")")));	
			
			object2 = Long.parseLong(createDate.toString());
		}
		
		if (-1l == object1 && -1l == object2){
			returnVal = 0;
		} else if (-1l == object1 && -1l != object2){
			returnVal = 1;
		} else if (-1l != object1 && -1l == object2){
			returnVal = -1;
		} else {		

			// Arguments are reversed so the larger, later timestamp comes first.
			returnVal = object2.compareTo(object1);
		}
		return returnVal;
	}

}
