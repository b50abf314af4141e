package com.org.json.me;

import java.util.Hashtable;

/**
 * A JSON object on the platform's org.json, whose errors come as the unchecked
 * {@link JSONException}.
 */
public class JSONObject extends org.json.JSONObject {

	public JSONObject() {
	}

	/** Copies the entries of the table. */
	public JSONObject(Hashtable map) {
		super(map);
	}

	/** A null value removes the key. */
	@Override
	public JSONObject put(String key, Object value) {
		try {
			super.put(key, value);
			return this;
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/** Appends to the array under the key, or makes one when the key holds a value already. */
	@Override
	public JSONObject accumulate(String key, Object value) {
		try {
			super.accumulate(key, value);
			return this;
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
