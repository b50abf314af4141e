/*
 * Builds and reads filter criteria stored under the CriteriaFilters array. addChild appends one
 * criterion hashtable per call, and getChildren reads the entries back through the inherited
 * getChildren(String) as Item wrappers.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;

public class CriteriaFilters extends DubModel {
    static String DTO_TYPE = "CriteriaFilters";
    
    public static CriteriaFilters cast(IModel item) {
        return (item instanceof JsonModel) ? new CriteriaFilters((JsonModel) item) : null;
    }
    
    public static class Item extends JsonModel {
        public Item(JsonModel data) {
            super(data);
        }
    }
    
    public CriteriaFilters(JsonModel data) {
        super(data);
    }
    
    public CriteriaFilters() {
        super(new Hashtable());
    }
    
    public String getDTOType() {
        return DTO_TYPE;
    }
    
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
    
    /**
     * Each entry records header under the DTOTYPE key, key under DTOPROPERTYNAME, and value as
     * Criteria; IsUnion is stored as the string true, not as a boolean.
     */
    public void addChild(String header, String key, String value) {
        Hashtable ht= new Hashtable();
        ht.put(DTOTYPE, header);
        ht.put(DTOPROPERTYNAME, key);
        ht.put("Criteria", value);
        ht.put("IsUnion", "true");
        addToArray(DTO_TYPE, ht);
    }
    @Override
	protected ObjectArray getObjectArray(String key) {
		return super.getObjectArray(key);
	}
}
