/*
 * Shows a session row: the title (single line, ellipsized), the start date followed by a comma,
 * and a "start - end" time range. Start and end strings are parsed with a US-locale twelve-hour
 * pattern and reformatted into separate date and time strings; any view whose value is missing is
 * hidden.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Sessions;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SessionDataItem extends DataItem
{

	/**
	 * Input pattern with a time part such as "02:05:00 PM"; the US locale is needed to read the
	 * AM/PM marker.
	 */
	DateFormat	formatter			= new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
	DateFormat	date_formatter		= new SimpleDateFormat("MM/dd/yyyy");
	/**
	 * Twelve-hour output, e.g. 14:05 becomes "02:05 PM".
	 */
	DateFormat	time_formatter		= new SimpleDateFormat("hh:mm a");

	public SessionDataItem(Object item)
	{
		super(item);
	}

	@Override
	public Object get(String key)
	{
		return null;
	}

	@Override
	public void render(View container)
	{
		Sessions.Item item = (Sessions.Item) mItem;

		TextView session_title = (TextView) container.findViewById(R.id.text1);
		TextView session_date = (TextView) container.findViewById(R.id.text2);
		TextView session_time = (TextView) container.findViewById(R.id.text3);
		String title = item.getTitle();

		String startDateTime = item.getStartDateTime();
		String endDateTime = item.getEndDateTime();
		String start_date = null;
		String start_time=null;
		String end_time=null;
		// Both strings are parsed before any value is derived, so if either fails to parse all
		// three stay null and the date and time views are hidden below.
		try
		{
			Date parsed_start_date = formatter.parse(startDateTime);
			Date parsed_end_date = formatter.parse(endDateTime);

			long start_dateInLong = parsed_start_date.getTime();
			long end_dateInLong = parsed_end_date.getTime();

			Date startDate = new Date(start_dateInLong);
			Date endDate = new Date(end_dateInLong);

			start_date = this.date_formatter.format(startDate);
			start_time = this.time_formatter.format(startDate);

			this.date_formatter.format(endDate);
			end_time = this.time_formatter.format(endDate);

		}
		catch (ParseException e)
		{
			Log.d("SESSION DATA ITEM,", "PROBLEM OCCURED WHILE PARSING DATE");
		}

		if (!AndroidUtils.isEmpty(title))
		{
			session_title.setSingleLine(true);
			session_title.setEllipsize(TextUtils.TruncateAt.END);
			session_title.setText(title);
			session_title.setVisibility(View.VISIBLE);
		}
		else
		{
			session_title.setVisibility(View.GONE);
		}
		if (!AndroidUtils.isEmpty(start_date))
		{
			session_date.setText(start_date + ",");
			session_date.setVisibility(View.VISIBLE);
		}
		else
		{
			session_date.setVisibility(View.GONE);
		}
		// The time line needs both ends; a start time alone is not shown.
		if (!AndroidUtils.isEmpty(start_time) && !AndroidUtils.isEmpty(end_time))
		{
			session_time.setText(start_time + " - " + end_time);
			session_time.setVisibility(View.VISIBLE);
		}
		else
		{
			session_time.setVisibility(View.GONE);
		}
	}
}
