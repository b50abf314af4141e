/*
 * Static helpers for an Android app: debug logging, device and platform facts, checksums, date
 * parsing and formatting, bitmap downscaling, HMAC hashing, pixel-based word wrapping and AES
 * encryption. The context-dependent device lookups read the shared APP_CONTEXT field, which
 * callers must set first or they return null. getAppVersion falls back to "1.0" when that lookup
 * fails. Date parsing lazily builds one cached formatter per pattern and tries them in order.
 * wordWrap calls scan once per line to find where that line must break.
 */
package com.zaldenex.framework11.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.dub.CellTowerData;
import com.zaldenex.framework11.util.U;

import java.security.Key;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.zip.Adler32;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {

	/**
	 * Set when the class loads; d() logs the milliseconds elapsed since then.
	 */
	private static long t0 = System.currentTimeMillis();

	/**
	 * One checksum object reused across calls, created on first use and reset after each checksum.
	 */
	private static Adler32 CRC;

	/**
	 * Pieces for the display patterns built by localizedDateFormat and the time formatters; "MMM"
	 * yields an abbreviated month such as "Jun".
	 */
	private static String DUB_YEAR = "yyyy";
	private static String DUB_DAY = "dd";
	private static String DUB_MONTH = "MMM";
	private static String DUB_TIME = "h:mm a";

	/**
	 * Must be set before getCellTowerData, getAnonymousId or getAppVersion can return device data.
	 */
	public static Context APP_CONTEXT;

	/**
	 * Order matters because the first pattern that parses wins: "2012-06-15T10:00:00" matches the
	 * fourth entry before "yyyy-MM-dd" is reached, while "2012-06-15" fails the 'T' patterns and
	 * falls through to it.
	 */
	private static String[] dateFormats = {
		"EEE, dd MMM yyyy HH:mm:ss zzz", // RFC 822, updated by RFC 1123
		"EEE, dd MMM yyyy HH:mm:ss Z", // RFC 822, updated by RFC 1123
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ", // RFC 3339, rfc822
		"yyyy-MM-dd'T'HH:mm:ss", // ISO 8601
		"yyyyMMdd'T'HH:mm:ss", // ISO 8601
		"MMMMM dd, yyyy", // june 15, 2010
		"yyyy-MM-dd", // 2012-06-15
		"EEE, MMM dd, yyyy", // Fri, Jun 15, 2012
		"MM/dd/yyyy HH:mm:ss aa", // 06/15/2010 12:34:56 AM
	};

	/**
	 * Built on the first parse, one formatter per pattern at the same index.
	 */
	private static SimpleDateFormat[] dateFormatters;

	/**
	 * Logs only when the debug flag is on, prefixing each line with total heap bytes and
	 * milliseconds since class load, e.g. "(4194304,1520) message".
	 */
	public static void d(String line) {
		if ( C.DEBUG ) {
			long t = System.currentTimeMillis();
			String scribeLine = "(" + Runtime.getRuntime().totalMemory() + "," + (t - t0) + ") ";
			Log.d(C.DUB_EXTERNAL_API_KEY, scribeLine + line);
		}
	}

	public static void e(String line) {
		Log.e(C.DUB_EXTERNAL_API_KEY, line);
	}

	private static boolean isEmulator() { 
		// An emulator is detected by its manufacturer being reported as "unknown".
		return Build.MANUFACTURER.equals("unknown"); 
	}

	/**
	 * Returns "android" on a device and "androidsimulator" on an emulator.
	 */
	public static String getPlatform() { 
		String rc = "android"; 
		if (isEmulator()) {
			rc += "simulator";
		}
		return rc;
	}

	public static String getGUID() {
		UUID u = UUID.randomUUID();
		return u.toString();
	}

	/**
	 * Returns the Adler-32 checksum as a decimal string, or null for null or empty input.
	 */
	public static String crc(byte[] data) {
		String rc = null;
		if (data != null && data.length > 0) {
			if (CRC == null) {
				CRC = new Adler32();
			}
			CRC.update(data);
			rc = Long.toString(CRC.getValue());  
			// Without the reset the next call's checksum would also cover this call's bytes.
			CRC.reset();
		}
		return rc;
	}

	/**
	 * Returns epoch milliseconds, or 0 when the string is null or no pattern parses it.
	 * Synchronized because the cached formatters are shared and hold parse state.
	 */
	public static synchronized long parseDateString(String dateString) {
		long rc = 0;
		if ( dateString != null ) {
			rc = parseUnknownDateString( dateString );
		}

		return rc;
	}

	private static long parseUnknownDateString(String dateString) {
		int i;
		long rc = 0;

		if ( dateFormatters == null ) {
			dateFormatters = new SimpleDateFormat[dateFormats.length];
			for ( i = 0 ; i < dateFormats.length ; ++i ) {
				dateFormatters[i] = new SimpleDateFormat(dateFormats[i]);
			}
		}

		for ( i = 0; i < dateFormatters.length ; ++i ) {
			try {
				// Strict parsing makes "2012-13-45" fail instead of rolling over into a later
				// valid date.
				dateFormatters[i].setLenient(false);
				Date d = dateFormatters[i].parse(dateString);
				rc = d.getTime();
				break;
			}
			catch (ParseException e) {
			}
		}

		return rc;
	}

	/**
	 * Decodes in two passes: first reads only the dimensions, then decodes pixels with a subsample
	 * factor chosen from them.
	 */
	public static synchronized Bitmap getScaledImage(Context c, byte[] data, int maxWidth, int maxHeight) {
		Bitmap rc = null;
		BitmapFactory.Options opts;
		int scale = 1;
		int w = maxWidth;
		int h = maxHeight;

		// When maxWidth is not positive, the screen size replaces both bounds and maxHeight is
		// ignored.
		if ( w <= 0 ) {
			// no size given: fit to the screen
			Display d = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			w = d.getWidth();
			h = d.getHeight();
		}

		// Get the source image's dimensions
		opts = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int srcWidth = opts.outWidth;
		int srcHeight = opts.outHeight;

		// Scales only when the source is taller than the bound, using the smaller integer ratio: a
		// 2000x3000 source into 480x800 gives min(3000/800, 2000/480) = min(3, 4) = 3.
		if ( srcHeight > h ) {
			scale = Math.min(srcHeight/h, srcWidth/w);
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;
		rc = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

		return rc;
	}


	//Hashes a string with HMAC-SHA1 using the raw key bytes, returned as lowercase hex
	public static String hmac(String passedString, String keyString) {           
		// Returns null when either argument is null or any step throws.
		try {
			if ( passedString != null && keyString != null ) {
				byte[] key = keyString.getBytes();
				Key sk = new SecretKeySpec(key, 0, key.length, "HMacSHA1");

				Mac mHmacSha1 = Mac.getInstance("HMacSHA1");

				mHmacSha1.init(sk);
				mHmacSha1.update(passedString.getBytes());

				byte[] data = mHmacSha1.doFinal();
				key = null;
				StringBuffer hexString = new StringBuffer();
				for (int i=0; i < data.length; i++) {
					// Masking with 0xFF stops sign extension, so byte -1 becomes "ff"; the padding
					// below turns 0x0a into "0a", giving 40 hex digits for the 20-byte SHA-1
					// result.
					String str = Integer.toHexString(data[i]& 0xFF);
					hexString.append(str.length()==1?"0":"");
					hexString.append(str);
				}
				data = null;

				return hexString.toString();
			}
		} 
		catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	} 

	/**
	 * Returns null when APP_CONTEXT is unset; otherwise a record holding whichever fields the
	 * telephony service could supply.
	 */
	public static CellTowerData getCellTowerData() {
		CellTowerData rc = null;

		Context c = APP_CONTEXT;
		if ( c != null ) {
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			rc = new CellTowerData();
			String s = tm.getNetworkOperator();
			// The operator string holds the country code in its first three characters and the
			// network code in the rest, e.g. "310260" splits into "310" and "260".
			if ( s != null && s.length() >= 3 ) {
				rc.set("MobileCountryCode", s.substring(0, 3));
				rc.set("MobileNetworkCode", s.substring(3));
			}
			CellLocation loc = tm.getCellLocation();
			// CDMA network and base-station ids go under the same keys as the GSM area code and
			// cell id, so both radio types fill one record shape.
			if ( loc instanceof CdmaCellLocation ) {
				CdmaCellLocation l = (CdmaCellLocation) loc;
				rc.set("RadioType", "cdma");
				rc.set("LocationAreaCode", String.valueOf(l.getNetworkId()));
				rc.set("CellId", String.valueOf(l.getBaseStationId()));
			}
			else if ( loc instanceof GsmCellLocation ) {
				GsmCellLocation l = (GsmCellLocation) loc;
				rc.set("RadioType", "gsm");
				rc.set("LocationAreaCode", String.valueOf(l.getLac()));
				rc.set("CellId", String.valueOf(l.getCid()));
			}
		}

		return rc;
	}

	/**
	 * Uses the device id, falling back to the SIM serial; null if both are missing or APP_CONTEXT
	 * is unset.
	 */
	public static String getAnonymousId() {
		String rc = null;
		Context c = APP_CONTEXT;
		if ( c != null ) {
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

			rc = tm.getDeviceId();
			if ( rc == null ) {
				rc = tm.getSimSerialNumber();
			}
		}
		return rc;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * An unset APP_CONTEXT throws inside the try, so the "1.0" default is returned then too.
	 */
	public static String getAppVersion() {
		String appVersion = "1.0";
		try {
			PackageInfo pInfo = APP_CONTEXT.getPackageManager().getPackageInfo(APP_CONTEXT.getPackageName(), 0);  
			appVersion = pInfo.versionName;
		}
		catch (Exception e) {

		}
		return appVersion;
	}

	/**
	 * Formats in the device's default time zone on a 12-hour clock, e.g. "3:07 PM".
	 */
	public static synchronized String getFormattedTime(Context c, long tstamp) {
		String rc;

		Calendar cal = Calendar.getInstance();
		/* date formatter in local timezone */
		cal.setTimeInMillis(tstamp);
		rc = DateFormat.format(DUB_TIME, cal).toString();
		return rc;
	} 

	public static synchronized String getFormattedDateTime(Context c, long tstamp) {
		String rc;

		// In a month-day-year locale this gives "MMM dd yyyy h:mm a", e.g. "Jun 15 2012 3:07 PM".
		String f = localizedDateFormat(c, true) + " " + DUB_TIME;

		Calendar cal = Calendar.getInstance();
		/* date formatter in local timezone */
		cal.setTimeInMillis(tstamp);
		rc = DateFormat.format(f, cal).toString();
		return rc;
	} 

	/**
	 * With includeYear false the year slot is empty, so month-day-year order yields "MMM dd " and
	 * a result such as "Jun 15 ".
	 */
	public static synchronized String getFormattedDate(Context c, long tstamp, boolean includeYear) {
		String rc;

		String f = localizedDateFormat(c, includeYear);

		Calendar cal = Calendar.getInstance();
		/* date formatter in local timezone */
		cal.setTimeInMillis(tstamp);
		rc = DateFormat.format(f, cal).toString();
		return rc;
	} 

	/**
	 * Inserts '\n' so each line's measured width under the paint stays within desiredLength,
	 * breaking at whitespace where possible and keeping existing newlines.
	 */
	public static String wordWrap(String string, double desiredLength, Paint paint) {
		StringBuffer buf = new StringBuffer(string);
		String result;
		int start = 0;
		while (start != buf.length()) {
			// next is the index of the last character that fits on the line beginning at start.
			int next = scan(buf, paint, start, desiredLength);
			if (next + 1 >= buf.length()) {
				// optimize for end of text
				result = buf.toString();
				return result;
			}
			char theChar = buf.charAt(next + 1);
			if (theChar == '\n') {
				// optimize for hard break
				start = next + 2;
				continue;
			}
			// When the first character that no longer fits is whitespace, the whole run of spaces
			// is replaced by a single line break.
			if ( U.isWhitespace(theChar) ) {
				next++;
				int nfront = next;
				while ( nfront < buf.length() - 1
						&& U.isWhitespace(buf.charAt(nfront))
						&& buf.charAt(nfront) != '\n' ) {
					nfront++;
				}
				buf.delete(next, nfront);
				// no extra '\n' if one already follows
				if ( buf.charAt(next) != '\n' ) {
					buf.insert(next, '\n');
				}
				start = next + 1; // skip the \n
				continue;
			}
			// look back for whitespace to break at
			int back = next + 1;
			// Walks back from the overflow point toward start to find the last whitespace in the
			// line.
			while ( back > start && ! U.isWhitespace(buf.charAt(back)) ) {
				back--;
			}
			// A line with no whitespace is split mid-word right after the last character that
			// fits.
			if ( back == start && ! U.isWhitespace(buf.charAt(back)) ) {
				// no whitespace in the line: hard break
				buf.insert(next + 1, '\n');
				start = next + 2;
			}
			else {
				// Breaking after the whitespace leaves it at the end of the current line.
				buf.insert(back + 1, '\n');
				start = back + 2;
			}
		}
		result = buf.toString();

		return result;
	}

	/**
	 * Returns the index of the last character from starting whose prefix fits within nextLoc
	 * pixels, stopping before a newline. With three characters measuring 10 each and a limit of
	 * 25, the third character measures 30, so starting + 1 is returned.
	 */
	private static int scan(StringBuffer text, Paint paint, int starting, double nextLoc) {
		char[] chars = new char[text.length() - starting];
		text.getChars(starting, text.length(), chars, 0);
		int result = text.length() - 1;
		int textWidth = 0;
		for ( int x = 0; x<chars.length; x++ ) {
			char theChar = chars[x];
			if ( theChar == '\n' ) {
				result = starting + x - 1;
				break;
			}
			textWidth = (int) paint.measureText(chars, 0, x + 1);
			if ( textWidth > nextLoc ) {
				result = starting + x - 1;
				break;
			}
			if ( x == chars.length - 1 ) {
				result = text.length() - 1;
				break;
			}
		}

		return result;
	}

	/**
	 * Builds a pattern in the locale's field order, e.g. day, month, year gives "dd MMM yyyy".
	 */
	private static String localizedDateFormat(Context c, boolean includeYear) {
		char[] dfo;
		String d1;
		String d2;
		String d3;
		String y = includeYear ? DUB_YEAR : "";
		String rc;

		dfo = DateFormat.getDateFormatOrder(c);

		// 'y' maps to the year slot, 'M' to the month, and any other character to the day.
		d1 = dfo[0] == 'y' ? y : dfo[0] == 'M' ? DUB_MONTH : dfo[0] == 'E' ? DUB_DAY : DUB_DAY;
		d2 = dfo[1] == 'y' ? y : dfo[1] == 'M' ? DUB_MONTH : dfo[1] == 'E' ? DUB_DAY : DUB_DAY;
		d3 = dfo[2] == 'y' ? y : dfo[2] == 'M' ? DUB_MONTH : dfo[2] == 'E' ? DUB_DAY : DUB_DAY;
		rc = d1 + ' ' + d2 + ' ' + d3;

		d1 = d2 = d3 = null;
		dfo = null;

		return rc;
	}

	/**
	 * Truncates or zero-pads the key text to 16 bytes for AES-128, using CBC when an IV is set and
	 * ECB otherwise; returns null on any failure or an IV that is not 16 bytes.
	 */
	public static byte[] encrypt(byte[] data) {
		byte[] rc = null;
		byte[] key = C.AES_KEY.getBytes();
		byte[] iv = C.AES_IV;
		byte[] aesKey = new byte[16];

		// Limit key to 128 bits
		System.arraycopy(key, 0, aesKey, 0, Math.min(key.length, 16));

		if ( aesKey.length < 16 || ( iv != null && iv.length != 16 ) ) {
			return rc;
		}

		try {
			Cipher cipher;
			if ( iv != null ) {
				SecretKeySpec secretKey = new SecretKeySpec(aesKey, "AES/CBC/PKCS7Padding");
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
			}
			else {
				SecretKeySpec secretKey = new SecretKeySpec(aesKey, "AES/ECB/PKCS7Padding");
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			}
			rc = cipher.doFinal(data);
		}
		catch (Exception e) {
		}
		return rc;
	}


	/**
	 * Mirrors encrypt's key derivation and mode choice, so encrypt's output decrypts back to its
	 * input; returns null on bad padding or any other exception.
	 */
	public static byte[] decrypt(byte[] data) {
		byte[] rc = null;
		byte[] key = C.AES_KEY.getBytes();
		byte[] iv = C.AES_IV;
		byte[] aesKey = new byte[16];

		// Limit key to 128 bits
		System.arraycopy(key, 0, aesKey, 0, Math.min(key.length, 16));

		if ( aesKey.length < 16 || ( iv != null && iv.length != 16 ) ) {
			return rc;
		}

		try {
			Cipher cipher;
			if ( iv != null ) {
				SecretKeySpec secretKey = new SecretKeySpec(aesKey, "AES/CBC/PKCS7Padding");
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
			}
			else {
				SecretKeySpec secretKey = new SecretKeySpec(aesKey, "AES/ECB/PKCS7Padding");
				cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, secretKey);
			}
			rc = cipher.doFinal(data);
		}
		catch (Exception e) {
		}
		return rc;
	}
}
