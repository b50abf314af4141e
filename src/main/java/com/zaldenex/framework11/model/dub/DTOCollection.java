/*
 * Reads a DTO collection response. getChildren wraps each hashtable in the array under the
 * inherited DTOCOLLECTION key as an Item, and isResultTrue and isSuccess read boolean flags. The
 * error and notification views reinterpret this same record.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class DTOCollection extends DubModel {
    public static DTOCollection cast(IModel item) {
        return (item instanceof JsonModel) ? new DTOCollection((JsonModel) item) : null;
    }
    
    public static class Item extends JsonModel {
        /**
         * Creates an item from a DTO type name through the JsonModel string constructor.
         */
        public Item(String dtoType) {
            super(dtoType);
        }
        
        public Item(Hashtable data) {
            super(data);
        }
    }
    
    public DTOCollection(JsonModel data) {
        super(data);
    }
    
    /**
     * No data, or no DTOCOLLECTION array, gives an empty array; elements that are not Hashtables
     * make the cast throw ClassCastException.
     */
    public Item[] getChildren() {
        Item[] result= new Item[0];
        Hashtable ht= getData();
        if(ht!=null) {
            Object[] array= getArray(DTOCOLLECTION);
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
    
    public boolean isResultTrue() {
        return getBoolean("IsResultTrue");
    }
    
    public boolean isSuccess() {
        return getBoolean("IsSuccess");
    }
    
    public ErrorCollection getErrorCollection() {
        return ErrorCollection.cast(this);
    }
    
    public NotificationMessageData getNotificationMessageData() {
        return NotificationMessageData.cast(this);
    }
}
