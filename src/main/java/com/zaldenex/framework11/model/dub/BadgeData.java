/*
 * Carries badge entries as a DubModel whose DTO type is BadgeData. getChildren asks the inherited
 * getChildren(String) for the children under that type and wraps each one as an Item with a count
 * and a name.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class BadgeData extends DubModel {
    private static String DTO_TYPE = "BadgeData";
    
    public static BadgeData cast(IModel item) {
        return (item instanceof JsonModel) ? new BadgeData((JsonModel) item) : null;
    }
    
    public static class Item extends JsonModel {
        public Item(JsonModel data) {
            super(data);
        }
        
        public int getCount() {
            return getInt("Count");
        }
        
        public String getName() {
            return getString("Name");
        }
    }
    
    public BadgeData(JsonModel data) {
        super(data);
    }
    
    public BadgeData() {
        super(new Hashtable());
    }
    
    @Override
    public String getDTOType() {
        return DTO_TYPE;
    }
    
    /**
     * Unlike the hashtable-based lists, these children arrive as JsonModels from the base class,
     * so no cast is needed; a null from the base lookup gives an empty array.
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
