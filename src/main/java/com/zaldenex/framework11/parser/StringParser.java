/*
 * Reads a whole input stream as characters in C.DEFAULT_ENCODING and wraps the text in a
 * StringModel; a null stream gives null, and the String overload returns null.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.StringModel;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class StringParser implements IParser {

	/**
	 *
	 * @param input
	 * @return contents
	 */
	public StringModel parse(InputStream input) {
		return new StringModel(toString(input));
	}

	@Override
	public IModel parse(String input) {
		return null;
	}

	static public String toString(InputStream anIn) {
		String ret = null;
		if (anIn != null) {
			StringBuffer sb = new StringBuffer();

			char[] chars = new char[8192];
			int len;
			try {
				Reader reader = new InputStreamReader(anIn, C.DEFAULT_ENCODING);
				// Reads up to 8192 characters at a time until read returns -1; an exception stops
				// reading but keeps whatever was appended so far.
				while ((len = reader.read(chars)) > 0) {
					// append to string:
					sb.append(chars, 0, len);
				}
			} catch (Throwable e) {
				// ignore, partial contents returned
			}
			ret = sb.toString();
		}
		return ret;
	}
}
