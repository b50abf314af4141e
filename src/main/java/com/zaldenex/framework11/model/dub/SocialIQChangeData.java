/*
 * Collects the fields that describe a change to another DTO. These are the original and changed
 * data, each passed through U.b64Encode, plus the changed DTO's type, the id, the parent type, the
 * action and an owner flag. Each setter overwrites its key.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.util.U;

import java.util.Hashtable;

public class SocialIQChangeData extends DubModel {
	static public String DTO_TYPE = "SocialIQChangeData";
	public SocialIQChangeData() {
		super(new Hashtable());
	}
	
	public String getDTOType() { return DTO_TYPE; }
	public void setOriginalDTOData(String b64orignalDTOData) {
		set("OriginalDTOBase64", U.b64Encode(b64orignalDTOData));
	}
	public void setChangeDTOData(String b64changeDTOData) {
		set("ChangeDTOBase64", U.b64Encode(b64changeDTOData));		
	}
	public void setChangeDTOType(String type) {
		set("ChangeDTOType", type);
	}
	public void setId(String id) {
		set("Id", id);
	}
	/**
	 * IsOwner is stored as the string "true" or "false", not as a boolean.
	 */
	public void setIsOwner(boolean trueFalse) {
		set("IsOwner", new Boolean(trueFalse).toString());
	}
	public void setAction(String action) {
		set("Action", action);
	}
	public void setParentType(String type) {
		set("ParentType", type);		
	}
}
