/*
 * Collects JSON written through the inherited writer into an in-memory buffer.
 */
package com.org.json.me;

public class JSONStringer extends JSONWriter {
	
	public JSONStringer() {
		super(new StringWriter());
	}
	
	@Override
	public String toString() {
		// Returns the buffered text only while mode is 'd', otherwise null.
		return mode == 'd' ? writer.toString() : null;
	}
}
