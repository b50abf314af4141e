package com.org.json.me;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON text to a writer, one call per token: object()/endObject(), array()/endArray(),
 * key() and value(). The mode tells what may come next: 'i' initial, 'o' a key in an object,
 * 'k' a value after a key, 'a' a value in an array, 'd' done. Keys may repeat.
 */
public class JSONWriter {
	private static final int MAXDEPTH = 64;

	/** Whether a comma goes before the next value or key. */
	private boolean comma;

	protected char mode;

	/** The open objects ('k') and arrays ('a'). */
	private char[] stack = new char[MAXDEPTH];

	private int top;

	protected Writer writer;

	public JSONWriter(Writer w) {
		comma = false;
		mode = 'i';
		top = 0;
		writer = w;
	}

	/** Writes the start of a value, with its comma in an array. */
	private void begin(String s, String error) {
		if (mode != 'i' && mode != 'a' && mode != 'k') {
			throw new JSONException(error);
		}
		write((mode == 'a' && comma) ? "," + s : s);
	}

	private void write(String s) {
		try {
			writer.write(s);
		} catch (IOException e) {
			throw new JSONException(e);
		}
	}

	public JSONWriter array() {
		begin("[", "Misplaced array.");
		push('a');
		return this;
	}

	public JSONWriter object() {
		begin("{", "Misplaced object.");
		push('k');
		return this;
	}

	public JSONWriter endArray() {
		return end('a', "]");
	}

	public JSONWriter endObject() {
		return end('o', "}");
	}

	private JSONWriter end(char m, String s) {
		if (mode != m) {
			throw new JSONException(m == 'o' ? "Misplaced endObject." : "Misplaced endArray.");
		}
		write(s);
		top -= 1;
		mode = top == 0 ? 'd' : (stack[top - 1] == 'a' ? 'a' : 'o');
		comma = true;
		return this;
	}

	public JSONWriter key(String s) {
		if (s == null) {
			throw new JSONException("Null key.");
		}
		if (mode != 'o') {
			throw new JSONException("Misplaced key.");
		}
		write((comma ? "," : "") + org.json.JSONObject.quote(s) + ":");
		mode = 'k';
		return this;
	}

	/**
	 * Appends a value: null, a boolean or number as a literal, JSON text of a JSONString, object or
	 * array as it is, anything else as a quoted string.
	 */
	public JSONWriter value(Object o) {
		String s;
		if (o == null) {
			s = "null";
		} else if (o instanceof Boolean || o instanceof Number) {
			s = o.toString();
		} else if (o instanceof JSONString) {
			s = ((JSONString) o).toJSONString();
		} else if (o instanceof org.json.JSONObject || o instanceof org.json.JSONArray) {
			s = o.toString();
		} else {
			s = org.json.JSONObject.quote(o.toString());
		}
		begin(s, "Value out of sequence.");
		mode = mode == 'i' ? 'd' : (mode == 'k' ? 'o' : mode);
		comma = true;
		return this;
	}

	private void push(char c) {
		if (top >= MAXDEPTH) {
			throw new JSONException("Nesting too deep.");
		}
		stack[top] = c;
		top += 1;
		mode = c == 'a' ? 'a' : 'o';
		comma = false;
	}
}
