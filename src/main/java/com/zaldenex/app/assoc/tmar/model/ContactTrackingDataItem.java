/*
 * Renders a contact-tracking activity into a row: text1 gets the activityText and text2 gets the
 * activityDate, reformatted from its yyyyMMdd prefix to MM/dd/yyyy, while text3 is always hidden.
 * get() always returns null.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.ContactTracking;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DataItem for a contact tracking activity
 */
public class ContactTrackingDataItem extends DataItem {
    /**
     * Parses only the text before "T", which must lead with a four-digit year, two-digit month and
     * two-digit day; text in another layout can make parse throw.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    private DateFormat date_formatter = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Constructor
     */
    public ContactTrackingDataItem(Object item) {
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
        // Any failure is caught and printed: a wrong item type, a missing activityDate, no "T", or
        // text that won't parse. text3 is already hidden by then, and the title and date are
        // cleared.
        try {

            // mItem must be a ContactTracking.Item, or the cast throws into the catch below.
            ContactTracking.Item item = (ContactTracking.Item) mItem;
            TextView session_title = (TextView) container.findViewById(R.id.text1);
            TextView session_date = (TextView) container.findViewById(R.id.text2);
            container.findViewById(R.id.text3).setVisibility(View.GONE);
            String title = item.getString("activityText");
            String activityDate = item.getString("activityDate");
            // Keeps only what precedes the first "T"; indexOf gives -1 when there is none, and
            // substring then throws.
            activityDate = activityDate.substring(0, activityDate.indexOf("T"));
            Date actdate = formatter.parse(activityDate);
            String activity_date = date_formatter.format(actdate);


            // An empty activity text removes text1 from the layout.
            if (!AndroidUtils.isEmpty(title)) {
                session_title.setText(title);
                session_title.setVisibility(View.VISIBLE);
            } else {
                session_title.setVisibility(View.GONE);
            }
            // A successful format never yields an empty string, so text2 is shown whenever the
            // date parsed.
            if (!AndroidUtils.isEmpty(activity_date)) {
                session_date.setText(activity_date);
                session_date.setVisibility(View.VISIBLE);
            } else {
                session_date.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ((TextView) container.findViewById(R.id.text1)).setText("");
            ((TextView) container.findViewById(R.id.text2)).setText("");
        }

    }
}
