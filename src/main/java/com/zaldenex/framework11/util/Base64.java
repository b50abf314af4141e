package com.zaldenex.framework11.util;

/**
 * Standard Base64 with padding, on the platform codec. Encoding writes no line breaks; decoding
 * skips whitespace and line breaks.
 */
public class Base64 {

	public static String encode(byte[] data, int offset, int length) {
		return android.util.Base64.encodeToString(data, offset, length, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s, int offset, int length) {
		return android.util.Base64.decode(s.substring(offset, offset + length), android.util.Base64.DEFAULT);
	}
}
