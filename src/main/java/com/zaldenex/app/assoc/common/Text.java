package com.zaldenex.app.assoc.common;

/**
 * Text from the server made ready for display.
 */
public final class Text {

	private static final String[][] ENTITIES = { { "amp", "&" }, { "lt", "<" }, { "gt", ">" },
			{ "quot", "\"" }, { "apos", "'" }, { "nbsp", "\u00a0" } };

	private Text() {
	}

	/**
	 * Decodes the HTML character references in s (named ones for &amp; &lt; &gt; &quot; &apos;
	 * &nbsp;, and numeric ones); an unknown reference stays as it is. Null gives "".
	 */
	public static String escapeText(String s) {
		if (s == null) {
			return "";
		}
		int amp = s.indexOf('&');
		if (amp < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (amp >= 0) {
			sb.append(s, i, amp);
			int semi = s.indexOf(';', amp);
			String decoded = semi > amp + 1 ? decode(s.substring(amp + 1, semi)) : null;
			if (decoded != null) {
				sb.append(decoded);
				i = semi + 1;
			} else {
				sb.append('&');
				i = amp + 1;
			}
			amp = s.indexOf('&', i);
		}
		return sb.append(s.substring(i)).toString();
	}

	private static String decode(String ref) {
		if (ref.charAt(0) == '#') {
			try {
				boolean hex = ref.length() > 1 && (ref.charAt(1) == 'x' || ref.charAt(1) == 'X');
				int cp = Integer.parseInt(ref.substring(hex ? 2 : 1), hex ? 16 : 10);
				return new String(Character.toChars(cp));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		for (String[] e : ENTITIES) {
			if (e[0].equals(ref)) {
				return e[1];
			}
		}
		return null;
	}

	/** At most maxChars characters, ending in "..." when cut. Null gives "". */
	public static String truncateForDisplay(String s, int maxChars) {
		if (s == null) {
			return "";
		}
		if (s.length() <= maxChars) {
			return s;
		}
		return s.substring(0, Math.max(0, maxChars - 3)) + "...";
	}
}
