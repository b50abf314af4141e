package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Represents a roles list.
 */
public class Roles extends JsonModel {
    /**
     * Cast the given IModel to a Roles
     *
     * @param data
     * @return
     */
    public static Roles cast(IModel data) {
        // Any JsonModel is wrapped. Null or another model gives null.
        if (data instanceof JsonModel) {
            return new Roles((JsonModel) data);
        } else {
            return null;
        }
    }

    /**
     * Construct a Roles from the given JsonModel
     *
     * @param data
     */
    public Roles(JsonModel data) {
        super(data);
    }

    /**
     * Get the tree of child items (contents may be null).
     *
     * @return
     */
    public Item[] getChildren() {
        // Get the contents
        Item[] result = new Item[0];
        Hashtable contents = getData();
        if (contents != null) {
            // Only "roles" is read. Without it the result is an empty array, never null.
            Object[] list = getArray("roles");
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
     * Contains information about a roles item.
     */
    public static class Item extends CommonItems.TypeValue {
        /**
         * Type and value accessors come from CommonItems.TypeValue. This class adds the primary
         * flag and the id.
         */
        public Item(Hashtable data) {
            super(data);
        }

        public boolean isPrimary() {
            return getBoolean("primary");
        }

        public String getId() {
            return getString("id");
        }
    }
}
