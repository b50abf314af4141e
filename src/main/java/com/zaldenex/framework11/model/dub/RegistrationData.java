/*
 * Builds a registration DTO and fills in its notification and card fields when it is serialised to
 * JSON.
 */
package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

public class RegistrationData extends DubModel {
	static private String DTO_TYPE = "RegistrationData";
	/**
	 * Stops C.SERVICE_TAG from being appended to "Tags" a second time when toJson is called more
	 * than once on the same object.
	 */
	private boolean serviceTagAdded = false;
	static public RegistrationData cast(IModel dto) { return (dto instanceof JsonModel)? new RegistrationData((JsonModel) dto) : null; }
	public RegistrationData(JsonModel data) {
		super(data);
	}	
	public RegistrationData() {
		super(new Hashtable());
	}
	/**
	 * Each call copies the current "Email" value into DataToNotifyPerson and resets the fixed
	 * fields, so repeated calls give the same result apart from the guarded tag.
	 */
	public String toJson() {
		// When C.SERVICE_TAG is null, no tag is added and the flag stays false.
		if (C.SERVICE_TAG != null && !serviceTagAdded) {
			addToArray("Tags", C.SERVICE_TAG);
			serviceTagAdded = true;
		}
		set("DataToNotifyPerson", getString("Email"));
		set("NotificationTypeName", "Email");

		set("CardTypeId", 1);
		set("PrincipalTypeId", 1);
		set("IsPrimary", true);
		return super.toJson();
	}
	public String getDTOType() { return DTO_TYPE; }

}
