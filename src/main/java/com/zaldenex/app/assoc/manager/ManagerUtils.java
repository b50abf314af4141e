/*
 * Static helpers for the managers: parsing a "month/day/year hour:min:sec am|pm" text into epoch
 * milliseconds, reading the app's label, hex-encoding an MD5 digest, and turning backslash-u
 * escapes into characters. Each method catches its own failures and returns a default value (0,
 * the label read so far, an empty string, or the input as it was).
 */
package com.zaldenex.app.assoc.manager;

import android.content.pm.PackageInfo;

import com.zaldenex.app.assoc.common.Utils;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.util.U;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

/**
 * Utility for storing commonly used static methods
 */
public class ManagerUtils extends Utils {

	public static long getTimeInLong(String dateTime) {

		// 0 is returned whenever the text is null, empty, does not split into three
		// space-separated parts, does not have three date or three time fields, or fails to parse.
		Calendar calendar = U.getZeroCalendar();
		long timeInLong = 0;
		
		try {
			if (dateTime != null && dateTime.length() > 0) {

				String dateTimeMeridiem[] = U.split(dateTime, ' ');
				if (dateTimeMeridiem.length == 3) {
					// date parsing
					String dateMonthYear[] = U.split(dateTimeMeridiem[0], '/');
					if (dateMonthYear.length == 3) {

						calendar.set(Calendar.MONTH,
								Integer.parseInt(dateMonthYear[0]) - 1);
						calendar.set(Calendar.DAY_OF_MONTH,
								Integer.parseInt(dateMonthYear[1]));
						calendar.set(Calendar.YEAR,
								Integer.parseInt(dateMonthYear[2]));

						// time parsing
						String hourMinSec[] = U.split(dateTimeMeridiem[1], ':');
						if (hourMinSec.length == 3) {
							
							Calendar tmpCal=Calendar.getInstance();
							// The device's default time zone is applied before the fields are set.
							calendar.setTimeZone(tmpCal.getTimeZone());

							// time in calendar
							int hour = Integer.parseInt(hourMinSec[0]);
							
							if(hour == 12) {
								// Calendar.HOUR counts 0 to 11, so 12 becomes 0: "12:30:00 pm"
								// gives 12:30 in the afternoon and "12:05:00 am" gives 00:05.
								hour = 0;
							}
							
							calendar.set(Calendar.HOUR,hour);
							calendar.set(Calendar.MINUTE,
									Integer.parseInt(hourMinSec[1]));
							calendar.set(Calendar.SECOND,
									Integer.parseInt(hourMinSec[2]));

							// Meridiem
							if (dateTimeMeridiem[2].equalsIgnoreCase("am")) {
								// A third part other than am or pm leaves the AM_PM field as the
								// calendar already had it.
								calendar.set(Calendar.AM_PM, Calendar.AM);
							} else if (dateTimeMeridiem[2]
									.equalsIgnoreCase("pm")) {
								calendar.set(Calendar.AM_PM, Calendar.PM);
							}

							timeInLong = calendar.getTime().getTime();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return timeInLong;
	}

	
	public static String getAppName() {
		String appName = "";
		try {
			PackageInfo pInfo = Util.APP_CONTEXT.getPackageManager()
					.getPackageInfo(Util.APP_CONTEXT.getPackageName(), 0);
			// Returns an empty string if the package lookup or the label load throws.
			appName = pInfo.applicationInfo.loadLabel(
					Util.APP_CONTEXT.getPackageManager()).toString();

			return appName;
		} catch (Exception e) {
		}
		return appName;
	}

	public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes(), 0, in.length());
            // The signum 1 keeps the digest positive, so the hex text carries no minus sign.
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
        		e.printStackTrace();
        }
        return "";
    }
	
	public static String Unicode(String s) {
		if (s != null) {
			int i = s.indexOf('\\');
			String t;
			char c;
			while (i >= 0) {
				if (i + 5 < s.length() && s.charAt(i + 1) == 'u') {
					t = s.substring(i, i + 6);
					c = unicode(t.substring(2));
					s = U.findAndReplace(s, t, c + "");
					// The search resumes at the same index, because the decoded character now
					// occupies it.
					i = s.indexOf('\\', i);
				} else {
					i = s.indexOf('\\', i + 1);
				}
			}
		}
		return s;
	}
	
	private static char unicode(String u) {
		return (char) Integer.parseInt(u, 16); 
	}
}
