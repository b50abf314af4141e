package com.zaldenex.framework11.dto;

import com.zaldenex.framework11.model.Messages;

/**
 * An easy wrapper to push messages to the dub server.
 */
public class DTOMessage extends DTOJson {
	
	/**
	 * The message item is the JsonModel whose toJson output becomes this DTO's body.
	 */
	public DTOMessage(String endpoint, Messages.Item message) {
		super(message);
	}

}
