/*
 * Sorts purchase history items by order date, most recent first, with items whose order date is -1
 * placed after all dated ones.
 */
package com.zaldenex.app.assoc.manager.comparator;

import com.zaldenex.app.assoc.tmar.model.PurchaseHistoryDataItem;
import com.zaldenex.framework11.model.Purchases;

import java.util.Comparator;

public class PurchaseHistoryComparator implements
		Comparator<PurchaseHistoryDataItem> {

	@Override
	public int compare(PurchaseHistoryDataItem obj1, PurchaseHistoryDataItem obj2) {
		int returnVal = 0;
		// Each item must wrap a Purchases.Item, otherwise the cast throws ClassCastException.
		Purchases.Item object1 = (com.zaldenex.framework11.model.Purchases.Item) obj1.get();
		Purchases.Item object2 = (com.zaldenex.framework11.model.Purchases.Item) obj2.get();
		
		if (-1l == object1.getOrderDate() && -1l == object2.getOrderDate()){
			returnVal = 0;
		} else if (-1l == object1.getOrderDate() && -1l != object2.getOrderDate()){
			returnVal = 1;
		} else if (-1l != object1.getOrderDate() && -1l == object2.getOrderDate()){
			returnVal = -1;
		} else {		
		    Long first = object1.getOrderDate();
		    Long second = object2.getOrderDate();
		    
		    // Comparing second to first reverses the order, so an order at 5000 ms sorts before
		    // one at 3000 ms; equal dates tie.
		    returnVal = second.compareTo(first);
		    
		}
		return returnVal;
	}

}
