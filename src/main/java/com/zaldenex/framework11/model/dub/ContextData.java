/*
 * A DubModel of type ContextData. cast wraps any JsonModel, and getChildren gathers the base
 * class's children under that DTO type into plain Item wrappers.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class ContextData extends DubModel {
    public static String DTO_TYPE = "ContextData";
    
    /**
     * Null for any input that is not a JsonModel.
     */
    public static ContextData cast(IModel item) {
        return (item instanceof JsonModel) ? new ContextData((JsonModel) item) : null;
    }
    
    public static class Item extends JsonModel {
        public Item(JsonModel data) {
            super(data);
        }
    }
    
    public ContextData(JsonModel data) {
        super(data);
    }
    
    public ContextData() {
        super(new Hashtable());
    }
    
    @Override
    public String getDTOType() {
        return DTO_TYPE;
    }
    
    /**
     * A null from the base lookup leaves an empty array, never null.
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
