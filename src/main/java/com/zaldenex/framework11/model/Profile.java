package com.zaldenex.framework11.model;

import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;

/**
 * Represents a user profile.
 */
public class Profile extends JsonModel {
    /**
     * Cast the given IModel to a Profile
     *
     * @param data
     * @return
     */
    public static Profile cast(IModel data) {
        // Any JsonModel is wrapped. Null or another model gives null.
        if (data instanceof JsonModel) {
            return new Profile((JsonModel) data);
        } else {
            return null;
        }
    }

    /**
     * Construct a Profile from the given JsonModel
     *
     * @param data
     */
    public Profile(JsonModel data) {
        super(data);
    }

    /**
     * Construct an empty Profile
     */
    public Profile() {
        super(new Hashtable());
    }

    /**
     * Get the details Item
     */
    public Item getChild() {
        // Never returns null. Without data or an "entry" value, the result is an Item wrapping
        // null data.
        Hashtable contents = getData();
        // Get the details item
        Item result = new Item(null);
        if (contents != null) {
            Object entry = get("entry");
            if (entry != null) {
                // "entry" must be a Hashtable, or this cast throws ClassCastException.
                result = new Item((Hashtable) entry);
            }
        }
        return result;
    }

    /**
     * Contains details about a profile item.
     */
    public static class Item extends Contacts.Item {
        public Item(Hashtable data) {
            super(data);
        }

        /**
         * Default constructor
         */
        public Item() {
            super(new Hashtable());
        }

        /**
         * Convert this item to a JSON string, adding empty lists for
         * missing addresses, emails, phone numbers and urls
         */
        @Override
        public String toJson() {
            // Adds an empty list for each of the four keys that is missing, so the JSON always
            // contains all of them. Lists that already exist, even empty ones, are left untouched.
            if (get("addresses") == null) {
                set("addresses", new ObjectArray());
            }
            if (get("emails") == null) {
                set("emails", new ObjectArray());
            }
            if (get("phoneNumbers") == null) {
                set("phoneNumbers", new ObjectArray());
            }
            if (get("urls") == null) {
                set("urls", new ObjectArray());
            }
            // The empty lists are stored on this item before serializing, so they stay after the
            // call.
            return super.toJson();
        }
    }
}
