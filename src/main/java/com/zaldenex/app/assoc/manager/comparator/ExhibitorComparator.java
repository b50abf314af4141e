/*
 * Sorts exhibitors by name in ascending case-sensitive order, so uppercase initials come before
 * lowercase ones. Entries with a null name go after named ones and tie with each other.
 */
package com.zaldenex.app.assoc.manager.comparator;

import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Exhibitors;

import java.util.Comparator;

public class ExhibitorComparator implements Comparator<DataItem> {

	@Override
	public int compare(DataItem obj1, DataItem obj2) {
		int returnVal = 0;
		// Each DataItem must wrap an Exhibitors.Item, or the cast throws ClassCastException.
		Exhibitors.Item object1 = (Exhibitors.Item) obj1.get();
		Exhibitors.Item object2 = (Exhibitors.Item) obj2.get();
		
		if (object1.getExhibitorName() == null && object2.getExhibitorName() == null){
			returnVal = 0;
		} else if (object1.getExhibitorName() == null && object2.getExhibitorName() != null){
			returnVal = 1;
		} else if (object1.getExhibitorName() != null && object2.getExhibitorName() == null){
			returnVal = -1;
		} else {
		    String first = object1.getExhibitorName();
		    String second = object2.getExhibitorName();
		    returnVal = first.compareTo(second);
		}
		return returnVal;
	}
}
