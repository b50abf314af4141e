/*
 * Sorts groups by their "title" string, ignoring case and surrounding spaces, with untitled groups
 * placed last.
 */
package com.zaldenex.app.assoc.manager.comparator;

import com.zaldenex.app.assoc.model.DataGroup;

import java.util.Comparator;

public class GroupComparator implements Comparator<DataGroup> {
	
	@Override
	public int compare(DataGroup obj1, DataGroup obj2) {
		int returnVal = 0;
		DataGroup object1 = obj1;
		DataGroup object2 = obj2;
		
		if (object1.getString("title") == null && object2.getString("title") == null){
			returnVal = 0;
		} else if (object1.getString("title") == null && object2.getString("title") != null){
			returnVal = 1;
		} else if (object1.getString("title") != null && object2.getString("title") == null){
			returnVal = -1;			
		} else {
            // Lower case to be case insensitive
		    String first = object1.getString("title").trim().toLowerCase();
		    String second = object2.getString("title").trim().toLowerCase();
		    returnVal = first.compareTo(second);		    
		}
		return returnVal;
	}

}
