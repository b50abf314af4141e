/*
 * Reads session listings and single session details out of a JSON hashtable. A Sessions wrapper is
 * built from any JsonModel through cast. getChildren turns the first list found under one of three
 * keys into Item views, and getChild wraps one detail object. Each Item reads string and date
 * fields by key and builds nested Speakers and FloorPlan views on request.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Sessions extends JsonModel {
    public static Sessions cast(IModel item) {
        return (item instanceof JsonModel) ? new Sessions((JsonModel) item) : null;
    }
    
    /**
     * One session record; each getter is a single keyed lookup, so the key spelling must match the
     * incoming JSON exactly, including the lowercase memberprice.
     */
    public static class Item extends JsonModel {
        public Item(Hashtable data) {
            super(data);
        }
        
        public String getTitle() {
            return getString("title");
        }
        
        public String getPrice() {
            return getString("price");
        }
        
        public String getMemberPrice() {
            return getString("memberprice");
        }
        
        public String getDescription() {
            return getString("description");
        }
        
        public String getStartDateTime() {
            return getString("startDateTime");
        }
        
        public String getEndDateTime() {
            return getString("endDateTime");
        }
        
        public long getStartDate() {
            return getDate("startDate");
        }
        
        public long getEndDate() {
            return getDate("endDate");
        }
        
        public String getLocation() {
            return getString("location");
        }
        
        public String getOrgId() {
            return getString("orgId");
        }
        
        public String getOrgUnitId() {
            return getString("orgUnitId");
        }
        
        public String getSessionId() {
            return getString("sessionId");
        }
        
        public String getId() {
            return getString("id");
        }
        
        public String getCategory() {
            return getString("category");
        }
        
        public String getRoom() {
            return getString("room");
        }
        
        /**
         * Reinterprets this same session record as a Speakers model, so speaker lists are read
         * from keys on the session itself.
         */
        public Speakers getSpeakers() {
            return Speakers.cast(this);
        }
        
        public FloorPlan getFloorPlan() {
            // When getHashtable yields null, null is returned rather than an empty FloorPlan.
            Hashtable ht= getHashtable("FloorPlan");
            return ((ht==null) ? null : new FloorPlan(ht));
        }
    }
    
    public Sessions(JsonModel data) {
        super(data);
    }
    
    /**
     * Keys are tried in a fixed order, SessionList, then Sessions, then results, and only the
     * first one present is used; with none of them, or no data, the result is an empty array,
     * never null.
     */
    public Item[] getChildren() {
        Item[] result= new Item[0];
        Hashtable ht= getData();
        if(ht!=null) {
            Object[] array= getArray("SessionList");
            if(array==null) {
                array= getArray("Sessions");
            }
            if(array==null) {
                array= getArray("results");
            }
            if(array!=null) {
                result= new Item[array.length];
                for(int i= 0; i<array.length; i++) {
                    result[i]= new Item((Hashtable)array[i]);
                }
                return result;
            }
        }
        return result;
    }
    
    public Item getChild() {
        // Starts as an Item with no data, so callers get a non-null Item even when neither
        // SessionDetail nor Session is present.
        Item result= new Item(null);
        Hashtable ht= getData();
        if(ht!=null) {
            Object obj= get("SessionDetail");
            if(obj==null) {
                obj= get("Session");
            }
            if(obj!=null) {
                result= new Item((Hashtable)obj);
            }
        }
        return result;
    }
    
    public String[] getSessionCategories() {
        return getStringArray("sessionCategories");
    }
}
