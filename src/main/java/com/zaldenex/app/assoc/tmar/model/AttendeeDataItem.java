/*
 * Shows a directory entry's name in text1 and forwards get() lookups to the underlying
 * DirectoryResults.Item.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.DirectoryResults;

public class AttendeeDataItem extends DataItem {
    /**
     * Constructor
     */
    public AttendeeDataItem(Object item) {
        super(item);
    }

    /**
     * {@inheritDoc}
     */
    public Object get(String name) {
        // Items of any other type give null instead of failing.
        return (mItem instanceof DirectoryResults.Item) ? ((DirectoryResults.Item) mItem).get(name) : null;

    }

    /**
     * Render this data item
     */
    public void render(View container) {
        super.render(container);

        DirectoryResults.Item item = (DirectoryResults.Item) mItem;
        TextView text1 = (TextView) container.findViewById(R.id.text1);
        // The name is "First Last", with the space added only after a non-empty first name; e.g.
        // no first name and last "B" gives "B", and with both missing the preferred name is used
        // instead.
        String name = (item.getFirstName() != null) ? item.getFirstName() : "";
        name += (name.equals("")) ? "" : " ";
        name += (item.getLastName() != null) ? item.getLastName() : "";
        name = (name.equals("")) ? item.getPreferredName() : name;
        text1.setText(name);
    }
}
