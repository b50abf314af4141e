/*
 * Sorts sessions earliest first by a start time that ManagerUtils.getTimeInLong derives from each
 * start-date-time value, then by title. A converted time of -1 is treated as missing and sorts
 * last.
 */
package com.zaldenex.app.assoc.manager.comparator;

import com.zaldenex.app.assoc.manager.ManagerUtils;
import com.zaldenex.app.assoc.tmar.model.SessionDataItem;
import com.zaldenex.framework11.model.Sessions;

import java.util.Comparator;

/**
 * 
 * Comparator class to sort session on the basis of their starttime + title.
 *
 */

public class SessionComparator implements Comparator<SessionDataItem> {
	@Override
	public int compare(SessionDataItem item1, SessionDataItem item2) {
		int returnVal = 0;
		
		Sessions.Item object1 = (Sessions.Item) item1.get();
		Sessions.Item object2 = (Sessions.Item) item2.get();
		// Only a converted value of exactly -1 counts as missing below; any other value, negative
		// or not, is ordered as a time.
		Long firstSessionStartDateTime = ManagerUtils.getTimeInLong(object1.getStartDateTime());
		Long secondSessionSDateTime = ManagerUtils.getTimeInLong(object2.getStartDateTime());
		
		String sessionTitle1 = object1.getTitle();
		String sessionTitle2 = object2.getTitle();
		
		if(-1l == firstSessionStartDateTime && -1l == secondSessionSDateTime){
			returnVal = 0;
		} else if(-1l == firstSessionStartDateTime && -1l != secondSessionSDateTime){
			returnVal = 1;
		} else if(-1l != firstSessionStartDateTime && -1l == secondSessionSDateTime){
			returnVal = -1;
		} else{
			returnVal = firstSessionStartDateTime.compareTo(secondSessionSDateTime);
			if(returnVal == 0){
				// Title comparison here is case-sensitive, so at equal times "Zeta" sorts before
				// "alpha".
				returnVal = sessionTitle1.compareTo(sessionTitle2);
			}
		}
		return returnVal;
	}
}
