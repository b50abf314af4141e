/*
 * Parses JSON text with a single cursor: read sets mJson and mPos, and every helper reads the
 * character at mPos and moves it forward. readValue dispatches on the first character to
 * readObject, readArray, readString or a bare token. The object and array readers call readValue
 * again for each member. Any exception thrown along the way, such as running past the end of
 * truncated text, is caught in read and becomes a null result.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;

/**
 * Reads JSON text into the framework's models: an object becomes a Hashtable (a repeated key keeps
 * its last value), an array an ObjectArray, and every scalar a String (numbers and true/false as
 * their text). Nulls are left out. Malformed text gives null; text after the first value is
 * ignored.
 */
public class JsonReader {
	private String mJson;
	private int mPos;

	public JsonReader() {
	}

	public Object read(String json) {
		if (json == null) {
			return null;
		}
		mJson = json;
		mPos = 0;
		try {
			skipSpace();
			// A byte order mark is skipped only after leading whitespace; readValue then skips any
			// whitespace that follows it.
			if (mPos < mJson.length() && mJson.charAt(mPos) == '\uFEFF') {
				mPos++;
			}
			return readValue();
		} catch (Exception e) {
			return null;
		} finally {
			mJson = null;
		}
	}

	private Object readValue() {
		skipSpace();
		char c = mJson.charAt(mPos);
		switch (c) {
		case '{':
			return readObject();
		case '[':
			return readArray();
		case '"':
			return readString();
		default:
			int start = mPos;
			// A bare token runs up to the next delimiter, quote or whitespace. Anything
			// Double.parseDouble accepts counts as a number, for example 1e3 or NaN.
			while (mPos < mJson.length() && ",:]}\" \t\r\n".indexOf(mJson.charAt(mPos)) < 0) {
				mPos++;
			}
			String s = mJson.substring(start, mPos);
			if (s.equals("null")) {
				return null;
			}
			if (s.length() == 0 || !(s.equals("true") || s.equals("false") || isNumber(s))) {
				throw new IllegalArgumentException("Bad value at " + start);
			}
			return s;
		}
	}

	private Hashtable readObject() {
		Hashtable ht = new Hashtable();
		mPos++;
		skipSpace();
		if (mJson.charAt(mPos) == '}') {
			mPos++;
			return ht;
		}
		while (true) {
			skipSpace();
			String key = readString();
			skipSpace();
			expect(':');
			Object value = readValue();
			if (value != null) {
				ht.put(key, value);
			} else {
				// A null value also drops an earlier value of the same key, so {"a":1,"a":null}
				// gives an empty table.
				ht.remove(key);
			}
			skipSpace();
			// The separator is consumed before it is checked, so a comma leaves mPos at the next
			// member. A trailing comma, as in {"a":1,}, then fails in readString.
			if (mJson.charAt(mPos++) == '}') {
				return ht;
			}
			if (mJson.charAt(mPos - 1) != ',') {
				throw new IllegalArgumentException("Expected , or } at " + (mPos - 1));
			}
		}
	}

	private ObjectArray readArray() {
		ObjectArray a = new ObjectArray();
		mPos++;
		skipSpace();
		if (mJson.charAt(mPos) == ']') {
			mPos++;
			return a;
		}
		while (true) {
			Object value = readValue();
			// Nulls are skipped, so [1,null,2] yields two elements and every later index shifts
			// down by one.
			if (value != null) {
				a.add(value);
			}
			skipSpace();
			if (mJson.charAt(mPos++) == ']') {
				return a;
			}
			if (mJson.charAt(mPos - 1) != ',') {
				throw new IllegalArgumentException("Expected , or ] at " + (mPos - 1));
			}
		}
	}

	private String readString() {
		expect('"');
		StringBuffer sb = new StringBuffer();
		while (true) {
			char c = mJson.charAt(mPos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				c = mJson.charAt(mPos++);
				switch (c) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					sb.append((char) Integer.parseInt(mJson.substring(mPos, mPos + 4), 16));
					mPos += 4;
					break;
				default: sb.append(c); break; // \" \\ \/
				}
			} else {
				sb.append(c);
			}
		}
	}

	private static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void expect(char c) {
		if (mJson.charAt(mPos++) != c) {
			throw new IllegalArgumentException("Expected " + c + " at " + (mPos - 1));
		}
	}

	private void skipSpace() {
		while (mPos < mJson.length() && Character.isWhitespace(mJson.charAt(mPos))) {
			mPos++;
		}
	}
}
