/*
 * Renders an agenda session into a three-line row: the title goes in text1, and dates and times
 * are formatted from the item's startDate and endDate millisecond values. When start and end fall
 * on the same calendar day, text2 shows that date and text3 shows the time range plus any
 * location. Otherwise text2 carries the date range plus location and text3 is hidden. get() always
 * returns null.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Agendas;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DataItem for an agenda session
 */
public class AgendaDataItem extends DataItem {
    DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
    /**
     * These formats use the device's default time zone and locale, and "hh" with "a" gives 12-hour
     * times with an AM/PM marker; render compares two date_formatter outputs to decide whether a
     * session spans one day.
     */
    DateFormat date_formatter = new SimpleDateFormat("MM/dd/yyyy");
    DateFormat time_formatter = new SimpleDateFormat("hh:mm a");

    /**
     * Constructor
     */
    public AgendaDataItem(Object item) {
        super(item);
    }

    /**
     * {@inheritDoc}
     */
    public Object get(String name) {
        return null;
    }

    /**
     * Render this data item
     */
    public void render(View container) {
        // A null container renders nothing; otherwise mItem must be an Agendas.Item or the cast
        // throws.
        if (container != null) {
            Agendas.Item item = (Agendas.Item) mItem;
            TextView session_title = (TextView) container.findViewById(R.id.text1);
            TextView session_date = (TextView) container.findViewById(R.id.text2);
            TextView session_time = (TextView) container.findViewById(R.id.text3);
            String title = item.getTitle();

            long startDate_InLong = item.getDate("startDate", true);
            long endDate_InLong = item.getDate("endDate", true);
            Date startDate_obj = new Date(startDate_InLong);
            Date endDate_obj = new Date(endDate_InLong);
            String start_date = date_formatter.format(startDate_obj);
            String end_date = date_formatter.format(endDate_obj);
            String start_time = time_formatter.format(startDate_obj);
            String end_time = time_formatter.format(endDate_obj);
            // An empty title removes text1 from the layout, and a long title is cut to one line
            // ending in an ellipsis.
            if (!AndroidUtils.isEmpty(title)) {
                session_title.setSingleLine(true);
                session_title.setEllipsize(TextUtils.TruncateAt.END);
                session_title.setText(title);
                session_title.setVisibility(View.VISIBLE);
            } else {
                session_title.setVisibility(View.GONE);
            }


            // Days are compared as formatted strings, so day boundaries follow the default time
            // zone; e.g. a session from 9:00 to 17:00 on one day shows the date alone in text2 and
            // "09:00 AM - 05:00 PM , Room" in text3.
            if (start_date.equals(end_date)) {
                session_date.setText(start_date);
                if (!AndroidUtils.isEmpty(item.getLocation())) {
                    // The location is trimmed and appended after " , ", and text3 is made visible
                    // in both same-day branches.
                    session_time.setText(start_time + " - " + end_time + " , " + item.getLocation().trim());
                    session_time.setVisibility(View.VISIBLE);
                } else {
                    session_time.setText(start_time + " - " + end_time);
                    session_time.setVisibility(View.VISIBLE);
                }
            } else {
                // For a multi-day session the time of day is dropped: text2 holds "start - end"
                // plus any location, and text3 is hidden.
                if (!AndroidUtils.isEmpty(item.getLocation())) {
                    session_date.setText(start_date + " - " + end_date + " , " + item.getLocation().trim());
                    session_time.setVisibility(View.GONE);
                } else {
                    session_date.setText(start_date + " - " + end_date);
                    session_time.setVisibility(View.GONE);
                }
            }
        }
    }
}
