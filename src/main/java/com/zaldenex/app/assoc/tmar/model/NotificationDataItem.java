/*
 * Renders a Notifications.Item as a row with its description, a UTC start date and a relative age.
 * The title is bold until setIsRead(true) is called. Nothing is drawn when the container is null
 * or the item is of another type.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.Utils;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Notifications;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NotificationDataItem extends DataItem
{
	private boolean mIsRead;
	
	/**
	 * One formatter per instance, since SimpleDateFormat keeps internal state. The pattern gives
	 * month/day/two-digit year without zero padding.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("M/d/yy");

	public NotificationDataItem(Object object)
	{
		super(object);
	}

	@Override
	public Object get(String key)
	{
		return null;
	}
	
	public void setIsRead(boolean isRead)
	{
		mIsRead = isRead;
	}
	
	public boolean isRead()
	{
		return mIsRead;
	}
	
	
	@Override
	public void render(View container)
	{
		if (container != null && mItem instanceof Notifications.Item)
		{
			Notifications.Item item = (Notifications.Item)mItem;
			
			final TextView titleTextView = (TextView)container.findViewById(R.id.text1);
			final TextView dateTextView  = (TextView)container.findViewById(R.id.text2);
			final TextView sinceTextView = (TextView)container.findViewById(R.id.text3);
			
            // Both branches set a typeface, so a view that is drawn again never keeps the previous
            // style.
            if (mIsRead) 
            {
            	titleTextView.setTypeface(Typeface.DEFAULT);
            }
            else 
            {
            	titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            }
			
            titleTextView.setText(item.getDescription());
            
            long startDate_InLong = item.getDate("StartDate", true);
            
            Date date = new Date(startDate_InLong);
            
            // Formatting in UTC gives the same calendar day on every device. The age text below
            // uses the raw milliseconds instead.
            dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateString = dateFormatter.format(date);
            dateTextView.setText(dateString);
            
            sinceTextView.setText(Utils.getSince(System.currentTimeMillis(), date.getTime()));
		}
	}

}
