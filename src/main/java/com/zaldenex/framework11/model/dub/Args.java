/*
 * Reads the Args array of a JsonModel into Item name and value pairs, keyed by capitalized Name
 * and Value. ActionInfo reaches this class through getArgs.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class Args extends JsonModel {
    public static Args cast(IModel item) {
        return (item instanceof JsonModel) ? new Args((JsonModel) item) : null;
    }
    
    public static class Item extends JsonModel {
        /**
         * Starts from an empty record, for building an argument from scratch.
         */
        public Item() {
            super(new Hashtable());
        }
        
        public Item(Hashtable data) {
            super(data);
        }
        
        public String getName() {
            return getString("Name");
        }
        
        public String getValue() {
            return getString("Value");
        }
    }
    
    public Args(JsonModel data) {
        super(data);
    }
    
    /**
     * Yields an empty array when the data or the Args array is missing; each element must be a
     * Hashtable or the cast throws ClassCastException.
     */
    public Item[] getChildren() {
        Item[] result= new Item[0];
        Hashtable ht= getData();
        if(ht!=null) {
            Object[] array= getArray("Args");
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
