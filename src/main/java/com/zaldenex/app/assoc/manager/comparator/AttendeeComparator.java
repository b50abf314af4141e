/*
 * Sorts directory entries by last name with a case-sensitive compareTo, so "Zed" sorts before
 * "adams". Entries with no last name go last, and two such entries compare equal.
 */
package com.zaldenex.app.assoc.manager.comparator;

import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.DirectoryResults;

import java.util.Comparator;

public class AttendeeComparator implements Comparator<DataItem> {

	@Override
	public int compare(DataItem obj1, DataItem obj2) {
		int returnVal = 0;
		// The wrapped object must be a DirectoryResults.Item, otherwise this cast throws
		// ClassCastException.
		DirectoryResults.Item object1 = (DirectoryResults.Item) obj1.get();
		DirectoryResults.Item object2 = (DirectoryResults.Item) obj2.get();
		
		if (object1.getLastName() == null && object2.getLastName() == null){
			returnVal = 0;
		} else if (object1.getLastName() == null && object2.getLastName() != null){
			returnVal = 1;
		} else if (object1.getLastName() != null && object2.getLastName() == null){
			returnVal = -1;
		} else {
		    String first = object1.getLastName();
		    String second = object2.getLastName();
		    returnVal = first.compareTo(second);
		}
		return returnVal;
	}
}
