/*
 * Wraps a JsonModel as an IDTO whose JSON is the model's own toJson output, or null without a
 * model.
 */
package com.zaldenex.framework11.dto;

import com.zaldenex.framework11.model.JsonModel;

public class DTOJson implements IDTO {

	public DTOJson(JsonModel data) {
		mData = data;
	}
	
	@Override
	public String toJson() {
		return mData == null ? null : mData.toJson();
	}

	/// DATA ////////
	
	private JsonModel mData;
	
}
