/*
 * Renders an Events.Item as a list row with its escaped summary and a date line. When start and
 * end format to the same long date, the line shows that date plus the start time and a short zone
 * name, computed in the event's own time zone. Otherwise it shows a start-to-end date range.
 * getFormatedDate builds a short "Mon d, yyyy" string in the device's default zone.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Events;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ListEventDataItem extends DataItem {

	public ListEventDataItem(Object object) {
		super(object);
	}

	@Override
	public Object get(String key) {
		return null;
	}

	@Override
	public void render(View container) {
		if (container != null) {

			Events.Item item = (Events.Item) mItem;

			TextView text1 = (TextView) container.findViewById(R.id.text1);

			TextView text2 = (TextView) container.findViewById(R.id.text2);
			text1.setText(Text.escapeText(item.getSummary()));

			Date startDate = new Date(item.getStartDate());
			Date endDate = new Date(item.getEndDate());

			DateFormat dataformat = DateFormat
					.getDateInstance(DateFormat.LONG);

			if ((startDate != null) && (endDate != null)) {
				String startText = dataformat.format(item.getStartDate());
				String endText = dataformat.format(item.getEndDate());

				// The comparison uses the long-date text in the default zone, so an event running
				// from 9:00 to 17:00 on one day gives equal strings and takes the time branch,
				// while an overnight event shows a range.
				if (startText.equals(endText)) {

					String timeZoneId = item.getTimeZone();

					TimeZone tz = TimeZone.getTimeZone(timeZoneId);

					// The daylight flag is read at the start instant so the abbreviation matches
					// that moment, for example the daylight-saving name for a summer start in a
					// zone that observes it.
					String zoneName = tz.getDisplayName(tz
							.inDaylightTime(new Date(item.getStartDate())),
							TimeZone.SHORT);

					// The calendar is set to the event's zone so the hour and minute agree with
					// the zone name appended after them.
					Calendar startCal = Calendar.getInstance(tz);
					startCal.setTimeInMillis(item.getStartDate());
					String timeStr = android.text.format.DateFormat.format(
							"h:mm a", startCal)
							+ " " + zoneName;

					text2.setText(startText + " at " + timeStr);
				} else {
					text2.setText(startText + " - " + endText);
				}

			} else if ((startDate != null) && (endDate == null)) {

				text2.setText(getFormatedDate(item.getStartDate()));
			}
		}
	}

	public String getFormatedDate(long time) {

		String[] monthName = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
				"Aug", "Sept", "Oct", "Nov", "Dec" };

		Date date = new Date(time);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		String day = new StringBuilder().append(calendar.get(Calendar.DATE))
				.toString();

		// Calendar.MONTH is zero-based, so month 0 picks the first entry and month 11 the last.
		String month = monthName[calendar.get(Calendar.MONTH)];

		return month + " " + day + ", " + calendar.get(Calendar.YEAR);
	}
}
