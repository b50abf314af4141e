/*
 * Reads iCalendar text and turns its VEVENT components into Events items, expanding recurring
 * events into separate occurrences inside a time window around the current time. parse reads the
 * stream, takes the calendar time zone, sets up the work calendar, the rule expander and the
 * window bounds, then doString splits the unfolded text into lines and feeds each to processLine.
 * processLine is a state machine on parentValue: it fills one mEvent between BEGIN:VEVENT and
 * END:VEVENT, and at END:VEVENT derives a missing end from the duration, expands the rules and
 * stores the items that fall in the window.
 */
package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.Events;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.util.LongArray;
import com.zaldenex.framework11.util.ObjectArray;
import com.zaldenex.framework11.util.U;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

public class ICalendarParser {

	private static final long DAY_MILLIS = 86400000L;
	private static TimeZone DEFAULT_TZ = TimeZone.getDefault();
	private static final int COMPONENT_NONE = 0;
	private static final int COMPONENT_VCALENDAR = 1;
	private static final int COMPONENT_VEVENT = 2;

	/**
	 * Window bounds for kept events, set on each parse from the current time.
	 */
	private long MAX_MILLIS;
	private long MIN_MILLIS;

	private Calendar mCalWork;
	private Date mDateWork;
	private Events.Item mEvent;
	private ObjectArray mEventsArray;
	private ICalendarRules mRules;
	private String mNewLine;
	/**
	 * Zone ID used for DTSTART/DTEND lines without a TZID and for rule expansion; a TZID line
	 * inside an event replaces it for the rest of the parse.
	 */
	private String mTimeZone;
	/**
	 * Component the current line belongs to; lines are acted on only inside VCALENDAR or VEVENT.
	 */
	private int parentValue = COMPONENT_NONE;

	public IModel parse(InputStream stream) {
		if (stream != null) {
			StringBuffer data = U.convertToString(stream);
			if (data != null) {
				mEventsArray = new ObjectArray();
				
				mTimeZone = ICalendarTimeZone.parse(data);
				
				mCalWork = Calendar.getInstance();
				mDateWork = new Date(0);
				mRules = new ICalendarRules();
				long now = System.currentTimeMillis();
				// Each bound is widened by one extra day, e.g. a window of 30 days keeps starts up
				// to 31 days ahead.
				MAX_MILLIS = now + (C.ICALENDAR_WINDOW_DAYS * DAY_MILLIS) + DAY_MILLIS;
				MIN_MILLIS = now - (C.ICALENDAR_WINDOW_DAYS_BEGIN * DAY_MILLIS) - DAY_MILLIS;
				
				doString(data);
			}
		}
		
		Hashtable ht = new Hashtable();
		// A null stream or unreadable data still yields an Events model with an empty "entries"
		// array.
		if (mEventsArray == null) mEventsArray = new ObjectArray();
		ht.put("entries", mEventsArray);
		Events model = new Events(ht);
		
		mRules = null;
		mDateWork = null;
		mCalWork = null;
		mEventsArray = null;
		
		return model;
	}

	private void doString(StringBuffer data) {
		
		if (data != null) {
			StringBuffer unfolded = U.unfold(data);

			String source = unfolded.toString();
			// Any CRLF in the text makes CRLF the separator for every line.
			mNewLine = source.indexOf("\r\n") >= 0 ? "\r\n" : "\n";
			
			int l = 0;
			int n = source.indexOf(mNewLine);
			// Each separator ends one line; after the last one the remaining text, if any, is
			// processed as a final line. Text with no separator at all processes no line.
			while (n != -1) {
				processLine(source.substring(l, n));
				l = n + mNewLine.length();
				n = source.indexOf(mNewLine, l);
				if (n == -1 && unfolded.length() > l) processLine(source.substring(l, unfolded.length()));
			}
		}
	}


	private void processLine(String line) {

		if (line != null) {
			if (line.startsWith("BEGIN:VCALENDAR")) {
				parentValue = COMPONENT_VCALENDAR;
			}
			else if (line.startsWith("END:VCALENDAR") || line.startsWith("BEGIN:VTIMESTAMP") || line.startsWith("END:VTIMESTAMP") || line.startsWith("BEGIN:VALARM")) {
				parentValue = COMPONENT_NONE;
			}
			else if (line.startsWith("END:VALARM")) {
				parentValue = COMPONENT_VEVENT;
			}
			else {
				if (parentValue == COMPONENT_VCALENDAR) {
					if (line.startsWith("BEGIN:VEVENT")) {
						parentValue = COMPONENT_VEVENT;
						mEvent = new Events.Item();
						mEvent.set("TIMEZONE", DEFAULT_TZ.getID());
					}
				}
				else if (parentValue == COMPONENT_VEVENT) {
					if (line.startsWith("DURATION")) {
						long seconds = getDurationSeconds(line);
						mEvent.set("DURATION", seconds * 1000);
					}
					else if (line.startsWith("DTEND")) {
						String tzid = ICalendarTimeZone.getTZID(line);
						if (tzid == null) {
							tzid = mTimeZone;
						}
						
						long millis = U.convertIcalDate(line);
						// Only raw offsets are compared, so zones differing only in daylight
						// saving rules leave the parsed time unchanged.
						if (DEFAULT_TZ.getRawOffset() != TimeZone.getTimeZone(tzid).getRawOffset()) {
							millis = U.adjustTimeToGMT(millis, millis, DEFAULT_TZ.getID());
						}
						mEvent.set("DTEND", millis);
						// Needs DTSTART already set; if DTEND comes first the start is still 0 and
						// no adjustment happens here.
						adjustEndDateForMultiDay();
					}
					else if (line.startsWith("DTSTART")) {
						String tzid = ICalendarTimeZone.getTZID(line);
						if (tzid == null) {
							tzid = mTimeZone;
						}
						long millis = U.convertIcalDate(line);
						if (DEFAULT_TZ.getRawOffset() != TimeZone.getTimeZone(tzid).getRawOffset()) {
							millis = U.adjustTimeToGMT(millis, millis, DEFAULT_TZ.getID());
						}
						mEvent.set("DTSTART", millis);
					}
					else if (line.startsWith("END:VEVENT")) {
						// With no DTEND, a positive DURATION and a start, the end becomes start
						// plus duration, e.g. 09:00 with PT1H30M gives 10:30.
						if (mEvent.getEndDate() == 0 && mEvent.getDuration() > 0 && mEvent.getStartDate() != 0) {
							mEvent.set("DTEND", getEndDateForDuration().getTime());
							adjustEndDateForMultiDay();
						}
						
						if (mEvent.getRules() != null) {
							long startMillis = mEvent.getStartDate();
							mDateWork.setTime(startMillis);
							mCalWork.setTime(mDateWork);
							// Time of day of the original start, in the default calendar,
							// reapplied to each generated occurrence.
							int hour = mCalWork.get(Calendar.HOUR_OF_DAY);
							int min = mCalWork.get(Calendar.MINUTE);
							int sec = mCalWork.get(Calendar.SECOND);
							startMillis = mCalWork.getTime().getTime();
			
							// calculates the event dates
			
							if (startMillis < MAX_MILLIS) {
								// Rules are expanded only when the event starts before the window
								// end; the expander receives both bounds.
								LongArray times = mRules.parse(mEvent.getRules(), mTimeZone, startMillis, MIN_MILLIS, MAX_MILLIS);
								if (times != null) {
			
									long[] datesArray = times.array();
			
									for (int i = 0; i < datesArray.length; i++) {
										mDateWork.setTime(datesArray[i]);
										mCalWork.setTime(mDateWork);
										mCalWork.set(Calendar.HOUR_OF_DAY, hour);
										mCalWork.set(Calendar.MINUTE, min);
										mCalWork.set(Calendar.SECOND, sec);
			
										long date = mCalWork.getTime().getTime();
										// Each occurrence keeps the original length, end minus
										// start, before both values are corrected against the
										// original start through adjustRecurring.
										long endDate = date + (mEvent.getEndDate() - mEvent.getStartDate());
										date += U.adjustRecurring(startMillis, date, mTimeZone);
										endDate += U.adjustRecurring(startMillis, endDate, mTimeZone);
			
										// The first generated date replaces the event's own start,
										// and its end if it has one; later dates become clones
										// added straight to the list.
										if (i == 0) {
											if (mEvent.getEndDate() > 0) {
												mEvent.set("DTEND", endDate);
											}
											mEvent.set("DTSTART", date);
										}
										else {
											Events.Item occurance = Events.Item.clone(mEvent);
											occurance.set("DTSTART", date);
											if (occurance.getEndDate() > 0) {
												occurance.set("DTEND", endDate);
											}
											mEventsArray.add(occurance);
										}
									}
								}
							}
						}
		
						// The event itself is kept only when its start, possibly moved to the
						// first occurrence, lies inside the window.
						if (mEvent.getStartDate() >= MIN_MILLIS && mEvent.getStartDate() <= MAX_MILLIS) {
							mEventsArray.add(mEvent);
						}
		
						parentValue = COMPONENT_VCALENDAR;
					}
					else if (line.startsWith("EXDATE")) {
						mEvent.appendRule(line);
					}
					else if (line.startsWith("EXRULE")) {
						mEvent.appendRule(line);
					}
					else if (line.startsWith("RDATE")) {
						mEvent.appendRule(line);
					}
					else if (line.startsWith("RRULE")) {
						mEvent.appendRule(line);
					}
					else if (line.startsWith("TZID")) {
						// Skips "TZID" and the single separator character after it.
						int sectionB = 5;
						int sectionE = line.length();
		
						String data = line.substring(sectionB, sectionE);
		
						String tz = ICalendarTimeZone.parseTZID(data);
						if (tz != null) mTimeZone = tz;
					}
					else {
						parseKeyValue(line);
					}
				}
			}
		}
	}
		

	/**
	 * An event spanning more than a day that ends exactly at local midnight is shortened by one
	 * minute, e.g. Mon 00:00 to Wed 00:00 becomes Mon 00:00 to Tue 23:59; a span of exactly one
	 * day is left as is.
	 */
	private void adjustEndDateForMultiDay() {
		if (mEvent != null) {
			long startDate = mEvent.getStartDate();
			long endDate = mEvent.getEndDate();
			if (endDate == 0 || startDate == 0) {
				return;
			}
			Calendar cal = Calendar.getInstance();

			mDateWork.setTime(endDate);
			cal.setTime(mDateWork);
			if ((endDate - startDate) > DAY_MILLIS && cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0 && cal.get(Calendar.SECOND) == 0) {
				endDate -= 60000;
				mDateWork.setTime(endDate);
				mEvent.set("DTEND", mDateWork.getTime());
			}
		}
	}

	/**
	 * Sums the duration after ":P"; each letter closes the digits before it, e.g.
	 * "DURATION:PT1H30M" gives 0 for T, 3600 for H and 1800 for M, 5400 in total. A value without
	 * ":P", such as "-PT15M", yields 0.
	 */
	private long getDurationSeconds(String line) {
		long seconds = 0;
		if (line != null) {
			int i = line.indexOf(":P");
			if (i > 0) {
				String work = "";
				String data = line.substring(i + 2);
				for (int j = 0; j < data.length(); j++) {
					char c = data.charAt(j);
					if (Character.isDigit(c)) {
						work += data.charAt(j);
					}
					else {
						int intWork = 0;
						try {
							intWork = Integer.parseInt(work);
						}
						catch (NumberFormatException ex) {
						}
						
						// Letters with no digits before them, such as T, add nothing; unknown
						// letters only reset the digit buffer.
						if (intWork > 0) {
							if (c == 'W') {
								seconds += 604800 * intWork;
							}
							else if (c == 'D') {
								seconds += 86400 * intWork;
							}
							else if (c == 'H') {
								seconds += intWork * 3600;
							}
							else if (c == 'M') {
								seconds += intWork * 60;
							}
							else if (c == 'S') {
								seconds += intWork;
							}
						}
						work = "";
					}
				}
			}
		}
		return seconds;
	}

	/**
	 * Returns null without an event or start; END:VEVENT calls this only after checking that the
	 * start is set.
	 */
	private Date getEndDateForDuration() {
		Date date = null;

		if (mEvent != null) {
			long startDate = mEvent.getStartDate();

			if (startDate != 0) {
				long milliseconds = startDate + mEvent.getDuration();
				date = new Date(milliseconds);
			}
		}
		return date;
	}

	private void parseKeyValue(String line) {
		if (line != null) {
			int i = line.indexOf(':');

			// Needs a colon after the first character and at least two characters after it;
			// shorter lines are ignored.
			if (i > 0 && i < line.length() - 2) {
				String key = line.substring(0, i);
				String value = line.substring(i + 1).trim();

				// Parameters become fields of their own, e.g. "SUMMARY;LANGUAGE=en:Hi" sets
				// LANGUAGE to "en" and then SUMMARY to "Hi"; a parameter also needs two characters
				// after its '='.
				if (key.indexOf(';') > 0) {
					String[] props = U.split(key, ';');
					key = props[0];

					for (int j = 1; j < props.length; j++) {
						i = props[j].indexOf('=');
						if (i > 0 && i < props[j].length() - 2) {
							mEvent.set(props[j].substring(0, i), U.unescape(props[j].substring(i + 1)));
						} 
					}
				}
				mEvent.set(key, U.unescape(value));
			}
		}
	}

}
