package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * This class contains methods for accessing a relationship list.
 */
public class Relationships extends JsonModel {
    /**
     * Cast the given IModel to a Relationships
     *
     * @param data
     * @return
     */
    public static Relationships cast(IModel data) {
        // Any JsonModel is wrapped. Null or another model gives null.
        if (data instanceof JsonModel) {
            return new Relationships((JsonModel) data);
        } else {
            return null;
        }
    }

    /**
     * Construct a Relationships from the given JsonModel
     *
     * @param data
     */
    public Relationships(JsonModel data) {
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
            // Only "relationships" is read. Without it the result is an empty array, never null.
            Object[] list = getArray("relationships");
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
     * Represents a relationships item.
     */
    public static class Item extends CommonItems.CustomerIds {
        /**
         * Customer id accessors come from CommonItems.CustomerIds. This class adds only name and
         * relationship fields.
         */
        public Item(Hashtable data) {
            super(data);
        }

        public String getName() {
            return getString("name");
        }

        public String getRelationshipCode() {
            return getString("relationshipCode");
        }

        public String getRelationshipType() {
            return getString("relationshipType");
        }
    }
}
