package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * This class represents a collection of Product objects.
 */
public class Products extends JsonModel {
    /**
     * Cast the given IModel to a Products
     *
     * @param data
     * @return
     */
    public static Products cast(IModel data) {
        // Any JsonModel is wrapped. Null or another model gives null.
        if (data instanceof JsonModel) {
            return new Products((JsonModel) data);
        } else {
            return null;
        }
    }

    /**
     * Construct a Products from the given JsonModel
     *
     * @param data
     */
    public Products(JsonModel data) {
        super(data);
    }

    /**
     * Get the list of products (contents may be null).
     *
     * @return
     */
    public Item[] getChildren() {
        // Get the contents
        Item[] result = new Item[0];
        Hashtable contents = getData();
        if (contents != null) {
            Object[] list = getArray("products");
            // "productList" is used only when "products" is absent. If both exist, only "products"
            // is read.
            if (list == null) {
                list = getArray("productList");
            }
            if (list != null) {
                result = new Item[list.length];
                for (int i = 0; i < list.length; i++) {
                    // Elements must be Hashtables, or this cast throws ClassCastException.
                    result[i] = new Item((Hashtable) list[i]);
                }
            }
        }
        // Empty, never null, when there is no data or neither list is present.
        return result;
    }

    /**
     * Get the single product item (contents may be null).
     *
     * @return
     */
    public Item getChild() {
        // Never returns null. Without data or a "product" entry, the result is an Item wrapping
        // null data.
        Hashtable contents = getData();
        // Get the product
        Item result = new Item(null);
        if (contents != null) {
            Object product = get("product");
            if (product != null) {
                // "product" must be a Hashtable, or this cast throws ClassCastException.
                result = new Item((Hashtable) product);
            }
        }
        return result;
    }

    public String[] getProductClassList() {
        return getStringArray("productClassList");
    }

    /**
     * Represents a product.
     */
    public static class Item extends JsonModel {
        public Item(Hashtable data) {
            super(data);
        }

        /**
         * Get the image URL
         *
         * @return
         */
        public String getImageUrl() {
            return getString("imageURL");
        }

        /**
         * Get the price available to members
         *
         * @return
         */
        public String getMemberPrice() {
            // This key is all lower case, unlike the camel-case keys around it.
            return getString("memberprice");
        }

        /**
         * Get the item name
         *
         * @return
         */
        public String getName() {
            return getString("name");
        }

        public String getParentProduct() {
            return getString("parentProduct");
        }

        public String getPrice() {
            return getString("price");
        }

        public String getProductClass() {
            return getString("productClass");
        }

        public String getProductCode() {
            return getString("productCode");
        }

        public String getSubsystem() {
            return getString("subsystem");
        }

        public String getBrandName() {
            return getString("brandName");
        }

        public String getCategory() {
            return getString("category");
        }

        public String getDescription() {
            // Prefers "descr" and reads "description" only when "descr" is missing.
            String description = getString("descr");
            if (description == null) {
                description = getString("description");
            }
            return description;
        }

        public String getId() {
            return getString("id");
        }

        public String getProductId() {
            return getString("productId");
        }

        public String getSubCategory() {
            return getString("subCategory");
        }
    }
}
