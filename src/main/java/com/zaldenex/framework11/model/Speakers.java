/*
 * Reads speaker entries out of a JsonModel, taking the list from speakerList or, when that is
 * absent, from speakers. Session items reach this class through getSpeakers, which wraps the
 * session record itself.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Speakers extends JsonModel {
    public static Speakers cast(IModel item) {
        return (item instanceof JsonModel ) ? new Speakers( (JsonModel )item ) : null;
    }
    
    public static class Item extends CommonItems.CustomerIds {
        public Item(Hashtable data) {
            super(data);
        }
        
        public String getName() {
            return getString("name");
        }
        
        public String getTitle() {
            return getString("title");
        }
        
        public String getKey() {
            return getString("key");
        }
        
        public String getCompanyName() {
            return getString("companyName");
        }
    }
    
    public Speakers(JsonModel data) {
        super(data);
    }
    
    /**
     * speakerList wins when both keys exist; with neither key, or no data, the result is an empty
     * array. Each element must be a Hashtable or the cast throws ClassCastException.
     */
    public Item[] getChildren() {
        Item[] result= new Item[0];
        Hashtable ht= getData();
        if(ht!=null) {
            Object[] array= getArray("speakerList");
            if(array==null) {
                array= getArray("speakers");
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
}
