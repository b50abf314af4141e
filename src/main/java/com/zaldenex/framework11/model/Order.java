package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Represents an order
 *
 */
public class Order extends JsonModel {
    /**
     * Cast the given IModel to Order
     *
     * @param data
     * @return
     */
    public static Order cast(IModel data) {
        // Any JsonModel is accepted and wrapped in a new Order, so this does not prove the data
        // holds order fields. Null or another model gives null.
        if (data instanceof JsonModel) {
            return new Order((JsonModel) data);
        } else {
            return null;
        }
    }

    /**
     * Construct an Order from the given JsonModel
     *
     * @param data
     */
    public Order(JsonModel data) {
        super(data);
    }

    /**
     * Construct an empty Order
     */
    public Order() {
        super(new Hashtable());
        // Fills the defaults so a new Order always carries every key.
        reset();
    }

    /**
     * Reset all fields to initial values.
     */
    public void reset() {
        // Customer ids default to "0" while the org, unit and product ids default to empty. Both
        // confirmations start false and the custom price starts at "0".
        setSubCustomerId("0");
        setMasterCustomerId("0");
        setOrgId("");
        setOrgUnitId("");
        setProductId("");
        set("backOrderConfirm", false);
        set("waitListConfirm", false);
        set("customPrice", "0");
    }

    /**
     * Set the sub-customer id associated with this order
     *
     * @param value
     */
    public void setSubCustomerId(String value) {
        set("subCustomerId", value);
    }

    /**
     * Set the product id associated with this order
     *
     * @param value
     */
    public void setProductId(String value) {
        set("productId", value);
    }

    /**
     * Set the organization id associated with this order
     *
     * @param value
     */
    public void setOrgId(String value) {
        set("orgId", value);
    }

    /**
     * Set the organization unit id associated with this order
     *
     * @param value
     */
    public void setOrgUnitId(String value) {
        set("orgUnitId", value);
    }

    /**
     * Set the master customer id associated with this order
     *
     * @param value
     */
    public void setMasterCustomerId(String value) {
        set("masterCustomerId", value);
    }

    /**
     * Get the order confirmation message.
     *
     * @return
     */
    public String getMessage() {
        // This key is capitalized, unlike the keys this class sets.
        return getString("Message");
    }
}
