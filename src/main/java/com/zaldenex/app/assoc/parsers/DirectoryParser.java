/*
 * Turns newline-separated contact lines into DirectoryResultEntry objects, each backed by a
 * Hashtable filled from quote positions in the line.
 */
package com.zaldenex.app.assoc.parsers;

import com.zaldenex.app.assoc.tmar.model.DirectoryResultEntry;

import java.util.Hashtable;
import java.util.Vector;

public class DirectoryParser {

	public Object parse (String text) {
		Vector<Object> list = null;
		if (text == null || "".equalsIgnoreCase(text)) {
	return list;
		}
		// split drops trailing empty strings, so text made only of newlines gives an empty array
		// and parse returns null.
		String[] contactStrings = text.split("\n");
		if (contactStrings != null && contactStrings.length > 0) {
			list = new Vector<Object>();
			for (int index = 0; index < contactStrings.length; index++) {
				list.add(fromCommaString(contactStrings[index]));
			}
		}	
		return list;
	}
	
	public static DirectoryResultEntry fromCommaString(String item) {
		DirectoryResultEntry entry;
		if (null == item) {
			entry = null;
		} else {
			Hashtable<String, String> table = new Hashtable<String, String>(); 
			entry = new DirectoryResultEntry(table);
			parseValues(item, table);
				
		}
		return entry;
		
	}
	
	private static Hashtable<String, String> parseValues (
			String value, Hashtable<String, String>table) {
				// Expects three quoted fields and then an unquoted one. For
				// "Ann","Lee","Annie",alee, index 1 skips the opening quote, and +3 skips a
				// closing quote, a comma and the next opening quote. The final +2 skips the last
				// quote and comma. The fields come out as Ann, Lee, Annie and alee. If a quote is
				// missing, indexOf returns -1 and substring throws.
				int startingindex = 1;
				int endindex = value.indexOf('"', startingindex);
				table.put ("firstname", value.substring(startingindex, endindex));
				
				startingindex = endindex+3;
				endindex = value.indexOf('"',startingindex);
				table.put("lastname", value.substring(startingindex,endindex));
				
				startingindex = endindex+3;
				endindex = value.indexOf('"',startingindex);
				table.put("preferredname", value.substring(startingindex,endindex));
				
				startingindex  = endindex+2;
				endindex = value.length();
				table.put("username", value.substring(startingindex,endindex));
				return table;
}

}
