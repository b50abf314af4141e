package com.zaldenex.framework11.util;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.FrameworkConfig;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Static helpers shared by the framework and the app. None of them throws on bad input.
 */
public class U {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static void closeOut(OutputStream os) {
		try {
			if (os != null) os.close();
		} catch (Throwable t) {
		}
	}

	public static void closeIn(InputStream is) {
		try {
			if (is != null) is.close();
		} catch (Throwable t) {
		}
	}

	/**
	 * Splits on every separator and keeps empty tokens: n separators give n+1 tokens.
	 */
	public static String[] split(String s, char sep) {
		if (s == null) return null;
		Vector v = new Vector();
		int last = 0, i;
		while ((i = s.indexOf(sep, last)) >= 0) {
			v.addElement(s.substring(last, i));
			last = i + 1;
		}
		v.addElement(s.substring(last));
		String[] rc = new String[v.size()];
		v.copyInto(rc);
		return rc;
	}

	/** Debug trace of a request; true when it is served from the cache. */
	public static void d(int requestId, Request req, boolean fromCache) {
		if (C.DEBUG && req != null) {
			log("REQ " + requestId + (fromCache ? " cache " : " net ")
					+ (req.getRequestType() == Request.TYPE_POST ? "POST " : "GET ") + req.getUri());
		}
	}

	/** Debug trace of a response; true when it is served from the cache. */
	public static void d(int requestId, Response resp, boolean fromCache) {
		if (C.DEBUG && resp != null) {
			log("RESP " + requestId + (fromCache ? " cache" : " net") + " code=" + resp.getErrorCode()
					+ " err=" + resp.getErrorText() + " " + resp.getPayload());
		}
	}

	private static void log(String line) {
		if (C.DEBUG_LOG == FrameworkConfig.LOG_SYSTEM_OUT) {
			System.out.println(line);
		} else {
			Util.d(line);
		}
	}

	/**
	 * The stream's encoding, from a byte order mark; UTF-8 otherwise. The stream is left at its
	 * start.
	 */
	public static String getContentEncoding(InputStream is) {
		String rc = C.DEFAULT_ENCODING;
		try {
			is.mark(Integer.MAX_VALUE);
			int a = is.read(), b = is.read();
			if ((a == 0xFE && b == 0xFF) || (a == 0xFF && b == 0xFE)) {
				rc = "UTF-16";
			}
			is.reset();
		} catch (Throwable t) {
		}
		return rc;
	}

	public static String URLEncode(String s) {
		try {
			return s == null ? null : java.net.URLEncoder.encode(s, C.DEFAULT_ENCODING);
		} catch (Exception e) {
			return s;
		}
	}

	public static String b64Encode(String s) {
		try {
			if (s == null) return null;
			byte[] b = s.getBytes(C.DEFAULT_ENCODING);
			return Base64.encode(b, 0, b.length);
		} catch (Exception e) {
			return null;
		}
	}

	/** Reads the whole stream and decodes it at once; on a failed read, what was read so far. */
	public static StringBuffer convertToString(InputStream is) {
		if (is == null) return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int c;
			while ((c = is.read(buf)) > 0) {
				baos.write(buf, 0, c);
			}
		} catch (Throwable t) {
		}
		try {
			return new StringBuffer(new String(baos.toByteArray(), C.DEFAULT_ENCODING));
		} catch (Exception e) {
			return new StringBuffer(new String(baos.toByteArray()));
		}
	}

	/** Joins folded lines (a line break followed by a space or tab); other line breaks stay. */
	public static StringBuffer unfold(StringBuffer sb) {
		StringBuffer rc = new StringBuffer(sb.length());
		int n = sb.length();
		for (int i = 0; i < n; i++) {
			char c = sb.charAt(i);
			if (c == '\r' && i + 2 < n && sb.charAt(i + 1) == '\n' && isFoldSpace(sb.charAt(i + 2))) {
				i += 2;
			} else if (c == '\n' && i + 1 < n && isFoldSpace(sb.charAt(i + 1))) {
				i += 1;
			} else {
				rc.append(c);
			}
		}
		return rc;
	}

	private static boolean isFoldSpace(char c) {
		return c == ' ' || c == '\t';
	}

	public static int indexOf(char c, StringBuffer sb, int from) {
		for (int i = Math.max(from, 0); i < sb.length(); i++) {
			if (sb.charAt(i) == c) return i;
		}
		return -1;
	}

	public static String substring(StringBuffer sb, int start, int end, char[] buf) {
		sb.getChars(start, end, buf, 0);
		return new String(buf, 0, end - start);
	}

	/** Unescapes iCalendar/vCard text: \n, \N, \, \; and \\. Other backslashes stay. */
	public static String unescape(String s) {
		if (s == null || s.indexOf('\\') < 0) return s;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(i + 1);
				if (n == 'n' || n == 'N') {
					sb.append('\n');
					i++;
					continue;
				} else if (n == ',' || n == ';' || n == '\\') {
					sb.append(n);
					i++;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Parses yyyyMMdd[THHmm[ss]][Z], after the last ':' of a property line, as a wall time in the
	 * device zone. Unparseable text gives 0.
	 */
	public static long convertIcalDate(String s) {
		try {
			s = s.substring(s.lastIndexOf(':') + 1).trim();
			int e = s.length();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == ',' || c == ';') {
					e = i;
					break;
				}
			}
			s = s.substring(0, e);
			Calendar cal = getZeroCalendar();
			cal.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)) - 1,
					Integer.parseInt(s.substring(6, 8)), 0, 0, 0);
			int t = s.indexOf('T');
			if (t > 0) {
				String time = s.substring(t + 1);
				if (time.endsWith("Z") || time.endsWith("z")) time = time.substring(0, time.length() - 1);
				int[] f = new int[3];
				for (int i = 0; i < 3 && i * 2 < time.length(); i++) {
					f[i] = Integer.parseInt(time.substring(i * 2, Math.min(i * 2 + 2, time.length())));
				}
				cal.set(Calendar.HOUR_OF_DAY, f[0]);
				cal.set(Calendar.MINUTE, f[1]);
				cal.set(Calendar.SECOND, f[2]);
			}
			return cal.getTime().getTime();
		} catch (Throwable t) {
			return 0;
		}
	}

	public static boolean isGMT(String s) {
		if (s == null) return false;
		s = s.trim();
		return s.endsWith("Z") || s.endsWith("z");
	}

	public static long adjustTimeToGMT(long refMillis, long millis, String tzId) {
		return tzId == null ? millis : millis + TimeZone.getTimeZone(tzId).getOffset(refMillis);
	}

	/** Correction for the DST difference between the event's zone and the device zone. */
	public static long adjustRecurring(long startMillis, long occMillis, String tzId) {
		if (tzId == null) return 0;
		TimeZone tz = TimeZone.getTimeZone(tzId), dev = TimeZone.getDefault();
		return (tz.getOffset(startMillis) - tz.getOffset(occMillis))
				- (dev.getOffset(startMillis) - dev.getOffset(occMillis));
	}

	public static int daysInMonth(int month0, int year) {
		switch (month0) {
		case Calendar.FEBRUARY:
			return (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) ? 29 : 28;
		case Calendar.APRIL:
		case Calendar.JUNE:
		case Calendar.SEPTEMBER:
		case Calendar.NOVEMBER:
			return 30;
		default:
			return 31;
		}
	}

	public static int getInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Throwable t) {
			return 0;
		}
	}

	/**
	 * Stable in-place sort: Strings by text (nulls first), models and tables by DTSTART,
	 * others by their natural order or text.
	 */
	public static void sort(Object[] a, final Class type) {
		if (a == null || a.length < 2) return;
		Arrays.sort(a, new Comparator() {
			public int compare(Object x, Object y) {
				if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
				if (type != String.class && (x instanceof JsonModel || x instanceof Hashtable)) {
					long dx = start(x), dy = start(y);
					return dx < dy ? -1 : (dx > dy ? 1 : 0);
				}
				if (x instanceof Comparable && x.getClass() == y.getClass()) {
					return ((Comparable) x).compareTo(y);
				}
				return x.toString().compareTo(y.toString());
			}
		});
	}

	private static long start(Object o) {
		Object v = (o instanceof JsonModel) ? ((JsonModel) o).getData().get("DTSTART")
				: (o instanceof Hashtable) ? ((Hashtable) o).get("DTSTART") : null;
		try {
			return Long.parseLong(String.valueOf(v).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
	}

	/** A calendar in the device zone set to the epoch, every field zero. */
	public static Calendar getZeroCalendar() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(0);
		return c;
	}

	public static String findAndReplace(String s, String find, String repl) {
		if (s == null || find == null || find.length() == 0) return s;
		StringBuffer sb = new StringBuffer();
		int last = 0, i;
		while ((i = s.indexOf(find, last)) >= 0) {
			sb.append(s, last, i).append(repl);
			last = i + find.length();
		}
		return sb.append(s.substring(last)).toString();
	}
}
