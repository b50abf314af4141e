/*
 * Keeps a list of URL entries under the urls key. The list is read from an existing JsonModel or
 * built from an empty hashtable with addItem, and it is read back through getChildren.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class Urls extends JsonModel {
    public static Urls cast(IModel item) {
        return (item instanceof JsonModel) ? new Urls((JsonModel) item) : null;
    }
    
    public static class Item extends CommonItems.TypeValue {
        public Item(Hashtable data) {
            super(data);
        }
        
        public Item() {
            super(new Hashtable());
        }
    }
    
    public Urls(JsonModel data) {
        super(data);
    }
    
    public Urls() {
        super(new Hashtable());
    }
    
    /**
     * A null item is skipped; otherwise its backing hashtable is appended to the urls array.
     */
    public void addItem(Item item) {
        if(item==null)
            return;
        addToArray("urls", item.getData());
    }
    
    /**
     * Gives an empty array, not null, when the data or the urls array is missing.
     */
    public Item[] getChildren() {
        Item[] result= new Item[0];
        Hashtable ht= getData();
        if(ht!=null) {
            Object[] array= getArray("urls");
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
