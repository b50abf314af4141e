/*
 * A DubModel of type ConnectionData. cast wraps any JsonModel, and getChildren gathers the base
 * class's children for that DTO type into Item wrappers that have no accessors of their own.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class ConnectionData extends DubModel {
    private static String DTO_TYPE = "ConnectionData";
    
    /**
     * Yields null for anything that is not a JsonModel.
     */
    public static ConnectionData cast(IModel item) {
        return (item instanceof JsonModel) ? new ConnectionData((JsonModel) item) : null;
    }
    
    public static class Item extends JsonModel {
        public Item(JsonModel data) {
            super(data);
        }
    }
    
    public ConnectionData(JsonModel data) {
        super(data);
    }
    
    public ConnectionData() {
        super(new Hashtable());
    }
    
    public String getDTOType() {
        return DTO_TYPE;
    }
    
    /**
     * When the base lookup returns null, the result is an empty array rather than null.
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
