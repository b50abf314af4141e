package com.zaldenex.framework11.model;

/** If you need to support multiple types of data, use this.
 */
public interface IModel {
	/**
	 * The toString. Since we might have more than one implementation for JSON,
	 * this is safe and avoid down casting.
	 */
	@Override
	public String toString();
}
