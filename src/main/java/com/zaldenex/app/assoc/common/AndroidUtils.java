package com.zaldenex.app.assoc.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;

import com.zaldenex.framework11.android.Util;

import java.util.Date;

/**
 * Small Android helpers shared by the screens and list items.
 */
public final class AndroidUtils {

	private AndroidUtils() {
	}

	/** True for null or "". The string is not trimmed. */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The image bytes decoded to fit maxWidth x maxHeight; null when they cannot be decoded. */
	public static Bitmap getScaledBitmap(Context c, byte[] data, int maxWidth, int maxHeight) {
		return Util.getScaledImage(c, data, maxWidth, maxHeight);
	}

	/** Time of day in the device's 12/24 hour format. */
	public static String getTime(Context c, Date d) {
		return DateFormat.getTimeFormat(c).format(d);
	}

	/** Long date in the device's locale. */
	public static String getDateLong(Context c, Date d) {
		return DateFormat.getLongDateFormat(c).format(d);
	}
}
