package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.util.U;

import java.util.TimeZone;

/**
 * Finds the TZID param to a data item, and returns the TimeZone id.
 * So:
 * TZID="Mountain Time" => America/Denver
 */
public class ICalendarTimeZone {
	private static String BEGIN = "BEGIN:VTIMEZONE";
	private static String END   = "END:VTIMEZONE";
	private static String TZID  = "TZID:";

	/**
	 * Accepts the vtimezone portion of an ical.item
	 * 
	 * @param aData
	 * @return a valid TZ, else the default TZ
	 */
	protected static String parse(StringBuffer aData) {
		String text = null;
		if (aData != null) {
			text = getSequence(BEGIN,END,aData.toString());
			if (text != null) {
				text = getSequence(TZID,"\n",text);	// 1 line only
				if (text != null) {
					text = getSubSequence(':',text);	// <value>
					if (text != null) {
						text = parseTZID(text);
					}
				}
			}
		}
		String tz = text == null ? TimeZone.getDefault().getID() : text;
		return tz;
	}
	
	/**
	 * Accepts a field value from a parsed message, and returns a valid TimeZone or null:
	 * for now, Java timezone only.
	 * @param aId
	 * @return valid Java TimeZone or null
	 */
	protected static synchronized String parseTZID(String aId) {
		TimeZone tz = null;
		if (aId != null) {
			aId = aId.replace('"', ' ').trim();
			// if it starts with GMT, thenit contains the offset:
			if (aId.startsWith("GMT")) {
				tz = TimeZone.getTimeZone(aId);
			} else {
				tz = TimeZone.getTimeZone(aId);
				if (tz.getID().startsWith("GMT")) {
					// incomplete! not usable.	
					aId = tryToMatchNonStandardTZ(aId);
					if (aId != null) {
						tz = TimeZone.getTimeZone(aId);
						if (tz.getID().startsWith("GMT")) {
							tz = null;
						}
					}  else {
						tz = null;
					}
				}
			} 
		}
		return tz == null ? null : tz.getID();
	}

	/** 
	 * Two possible usages: 
	 * BEGIN:VEVENT
	 * DTSTART;TZID="Central Time/Chicag":20100830T120000
	 * 
	 * BEGIN:VBODY
	 * DTSTART:TZID=America/New_York:20100830T120000Z
	 */
	public static String getTZID(String raw) {
		String tzid = null;
		// TZID param?
		int pos = raw.indexOf("TZID=");
		if (pos > 0) {
			raw = raw.substring(pos + 5); // after "TZID="
			// get the parameter value:
			pos = raw.indexOf(':');
			if (pos > 0) {
				tzid = parseTZID(raw.substring(0, pos));
			}
		} else if (U.isGMT(raw)) {
			tzid = "GMT"; // always in gmt (GMT=0 offset)
		}
		
		return tzid;
	}

	/**
	 * Includes aStart and excludes anEnd. Returns null if either is absent or anEnd does not
	 * follow aStart.
	 */
	private static String getSequence(String aStart, String anEnd, String aData) {
		String result = null;
		int start = aData.indexOf(aStart);
		int end = aData.indexOf(anEnd, start);
		if ((start >= 0) && (end > start)) {
			result = aData.substring(start, end);
		}
		return result;
	}

	/**
	 * Trimmed text after the last aChar. Null if aChar is absent or only at index 0.
	 */
	private static String getSubSequence(char aChar, String aData) {
		String result = null;
		int pos = aData.lastIndexOf(aChar);
		if (pos > 0) {
			result = aData.substring(pos + 1, aData.length());
		}
		return result == null ? null : result.trim();
	}
	
	/**
	 * Really bad att to match non-standard US timezones:
	 * @param anId
	 * @return
	 */
	private static String tryToMatchNonStandardTZ(String anId) {
		String tz = null;
		if (anId != null) {
			if (anId.indexOf("TZID=") >= 0) {
				anId = getSubSequence('=',anId);
			}
			anId = anId.toLowerCase();
			if (anId.startsWith("eastern")) {
				tz = "America/New_York";
			} else if (anId.startsWith("central")) {
				tz = "America/Chicago";
			} else if (anId.startsWith("mountain")) {
				tz = "America/Denver";
			} else if (anId.startsWith("pacific")) {
				tz = "America/Los_Angeles";
			} 
		}
		
		return tz;
	}
	
}
