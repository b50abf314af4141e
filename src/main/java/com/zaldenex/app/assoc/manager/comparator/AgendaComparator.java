/*
 * Orders agenda items by the calendar day of their start time, earliest day first, then by
 * lowercase title within a day. Items whose start date is -1 sort after all dated ones.
 */
package com.zaldenex.app.assoc.manager.comparator;

import com.zaldenex.app.assoc.tmar.model.AgendaDataItem;
import com.zaldenex.framework11.model.Agendas;

import java.util.Calendar;
import java.util.Comparator;

public class AgendaComparator implements Comparator<AgendaDataItem> {

	/**
	 * One Calendar reused by every compare call, which sets it twice and reads fields in between,
	 * so one instance must not serve sorts running at once.
	 */
	private Calendar calendar = Calendar.getInstance();

	@Override
	public int compare(AgendaDataItem obj1, AgendaDataItem obj2) {
		int returnVal = 0;
		Agendas.Item object1 = (Agendas.Item) obj1.get();
		Agendas.Item object2 = (Agendas.Item) obj2.get();
		
		// -1 stands for no start date: two undated items tie, and an undated item goes after a
		// dated one.
		if (-1l == object1.getStartDate() && -1l == object2.getStartDate()){
			returnVal = 0;
		} else if (-1l == object1.getStartDate() && -1l != object2.getStartDate()){
			returnVal = 1;
		} else if (-1l != object1.getStartDate() && -1l == object2.getStartDate()){
			returnVal = -1;
		} else {
		
			// Compare by calendar day first, then by title
			calendar.setTimeInMillis(object1.getStartDate());
			
		    // Only year, month and day in the default time zone are kept, so a 09:00 item titled
		    // "beta" and a 17:00 item titled "Alpha" on the same day sort Alpha first.
		    Integer first_day = calendar.get(Calendar.DAY_OF_MONTH); 
		    Integer first_month = calendar.get(Calendar.MONTH); 
		    Integer first_year = calendar.get(Calendar.YEAR); 
		    
		    calendar.setTimeInMillis(object2.getStartDate());
		    
		    Integer second_day = calendar.get(Calendar.DAY_OF_MONTH); 
		    Integer second_month = calendar.get(Calendar.MONTH); 
		    Integer second_year = calendar.get(Calendar.YEAR); 
		    
		    if (first_year.compareTo(second_year) == 0) {
		    		if(first_month.compareTo(second_month) == 0){
		    			if(first_day.compareTo(second_day) == 0){
		    				 String firstTitle = object1.getTitle().toLowerCase();
		    				 String secondTitle = object2.getTitle().toLowerCase();
		    				 returnVal = firstTitle.compareTo(secondTitle);
		    			} else {
		    				returnVal = first_day.compareTo(second_day);
		    			}		    			
		    		} else {
		    			returnVal = first_month.compareTo(second_month);
		    		}
		    	} else {
		    		returnVal = first_year.compareTo(second_year);
		    	}
		
		}
		return returnVal;
	}
}
