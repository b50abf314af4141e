/*
 * A DubModel over an empty hashtable whose only behavior is reporting AutopopRequestData as its
 * DTO type.
 */
package com.zaldenex.framework11.model.dub;

import java.util.Hashtable;

public class AutopopRequestData extends DubModel {
    private static String DTO_TYPE = "AutopopRequestData";
    
    public AutopopRequestData() {
        super(new Hashtable());
    }
    
    public String getDTOType() {
        return DTO_TYPE;
    }
}
