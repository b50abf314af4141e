package com.zaldenex.framework11.dto;

/**
 * The common type for payloads that are rendered as a single JSON string.
 */
public interface IDTO {
	
	/**
	 * Converts this dto representation into a JSON string.
	 * 
	 * @return The JSON string.
	 */
	public String toJson();

}
