package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Represents a registrants list.
 */
public class Registrants extends JsonModel {
    /**
     * Cast the given IModel to a Registrants
     *
     * @param data
     * @return
     */
    public static Registrants cast(IModel data) {
        // Any JsonModel is wrapped. Null or another model gives null.
        if (data instanceof JsonModel) {
            return new Registrants((JsonModel) data);
        } else {
            return null;
        }
    }

    /**
     * Construct a Registrants from the given JsonModel
     *
     * @param data
     */
    public Registrants(JsonModel data) {
        super(data);
    }

    /**
     * Get the list of registrants (contents may be null).
     *
     * @return
     */
    public Item[] getChildren() {
        // Get the contents
        Item[] result = new Item[0];
        Hashtable contents = getData();
        if (contents != null) {
            // Registrants are read from "directoryResultsList". Without it the result is an empty
            // array, never null.
            Object[] list = getArray("directoryResultsList");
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
     * Represents a registrants item.
     */
    public static class Item extends DirectoryResults.Item {
        /**
         * Reuses the directory result item accessors unchanged.
         */
        public Item(Hashtable data) {
            super(data);
        }
    }
}
