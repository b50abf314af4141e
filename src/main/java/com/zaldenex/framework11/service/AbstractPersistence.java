/*
 * Stores strings under string keys, with subclasses supplying the actual get, put, delete,
 * contains and keys operations. Byte arrays, Hashtables and streams are layered on top by turning
 * them into strings: bytes are decoded with C.DEFAULT_ENCODING, and Hashtables are written as
 * JSON. The read methods mirror this. getBytes re-encodes the stored string, and getHashtable
 * parses it back from JSON. Encoding and I/O exceptions are printed and swallowed, so callers see
 * a null result or a skipped write instead of an exception.
 */
package com.zaldenex.framework11.service;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.parser.JsonReader;
import com.zaldenex.framework11.parser.JsonWriter;
import com.zaldenex.framework11.util.U;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public abstract class AbstractPersistence {
	protected static final int DB_VERSION = 1;
	
	protected void reclaim(long requested) {}
	protected abstract String getString(String key);
	protected abstract void put(String key, String value);
	protected abstract void delete(String key);
	protected abstract boolean contains(String key);
	protected abstract String[] keys();
	
	public void put(String key, byte[] value) {
		try {
			// The bytes are stored as text decoded with C.DEFAULT_ENCODING. If the encoding is
			// rejected, the stack trace is printed and nothing is stored.
			put(key, new String(value, C.DEFAULT_ENCODING));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void put(String key, Hashtable value) {
		// A null key or a null table is ignored without writing anything.
		if (key != null && value != null) {
			JsonWriter jsonWriter = new JsonWriter();
			String jsonData = jsonWriter.write(value);
			put(key, jsonData);
		}
	}
	
	public byte[] getBytes(String key) {
		byte[] data = null;
		if (key != null) {
			String s = getString(key);
			if (s != null) {
				try {
					data = s.getBytes(C.DEFAULT_ENCODING);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}
	
	public Hashtable getHashtable(String key) {
		Hashtable h = null;
		if (key != null) {
			JsonReader jsonReader = new JsonReader();
			String jsonData = getString(key);
			if (jsonData != null) {
				Object o = jsonReader.read(jsonData);
				// Stored JSON that parses to an array or a scalar yields null, the same as a
				// missing key.
				if (o instanceof Hashtable) {
					h = (Hashtable) o;
				}
			}
		}
		return h;
	}
	
	// Stream must support mark/reset; it is rewound before and after reading
	public void put(String url, InputStream st) {
		// A stream without mark support is ignored entirely, and the existing entry is left
		// untouched.
		if (url != null && st != null && st.markSupported()) {
			// The old entry is removed before reading. A stream that fails or turns out empty
			// therefore leaves the key absent rather than holding stale data.
			if (contains(url)) {
				delete(url);
			}
			ByteArrayOutputStream bout = null;
			try {
				bout = new ByteArrayOutputStream();
				// Rewinds to the caller's mark so the whole marked content is copied. If reset
				// throws, the key stays deleted.
				st.reset();
				
				byte[] buf = new byte[8192];
				int len = -1;
				while( (len = st.read(buf)) > 0 ) {
					bout.write(buf, 0, len);
				}
				buf = null;
				
				// An empty stream, for example 0 bytes read, stores nothing.
				if (bout.toByteArray().length > 0) {
					put(url, bout.toByteArray());
				}
				
				// Rewinds again so the caller can still read the stream from its mark after it has
				// been stored.
				st.reset();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				U.closeOut(bout);
			}
		}
	}
}
