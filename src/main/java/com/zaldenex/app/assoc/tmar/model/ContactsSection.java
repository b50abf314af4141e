/*
 * Renders a contacts section header row: after the base class render, the Contacts.Item's display
 * name is escaped and written into text1; get() always returns null.
 */
package com.zaldenex.app.assoc.tmar.model;

import android.view.View;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.Text;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.framework11.model.Contacts;

/**
 * DataItem for a contacts section header
 */
public class ContactsSection extends DataItem {

    public Object get(String name) {
        return null;
    }

    /**
     * Constructor
     */
    public ContactsSection(Object item) {
        super(item);
    }

    /**
     * Render this view
     */
    public void render(View container) {
        super.render(container);

        // mItem must be a Contacts.Item, or the cast throws ClassCastException.
        Contacts.Item item = (Contacts.Item) mItem;
        TextView text1 = (TextView) container.findViewById(R.id.text1);
        text1.setText(Text.escapeText(item.getDisplayName()));
    }
}
