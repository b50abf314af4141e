package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Represents a list of photos
 *
 */
public class Photos extends JsonModel {
    /**
     * Cast the given IModel to a Photos
     *
     * @param data
     * @return
     */
    public static Photos cast(IModel data) {
        // Any JsonModel is wrapped. Null or another model gives null.
        if (data instanceof JsonModel) {
            return new Photos((JsonModel) data);
        } else {
            return null;
        }
    }

    /**
     * Construct a Photos from the given JsonModel
     *
     * @param data
     */
    public Photos(JsonModel data) {
        super(data);
    }

    /**
     * Construct an empty Photos
     */
    public Photos() {
        super(new Hashtable());
    }

    /**
     * Add a photos item.
     *
     * @param item
     */
    public void addItem(Item item) {
        // Null items are skipped. Others are appended under "photos", the key getChildren reads.
        if (item != null) {
            addToArray("photos", item.getData());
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
            Object[] list = getArray("photos");
            if (list != null) {
                result = new Item[list.length];
                for (int i = 0; i < list.length; i++) {
                    // Elements must be Hashtables, or this cast throws ClassCastException.
                    result[i] = new Item((Hashtable) list[i]);
                }
            }
        }
        // Empty, never null, when there is no data or no "photos" list.
        return result;
    }

    /**
     * This class handles a photos item.
     */
    public static class Item extends CommonItems.TypeValue {
        public Item(Hashtable data) {
            super(data);
        }

        /**
         * Default constructor
         */
        public Item() {
            super(new Hashtable());
        }
    }
}
