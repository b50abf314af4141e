/*
 * Wraps a JSON model of banners: getChildren turns the "Banner" array into Item wrappers, and each
 * Item exposes its Link, its ImageUrl table wrapped as Images, and its SponsorName.
 */
package com.zaldenex.app.assoc.tmar.model;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

/**
 * Data model for banners
 *
 */
public class Banners extends JsonModel {
    /**
     * Any JsonModel is accepted and rewrapped; other models, or null, give null.
     */
    public static Banners cast(IModel model) {
        return (model instanceof JsonModel) ? new Banners((JsonModel) model) : null;
    }

    public Banners(JsonModel source) {
        super(source);
    }

    /**
     * Returns an empty array rather than null when there is no data or no "Banner" array; each
     * array element must be a Hashtable or the cast throws.
     */
    public Item[] getChildren() {
        Item[] images = new Item[0];

        Hashtable ht = getData();

        if (ht != null) {
            Object[] objects = getArray("Banner");

            if (objects != null) {
                images = new Item[objects.length];

                for (int i = 0; i < objects.length; i++) {
                    images[i] = new Item((Hashtable) objects[i]);
                }

                return images;
            }
        }

        return images;
    }

    /**
     * Information about a single banner
     *
     */
    public static class Item extends JsonModel {
        public Item(JsonModel source) {
            super(source);
        }

        public Item(Hashtable data) {
            super(data);
        }

        public String getLink() {
            return getString("Link");
        }

        /**
         * Returns null when the banner has no ImageUrl table.
         */
        public Images getImages() {
            Hashtable ht = getHashtable("ImageUrl");

            return (ht == null) ? null : new Images(ht);

        }

        /**
         * Returns the SponsorName value, or "" when the key is absent; a value that is not a
         * String throws ClassCastException.
         */
        public String getSponsorLink() {
            String objString = "";
            Object object = get("SponsorName");
            if (object != null) {
                objString = (String) object;
            }
            return objString;
        }
    }
}
