/*
 * Reads the subsystemList array of a JsonModel into Item views that each expose a description and
 * a subsystem value by key.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Subsystems extends JsonModel {
    /**
     * Yields null for any input that is not a JsonModel.
     */
    public static Subsystems cast(IModel item) {
        return (item instanceof JsonModel) ? new Subsystems((JsonModel) item) : null;
    }
    
    public static class Item extends JsonModel {
        public Item(Hashtable data) {
            super(data);
        }
        
        public String getDescription() {
            return getString("description");
        }
        
        public String getSubsystem() {
            return getString("subsystem");
        }
    }
    
    public Subsystems(JsonModel data) {
        super(data);
    }
    
    /**
     * An absent subsystemList, or absent data, gives an empty array, never null; elements that are
     * not Hashtables throw ClassCastException on the cast.
     */
    public Item[] getChildren() {
        Item[] result= new Item[0];
        Hashtable ht= getData();
        if(ht!=null) {
            Object[] array= getArray("subsystemList");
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
