/*
 * Provides a DTO that reports "PersonData" as its type. One constructor shares an existing
 * JsonModel's data, and the other starts from an empty Hashtable.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class PersonData extends DubModel {
	static private String DTO_TYPE = "PersonData";
	static public PersonData cast(IModel dto) { return (dto instanceof JsonModel)? new PersonData((JsonModel) dto) : null; }
	public PersonData(JsonModel data) {
		super(data);
	}	
	public PersonData() {
		super(new Hashtable());
	}
	public String getDTOType() { return DTO_TYPE; }

}
