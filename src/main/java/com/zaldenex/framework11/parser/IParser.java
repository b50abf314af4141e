package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.model.IModel;

/**
 * Turns text into a model. Stream-based implementations return null here.
 */
public interface IParser {

	/**
	 * Parses the given text into a model
	 * @param input
	 * @return model
	 */
	IModel parse(String input);
}
