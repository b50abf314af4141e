/*
 * Contract for objects that supply their own JSON text representation.
 */
package com.org.json.me;

public interface JSONString {
	
	public String toJSONString();
}
