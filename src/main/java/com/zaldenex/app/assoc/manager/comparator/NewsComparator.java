/*
 * Sorts news items newest first by published time and breaks ties by lowercase title. Items whose
 * published time is -1 go last.
 */
package com.zaldenex.app.assoc.manager.comparator;

import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.tmar.model.NewsDataItem;
import com.zaldenex.framework11.model.News;

import java.util.Comparator;

public class NewsComparator implements Comparator<DataItem> {

	@Override
	public int compare(DataItem obj1, DataItem obj2) {
		int returnVal = 0;
		// Casting to NewsDataItem means any other DataItem passed in throws ClassCastException.
		News.Item object1 = (News.Item) ((NewsDataItem) obj1).get();
		News.Item object2 = (News.Item) ((NewsDataItem) obj2).get();
		
		if (-1l == object1.getPublished() && -1l == object2.getPublished()){
			returnVal = 0;
		} else if (-1l == object1.getPublished() && -1l != object2.getPublished()){
			returnVal = 1;
		} else if (-1l != object1.getPublished() && -1l == object2.getPublished()){
			returnVal = -1;
		} else {		
		    Long first = object1.getPublished();
		    Long second = object2.getPublished();
		    	
		    	// Newest first, then by title
		    	returnVal = second.compareTo(first);
		    	// The compareTo above has its arguments swapped, so published 2000 sorts before
		    	// 1000; only equal times fall through to the title.
		    	if (returnVal == 0) {
		    			String title1 = object1.getTitle().toLowerCase();
		    			String title2 = object2.getTitle().toLowerCase();
		    			returnVal = title1.compareTo(title2);
		    	}
		}
		return returnVal;
	}

}
