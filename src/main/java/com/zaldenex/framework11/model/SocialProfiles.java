/*
 * Holds a list of social profile entries under the socialProfiles key, either read from an
 * existing JsonModel or built up from empty with addItem. getChildren wraps each stored hashtable
 * back into an Item.
 */
package com.zaldenex.framework11.model;

import java.util.Hashtable;

public class SocialProfiles extends JsonModel {
    public static SocialProfiles cast(IModel item) {
        return (item instanceof JsonModel) ? new SocialProfiles((JsonModel) item) : null;
    }
    
    public static class Item extends CommonItems.TypeValue {
        public Item(Hashtable data) {
            super(data);
        }
        
        public Item() {
            super(new Hashtable());
        }
    }
    
    public SocialProfiles(JsonModel data) {
        super(data);
    }
    
    public SocialProfiles() {
        super(new Hashtable());
    }
    
    /**
     * Null items are ignored; otherwise the item's backing hashtable is appended to the
     * socialProfiles array.
     */
    public void addItem(Item item) {
        if(item==null)
            return;
        addToArray("socialProfiles", item.getData());
    }
    
    /**
     * Returns an empty array, not null, when there is no data or no socialProfiles array.
     */
    public Item[] getChildren() {
        Item[] result= new Item[0];
        Hashtable ht= getData();
        if(ht!=null) {
            Object[] array= getArray("socialProfiles");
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
