package com.org.json.me;

/**
 * A JSON array on the platform's org.json.
 */
public class JSONArray extends org.json.JSONArray {

	public JSONArray() {
	}

	/** Parses JSON array text. */
	public JSONArray(String json) throws org.json.JSONException {
		super(json);
	}

	@Override
	public JSONArray put(Object value) {
		super.put(value);
		return this;
	}
}
