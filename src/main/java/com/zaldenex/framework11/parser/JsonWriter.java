/*
 * Serialises a value by recursive type dispatch in write, with writeArray for every array-like
 * type and quote for every string and key. The checks run in order, so a Map is written as an
 * object before the JsonModel, array, number and date cases are tried. Numbers that JsonReader
 * returned as Strings come out quoted: a read 12 is written back as "12".
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.util.ObjectArray;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes the framework's models as compact JSON text: tables as objects, ObjectArrays, lists and
 * arrays as arrays, models as their data, booleans and numbers as literals, dates as
 * "/Date(ms)/", and everything else as a quoted string. Slashes are not escaped.
 */
public class JsonWriter {

	public JsonWriter() {
	}

	public String write(Object value) {
		StringBuffer sb = new StringBuffer();
		write(sb, value);
		return sb.toString();
	}

	private void write(StringBuffer sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map) {
			sb.append('{');
			Iterator it = ((Map) v).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				// Keys go through String.valueOf, so an Integer key 5 becomes "5". Entries follow
				// the map's own iteration order, and null values are written as null rather than
				// left out.
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append('}');
		} else if (v instanceof JsonModel) {
			write(sb, ((JsonModel) v).getData());
		} else if (v instanceof ObjectArray) {
			writeArray(sb, ((ObjectArray) v).array());
		} else if (v instanceof Object[]) {
			writeArray(sb, (Object[]) v);
		} else if (v instanceof List) {
			writeArray(sb, ((List) v).toArray());
		} else if (v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			// JSON has no NaN or Infinity, so these values become null.
			sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : v.toString());
		} else if (v instanceof Date) {
			quote(sb, "/Date(" + ((Date) v).getTime() + ")/");
		} else {
			quote(sb, v.toString());
		}
	}

	private void writeArray(StringBuffer sb, Object[] a) {
		sb.append('[');
		for (int i = 0; i < a.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			write(sb, a[i]);
		}
		sb.append(']');
	}

	private static void quote(StringBuffer sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					String h = Integer.toHexString(c);
					sb.append("\\u").append("0000".substring(h.length())).append(h);
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
