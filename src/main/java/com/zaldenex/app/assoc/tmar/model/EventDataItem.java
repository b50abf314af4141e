/*
 * Binds one calendar event to a list row: the escaped summary, an icon chosen by whether the event
 * is a conference, and a date line. Single-day events show the start date and time, and multi-day
 * events show a range from start date to end date. Both forms are built by getFormatedDate on a
 * Calendar the item keeps for reuse. The icon bitmap is decoded once and cached per item.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Events;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Represents information in each row for event row item.
 *
 */
public class EventDataItem extends DataItem 
{
	/**
	 * Used only to compare start and end; equal formatted strings mean a single-day event.
	 */
	DateFormat dataformat;
	/**
	 * Reused by getFormatedDate, which overwrites its time on every call.
	 */
	Calendar c;
	/**
	 * Icon cached after the first render, so the drawable is decoded once per item.
	 */
	Bitmap mbitmap;

	/**
	 * Creates the instance for this class with the given data 
	 * object
	 * @param item object is data to
	 * be displayed in the row item
	 */
	public EventDataItem(Object item) 
	{
		super(item);	
		
		dataformat = DateFormat.getDateInstance(DateFormat.YEAR_FIELD);
		c = Calendar.getInstance();
		mbitmap = null;
	}

	/**
	 * key is used to get the corresponding data from object 
	 * stored 
	 * @return get string corresponding to the key
	 */
	@Override
	public Object get(String key) 
	{
		Object rc = null;
		if (mItem != null) 
		{
			// Unchecked cast: any non-null item that is not an Events.Item throws
			// ClassCastException.
			Events.Item item = (Events.Item) mItem;
			rc = item.getString(key);
		}
		return rc;
	}

	/**
	 * container is view which holds event row data
	 */
	@Override
	public void render(View container) 
	{
		if(container !=null)
		{
			float mGestureScaleThreshold = container.getContext().getResources().getDisplayMetrics().density; 
			
			Events.Item item = (Events.Item) mItem;
			TextView text1 = (TextView) container.findViewById(R.id.text1);
			TextView text2 = (TextView) container.findViewById(R.id.text2);
	
			text1.setText(Text.escapeText(item.getSummary()));
	
			Date startDate = new Date(item.getStartDate());
			Date endDate = new Date(item.getEndDate());
			ImageView eventsIconView = ((ImageView) container.findViewById(R.id.event_image));
			if(mbitmap == null)
			{
				Bitmap lbitmap = BitmapFactory.decodeResource(container.getResources(), R.drawable.evticonworkshop);
				// The match is case-sensitive: only the exact text "True" selects the meeting
				// icon, and anything else keeps the workshop icon.
				if("True".equals(item.getString("X-ISCONFERENCE")))
					lbitmap = BitmapFactory.decodeResource(container.getResources(), R.drawable.evticonmeeting);
				mbitmap = lbitmap;
				
			}
			
			if(mbitmap!=null)
				eventsIconView.setImageBitmap(mbitmap);
	
	
			int flagStart = 0;
			int flagEnd = 0;
	
	
	
			if (startDate != null && endDate != null && dataformat != null) 
			{
				if(flagStart == 0 && flagEnd == 0)
				{
					boolean isSameDay;
					long itemStartDate = item.getStartDate();
					long itemEndDate = item.getEndDate();
					
					String startDateString = dataformat.format(itemStartDate);
					String endDateString = dataformat.format(itemEndDate);
					
					String dispStartDate = getFormatedDate(item.getStartDate());
					String dispEndDate = getFormatedDate(item.getEndDate());
					
					// Same day means the two timestamps format to the same string in the default
					// time zone.
					if(startDateString.equals(endDateString))
						isSameDay = true;
					else
						isSameDay = false;
					
					if(isSameDay)
					{
						
						String t = item.getTimeZone();
						TimeZone tz = TimeZone.getTimeZone(t);
						tz.getDisplayName(tz.inDaylightTime(new Date(item.getStartDate())), TimeZone.SHORT);
						
						// The time is formatted in the device's default zone, and the text ends
						// with a trailing space.
						String timeStr = android.text.format.DateFormat.format("h:mm a",new Date(item.getStartDate()))+" ";
						text2.setText(dispStartDate+ " at "+timeStr);
					}
					else
					{
						// Each side has the full month, day and year form, so a range within one
						// month still repeats the month and year.
						text2.setText(dispStartDate+ " - "+ dispEndDate);
					}
				}
			}
			else if (startDate != null   && endDate == null) 
			{
				text2.setText(getFormatedDate(item.getStartDate()));
			}
		}
	}
	
	public String getFormatedDate(long millis)
	{
		
		// Twelve short names indexed by Calendar.MONTH, which runs from 0 to 11; only September
		// uses four letters.
		String[] monthName = {"Jan", "Feb","Mar", "Apr", "May", "Jun","Jul","Aug", "Sept", "Oct", "Nov","Dec"};
		
		Date date = new Date(millis);
		
		c.setTime(date);
		
		// The day has no leading zero, so day 5 of month index 8 in year y gives "Sept 5, y".
		String day = c.get(Calendar.DATE)+"";
		
		String month = monthName[c.get(Calendar.MONTH)];
	
		String selDate = month+" "+day+", "+ c.get(Calendar.YEAR) ;
		
		return selDate;
	}

	/**
	 * Applies the same longest-side scaling as the other row items. At density 3, psize is 150.5,
	 * so a 100x301 portrait image scales by 0.5 to about 50x150 and keeps its shape. Any exception
	 * is logged and yields null.
	 */
	public Bitmap renderPhoto(float mGestureScaleThreshold,Bitmap imageBitmap)
	{
		try
		{
			int bmpWidth = imageBitmap.getWidth();
	        int bmpHeight = imageBitmap.getHeight();
	        float scaleWidth = 0f, scaleHeight = 0f;
	        
	        float psize = (50 * mGestureScaleThreshold);

	        psize += 0.5f;
	        
	        if (bmpWidth >= bmpHeight)
	        {
	            scaleWidth = psize / bmpWidth;
	            scaleHeight = scaleWidth;
	        }
	        else
	        {
	            scaleHeight = psize / bmpHeight;
	            scaleWidth = scaleHeight;
	        }
	        
	        Matrix matrix = new Matrix();
	        matrix.postScale(scaleWidth, scaleHeight);
	        
	        Bitmap resizedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
	        
	        return resizedBitmap;
		}
		catch (Exception e)
		{
			Log.d("EventDataItem", "Exception renderPhoto "+e.getMessage());
		}
		return null;
	}

}
