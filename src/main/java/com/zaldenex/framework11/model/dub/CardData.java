/*
 * A DubModel of type CardData whose children come from the inherited getChildren(String) under
 * that type and are wrapped as Items. Each Item can reinterpret its own record as CardContextData
 * to read a nested CardContextDataList.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class CardData extends DubModel {
    private static String DTO_TYPE = "CardData";
    
    public static CardData cast(IModel item) {
        return (item instanceof JsonModel) ? new CardData((JsonModel) item) : null;
    }
    
    public static class Item extends JsonModel {
        public Item(JsonModel data) {
            super(data);
        }
        
        public CardContextData getCardContextData() {
            return CardContextData.cast(this);
        }
    }
    
    public CardData(JsonModel data) {
        super(data);
    }
    
    public CardData() {
        super(new Hashtable());
    }
    
    @Override
    public String getDTOType() {
        return DTO_TYPE;
    }
    
    /**
     * A null from the base lookup leaves the empty array as the result, so callers never receive
     * null.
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
