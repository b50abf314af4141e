/*
 * Renders one invitation notification row: the requestor's full name, the creation date as M/d/yy,
 * and a relative age text, with the title in bold until the item is marked read. The three strings
 * are computed from the wrapped JsonModel on the first render and reused on later renders; only
 * the read flag is applied again each time.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.common.Utils;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.JsonModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DubNotificationMessageDataItem extends DataItem
{
	private String requestorName = null;
	private String invitationSentDate = null;
	/**
	 * Set from outside through setIsRead; render applies it on its next call.
	 */
	private boolean mIsRead;
	private String sinceString = null;
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("M/d/yy");
	
	public DubNotificationMessageDataItem(Object item) 
	{
		super(item);
	}
	
	@Override
	public Object get(String key) { return null; }
	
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
		if(container == null)
			return;
		if (mItem instanceof JsonModel) 
		{
			JsonModel item = ((JsonModel) mItem);
			
			if(AndroidUtils.isEmpty(requestorName))
			{
				requestorName = item.getString("RequestorFirstName")+" "+item.getString("RequestorLastName");
				
				// Takes the digits between the first "(" and the last ")", so "X(1500)Y" yields
				// 1500, read as epoch milliseconds. A missing ")" makes substring throw and
				// non-numeric text makes parseLong throw; neither is caught here.
				StringBuffer createDate = new StringBuffer(item.getString("CreatedDate"));
				StringBuffer createDate1 = new StringBuffer(createDate.substring(createDate.indexOf("(") + 1));
				StringBuffer createDate2 = new StringBuffer(createDate1.substring(0, createDate1.lastIndexOf(")")));
				long longdate = Long.parseLong(createDate2.toString());
				
				Date date = new Date(longdate);
				
				invitationSentDate = dateFormatter.format(date);
				// Age is measured against the clock at the first render and is not refreshed
				// afterwards.
				sinceString = Utils.getSince(System.currentTimeMillis(), date.getTime());
			}
			
			TextView titleTextView = (TextView) container.findViewById(R.id.text1);
			TextView dateTextView = (TextView) container.findViewById(R.id.text2);
			TextView sinceTextView = (TextView) container.findViewById(R.id.text3);
			
			if(mIsRead)
				titleTextView.setTypeface(Typeface.DEFAULT);
			else
				titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
			
			titleTextView.setText(requestorName);
			dateTextView.setText(invitationSentDate);
			sinceTextView.setText(sinceString);
			
		}
	}
}
