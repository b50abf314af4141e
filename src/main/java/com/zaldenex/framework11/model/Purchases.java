package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * This class provides access to a list of purchases.
 *
 */
public class Purchases extends JsonModel {
    /**
     * Cast the given IModel to a Purchases
     *
     * @param data
     * @return
     */
    public static Purchases cast(IModel data) {
        // Any JsonModel is wrapped. Null or another model gives null.
        if (data instanceof JsonModel) {
            return new Purchases((JsonModel) data);
        } else {
            return null;
        }
    }

    /**
     * Construct a Purchases from the given JsonModel
     *
     * @param data
     */
    public Purchases(JsonModel data) {
        super(data);
    }

    /**
     * Get the list of purchases (contents may be null).
     *
     * @return
     */
    public Item[] getChildren() {
        // Get the contents
        Item[] result = new Item[0];
        Hashtable contents = getData();
        if (contents != null) {
            // Only "purchaseList" is read. Without it the result is an empty array, never null.
            Object[] list = getArray("purchaseList");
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
     * Get the list of subsystems (contents may be null).
     *
     * @return
     */
    public Subsystems getSubsystemList() {
        // Passes this purchase data itself, so the subsystem list is looked up in the same data.
        return Subsystems.cast(this);
    }

    /**
     * Represents a purchases item.
     */
    public static class Item extends JsonModel {
        public Item(Hashtable data) {
            super(data);
        }

        public String getInvoiceNo() {
            return getString("invoiceNo");
        }

        /**
         * Amounts are returned as the stored strings, with no numeric parsing.
         */
        public String getOpenBalance() {
            return getString("openBalance");
        }

        public String getOrderLineNo() {
            return getString("orderLineNo");
        }

        public String getOrderNo() {
            return getString("orderNo");
        }

        public String getShortName() {
            return getString("shortName");
        }

        public String getSubsystem() {
            return getString("subsystem");
        }

        public String getTotalAmount() {
            return getString("totalAmount");
        }

        /**
         * Unlike the other fields, the order date comes back as a long from getDate.
         */
        public long getOrderDate() {
            return getDate("orderDate");
        }
    }
}
