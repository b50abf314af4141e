package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;

/**
 * Represents a list of organizations.
 */
public class Organizations extends JsonModel {
    /**
     * Cast the given IModel to an Organizations
     *
     * @param data
     * @return
     */
    public static Organizations cast(IModel data) {
        // Any JsonModel is wrapped, not only organization data. Null or another model gives null.
        if (data instanceof JsonModel) {
            return new Organizations((JsonModel) data);
        } else {
            return null;
        }
    }

    /**
     * Construct an Organizations from the given JsonModel
     *
     * @param data
     */
    public Organizations(JsonModel data) {
        super(data);
    }

    /**
     * Construct an empty Organizations
     */
    public Organizations() {
        super(new Hashtable());
    }

    /**
     * Add an organizations item.
     *
     * @param item
     */
    public void addItem(Item item) {
        // A null item is ignored and nothing is appended.
        if (item != null) {
            addToArray("organizations", item.getData());
        }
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
            // Falls back to the singular key only when the plural list is absent. If both exist,
            // only "organizations" is read.
            Object[] list = getArray("organizations");
            if (list == null) {
                list = getArray("organization");
            }
            if (list != null) {
                result = new Item[list.length];
                for (int i = 0; i < list.length; i++) {
                    // Each element must be a Hashtable, or this cast throws ClassCastException.
                    result[i] = new Item((Hashtable) list[i]);
                }
            }
        }
        // Never null: returns an empty array when there is no data or no list.
        return result;
    }

    /**
     * This class provides methods for accessing organization objects.
     */
    public static class Item extends JsonModel {
        public Item(Hashtable data) {
            super(data);
        }

        /**
         * Default constructor
         */
        public Item() {
            super(new Hashtable());
        }

        public String getName() {
            String result = null;
            Object object = get("name");
            // "name" may be a plain string or a list of choice tables. From a list only the first
            // entry's "Value" is used, and the result is null if the list is empty or its first
            // entry is not a table.
            if (object instanceof ObjectArray) {
                Object[] choices = getArray("name");
                if (choices.length > 0 && choices[0] instanceof Hashtable) {
                    // Use the first choice
                    result = (String) ((Hashtable) choices[0]).get("Value");
                }
            } else {
                result = getString("name");
            }
            return result;
        }

        /**
         * Follows the same rules as getName, applied to "title".
         */
        public String getTitle() {
            String result = null;
            Object object = get("title");
            if (object instanceof ObjectArray) {
                Object[] choices = getArray("title");
                if (choices.length > 0 && choices[0] instanceof Hashtable) {
                    // Use the first choice
                    result = (String) ((Hashtable) choices[0]).get("Value");
                }
            } else {
                result = getString("title");
            }
            return result;
        }
    }
}
