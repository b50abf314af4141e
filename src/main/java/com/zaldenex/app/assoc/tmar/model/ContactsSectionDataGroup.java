package com.zaldenex.app.assoc.tmar.model;

import com.zaldenex.app.assoc.model.DataGroup;

/**
 * GroupDataItem should represent one group's worth of data
 */
public class ContactsSectionDataGroup extends DataGroup {

    public Object get(String name) {

        // Ignores name. Returns the item only when it is a String, otherwise null.
        return (mItem instanceof String) ? mItem : null;
    }

    /**
     * Constructor
     */
    public ContactsSectionDataGroup(int screenId, Object item) {
        super(screenId, item);
    }
}
