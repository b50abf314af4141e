/*
 * Exposes contact records of DTO type ContactData in two ways: getChildren builds the whole array
 * of Items at once, while getEnumeration turns this object into an Enumeration that fetches one
 * child at a time by index. The cursor lives in this instance, so only one walk can run at a time,
 * and each walk must start with getEnumeration.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Enumeration;
import java.util.Hashtable;

public class ContactData extends DubModel implements Enumeration {
    public static String DTO_TYPE = "ContactData";
    
    public static ContactData cast(IModel item) {
        return (item instanceof JsonModel) ? new ContactData((JsonModel) item) : null;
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
    }
    
    public ContactData(JsonModel data) {
        super(data);
    }
    
    public ContactData() {
        super(new Hashtable());
    }
    
    @Override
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
     * Both cursor fields are set by getEnumeration; before that call they are both zero, so
     * hasMoreElements returns false.
     */
    private int mEnumSize;
    private int mEnumCurrent;
    
    public Enumeration getEnumeration() {
        mEnumSize= size(DTO_TYPE);
        mEnumCurrent= 0;
        return this;
    }
    
    public boolean hasMoreElements() {
        return mEnumCurrent<mEnumSize;
    }
    
    /**
     * Does not check hasMoreElements. It reads the child at mEnumCurrent, advances, and wraps the
     * child; with three children the calls read indexes 0, 1 and 2, and then hasMoreElements
     * returns false.
     */
    public Object nextElement() {
        JsonModel ch= getChildAt(mEnumCurrent, DTO_TYPE);
        ++mEnumCurrent;
        return new Item(ch);
    }
}
