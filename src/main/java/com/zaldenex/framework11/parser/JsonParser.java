/*
 * Wraps the given text, unchanged, in a JsonModel and returns that as the model.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;

public class JsonParser implements IParser {

	@Override
	public IModel parse(String input) {
		JsonModel model = new JsonModel(input);
		return model;
	}

}
