/*
 * Sorts directory items by formatted name without regard to case, with null names last.
 */
package com.zaldenex.app.assoc.manager.comparator;

import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Directory;

import java.util.Comparator;

public class ImportantNoComparator implements Comparator<DataItem>{

	@Override
	public int compare(DataItem obj0, DataItem obj1) {
		int returnValue = 0;
		// Each DataItem must wrap a Directory.Item, otherwise the cast throws ClassCastException.
		Directory.Item item0 = (Directory.Item)obj0.get();
		Directory.Item item1 = (Directory.Item)obj1.get();
		String str0 = item0.getFormattedName();
		String str1 = item1.getFormattedName();
		
		if(str0 == null && str1 == null){
			returnValue = 0;
		}else if(str0 == null && str1 != null){
			returnValue = 1;
		}else if(str0 != null && str1 == null){
			returnValue = -1;
		}else{
			// Lowercasing both sides makes "ZOO" and "zoo" compare equal.
			returnValue = str0.toLowerCase().compareTo(str1.toLowerCase());
		}
		return returnValue;
	}

}
