/*
 * Provides a DTO of type "PrincipleData" with no fields of its own. One constructor shares an
 * existing JsonModel's data, the other starts empty, and cast returns null for input that is not a
 * JsonModel.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class PrincipleData extends DubModel {
	static private String DTO_TYPE = "PrincipleData";
	static public PrincipleData cast(IModel dto) { return (dto instanceof JsonModel)? new PrincipleData((JsonModel) dto) : null; }
	public PrincipleData(JsonModel data) {
		super(data);
	}	
	public PrincipleData() {
		super(new Hashtable());
	}
	public String getDTOType() { return DTO_TYPE; }
}
