/*
 * A DubModel of type ContactLiteData whose children, from the inherited getChildren(String),
 * become Items built on Contacts.Item. Each Item adds work and personal map details, read from the
 * nested workMapInfo and personalMapInfo objects.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class ContactLiteData extends DubModel {
    private static String DTO_TYPE = "ContactLiteData";
    
    public static ContactLiteData cast(IModel item) {
        return (item instanceof JsonModel) ? new ContactLiteData((JsonModel) item) : null;
    }
    
    public static class Item extends Contacts.Item {
        public Item() {
            super(new Hashtable());
        }
        
        public Item(Hashtable data) {
            super(data);
        }
        
        public Item(JsonModel item) {
            super(item);
        }
        
        /**
         * Null when the record has no workMapInfo hashtable, otherwise a new MapInfo over it;
         * getPersonalMapInfo follows the same rule for personalMapInfo.
         */
        public MapInfo getWorkMapInfo() {
            Hashtable ht= getHashtable("workMapInfo");
            return ((ht==null) ? null : new MapInfo(ht));
        }
        
        public MapInfo getPersonalMapInfo() {
            Hashtable ht= getHashtable("personalMapInfo");
            return ((ht==null) ? null : new MapInfo(ht));
        }
    }
    
    public ContactLiteData(JsonModel data) {
        super(data);
    }
    
    public ContactLiteData() {
        super(new Hashtable());
    }
    
    @Override
    public String getDTOType() {
        return DTO_TYPE;
    }
    
    /**
     * A null base lookup yields an empty array, so the result is never null.
     */
    public Item[] getChildren() {
        Item[] result= new Item[0];
        JsonModel[] array= getChildren(DTO_TYPE);
        if(array!=null) {
            result= new Item[array.length];
            for(int i= 0; i<array.length; i++) {
                result[i]= new Item(array[i]);
            }
            array= null;
            return result;
        }
        return result;
    }
}
