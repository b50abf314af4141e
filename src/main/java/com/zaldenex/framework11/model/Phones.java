package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Represents a phone numbers list.
 */
public class Phones extends JsonModel {
    /**
     * Cast the given IModel to a Phones
     *
     * @param data
     * @return
     */
    public static Phones cast(IModel data) {
        // Any JsonModel is wrapped. Null or another model gives null.
        if (data instanceof JsonModel) {
            return new Phones((JsonModel) data);
        } else {
            return null;
        }
    }

    /**
     * Construct a Phones from the given JsonModel
     *
     * @param data
     */
    public Phones(JsonModel data) {
        super(data);
    }

    /**
     * Construct a Phones from the given JSON string
     *
     * @param data
     */
    public Phones(String data) {
        super(data);
    }

    /**
     * Construct an empty Phones
     */
    public Phones() {
        super(new Hashtable());
    }

    /**
     * Add a phone item.
     *
     * @param item
     */
    public void addItem(Item item) {
        // Null items are skipped. Others are appended under "phoneNumbers", the same key
        // getChildren reads.
        if (item != null) {
            addToArray("phoneNumbers", item.getData());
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
            // This is the key addItem writes, so added items come back from here.
            Object[] list = getArray("phoneNumbers");
            if (list != null) {
                result = new Item[list.length];
                for (int i = 0; i < list.length; i++) {
                    // Elements must be Hashtables, or this cast throws ClassCastException.
                    result[i] = new Item((Hashtable) list[i]);
                }
            }
        }
        // Empty, never null, when there is no data or no list.
        return result;
    }

    /**
     * Represents a phone item.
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
