package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Represents a list of schools.
 */
public class Schools extends JsonModel {
    /**
     * Cast the given IModel to a Schools
     *
     * @param data
     * @return
     */
    public static Schools cast(IModel data) {
        // Any JsonModel is wrapped. Null or another model gives null.
        if (data instanceof JsonModel) {
            return new Schools((JsonModel) data);
        } else {
            return null;
        }
    }

    /**
     * Construct a Schools from the given JsonModel
     *
     * @param data
     */
    public Schools(JsonModel data) {
        super(data);
    }

    /**
     * Get the list of schools (contents may be null).
     *
     * @return
     */
    public Item[] getChildren() {
        // Get the contents
        Item[] result = new Item[0];
        Hashtable contents = getData();
        if (contents != null) {
            // Only "schools" is read. Without it the result is an empty array, never null.
            Object[] list = getArray("schools");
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
     * Represents a school item.
     */
    public static class Item extends JsonModel {
        /**
         * No field accessors are defined, so callers read values through the JsonModel getters.
         */
        public Item(Hashtable data) {
            super(data);
        }
    }
}
