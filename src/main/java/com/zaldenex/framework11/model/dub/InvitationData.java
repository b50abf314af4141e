package com.zaldenex.framework11.model.dub;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

import java.util.Hashtable;

/**
 * DubModel typed "InvitationData"; its DTO_TYPE is public, unlike most siblings.
 */
public class InvitationData extends DubModel {

	/**
	 * Constructor
	 */
	public InvitationData() {
		super(new Hashtable());
	}
	
	/**
	 * Constructor
	 */
	public InvitationData(JsonModel model) {
		super(model);
	}
	
	/**
	 * Cast from an abstract interface
	 * @param model
	 * @return
	 */
	public static InvitationData cast(IModel model) {
		// Gives null for anything that is not a JsonModel.
		InvitationData id = null;
		if (model instanceof JsonModel) {
			id = new InvitationData((JsonModel)model);
		}
		return id;
	}
	
	
	public String toJson() {
		// Adds C.SERVICE_TAG to "Tags", when set, just before serializing.
		if (C.SERVICE_TAG != null) {
			addToArray("Tags", C.SERVICE_TAG);
		}
		return super.toJson();
	}
	
	/**
	 * Get DTOType
	 * @return a string that describes the json
	 */
	public String getDTOType() {
		return DTO_TYPE;
	}
		
	public static String DTO_TYPE = "InvitationData";

}
