package com.zaldenex.framework11.model;

import java.util.Hashtable;

/**
 * Name object, all fields optional.
 */
public class Name extends JsonModel {
	public Name(String prefix, String first, String last) {
		// Null parts are left out rather than stored, because set removes the key on null.
		super(new Hashtable());
		set("prefix", prefix);
		set("givenName", first);
		set("familyName", last);
	}
	
	public Name(Hashtable data) {
		super(data);
	}
	
	public Name(String json) {
		super(json);
	}
	
	/**
	 * @return Optional.
	 */
	public String getPrefix() {
		return getString("prefix");
	}
	
	/**
	 * @return Optional.
	 */
	public String getFirst() {
		return getString("givenName");
	}
	
	/**
	 * @return Optional.
	 */
	public String getLast() {
		return getString("familyName");
	}
	
	/**
	 * @return Optional, this function will build a name for you if none is set by the JSON feed.
	 */
	public String getFormatted() {
		String res = getString("formatted");
		if(res == null) {
			// Built only when "formatted" is absent. Example: "P", "F", "L" give "P F L", and only
			// "F" gives "F". No parts give "", not null.
			String prefix = getPrefix(), first = getFirst(), last = getLast();
			last = (last == null) ? "" : ((first == null && prefix == null) ? last : " " + last);
			first = (first == null) ? "" : ((prefix == null) ? first : " " + first);
			prefix = (prefix== null) ? "" : prefix;
			
			res = prefix + first + last;
		}
		return res;
	}
}
