package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * This class provides access to past participation committees.
 */
public class PastCommittees extends JsonModel {
    /**
     * Cast the given IModel to a PastCommittees
     *
     * @param data
     * @return
     */
    public static PastCommittees cast(IModel data) {
        // Any JsonModel is wrapped. Null or another model gives null.
        if (data instanceof JsonModel) {
            return new PastCommittees((JsonModel) data);
        } else {
            return null;
        }
    }

    /**
     * Construct a PastCommittees from the given JsonModel
     *
     * @param data
     */
    public PastCommittees(JsonModel data) {
        super(data);
    }

    /**
     * Get the list of past committees (contents may be null).
     *
     * @return
     */
    public Item[] getChildren() {
        // Get the contents
        Item[] result = new Item[0];
        Hashtable contents = getData();
        if (contents != null) {
            // Only "pastCommitteeList" is read. Without it the result is an empty array, never
            // null.
            Object[] list = getArray("pastCommitteeList");
            if (list != null) {
                result = new Item[list.length];
                for (int i = 0; i < list.length; i++) {
                    // Elements must be Hashtables, or this cast throws ClassCastException.
                    result[i] = new Item((Hashtable) list[i]);
                }
            }
        }
        return result;
    }

    /**
     * Contains details about past committees.
     */
    public static class Item extends Committees.Item {
        /**
         * Reuses the committee item accessors unchanged.
         */
        public Item(Hashtable data) {
            super(data);
        }
    }
}
