/*
 * Reads the CardContextDataList array of a JsonModel into Item wrappers that add no accessors of
 * their own. CardData items reach this class through getCardContextData.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class CardContextData extends JsonModel {
    public static CardContextData cast(IModel item) {
        return (item instanceof JsonModel) ? new CardContextData((JsonModel) item) : null;
    }
    
    public static class Item extends JsonModel {
        public Item(Hashtable data) {
            super(data);
        }
    }
    
    public CardContextData(JsonModel data) {
        super(data);
    }
    
    /**
     * Returns an empty array when the data or the list is missing; each element must be a
     * Hashtable or the cast throws ClassCastException.
     */
    public Item[] getChildren() {
        Item[] result= new Item[0];
        Hashtable ht= getData();
        if(ht!=null) {
            Object[] array= getArray("CardContextDataList");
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
