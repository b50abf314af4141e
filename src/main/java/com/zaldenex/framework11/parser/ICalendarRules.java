package com.zaldenex.framework11.parser;

import com.zaldenex.framework11.util.LongArray;
import com.zaldenex.framework11.util.U;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Expands RRULE, EXRULE, RDATE and EXDATE lines into a sorted list of day-level dates in
 * milliseconds. All working state lives in fields, so one instance runs one parse at a time.
 */
public class ICalendarRules {

	/**
	 * 86,400,000 ms. Used by reconcile as the match window for excluded dates.
	 */
	private static long DAY_MILLIS = (24 * 60 * 60 * 1000);
	private LongArray mExDates;				// excluded dates
	private LongArray mRDates;				// calculated return dates

	private int interval = 0;				// default to nothing
	private int frequency = 0;				// Calendar field of the repeat unit
	private int bySetPos = 0;				// default to nothing
	private int count = 0;
	private long mStartMillis = 0;
	private long mMaxMillis = 0;
	private long mMinMillis = 0;
	private long mUntil = 0;

	private ByDay[] byDay = null;
	private int[] byMonth = null;

	private int[] byMonthDay = null;

	// some reusable objects:
	private Calendar mCalWork;
	private java.util.Date mDateWork;

	// for filling in accurate dates:
	private int mDayAdjust;

	//RRULE:FREQ=WEEKLY;WKST=SU;UNTIL=20110108T065959Z;INTERVAL=1;BYDAY=MO
	//RRULE:FREQ=MONTHLY;WKST=SU;UNTIL=20110128T065959Z;INTERVAL=1;BYDAY=FR;BYSETPOS=4
	//
	//each date should be yyyyMMddTHHmmss in GMT
	//ex: every other week on Mon
	//DTSTART;TZID=US/Central:20110103T19000
	//RRULE:FREQ=WEEKLY;UNTIL=20110103T075959;INTERVAL=2;BYDAY=MO;WKST=SU
	//EXDATE;TZID=US/Central:20110110T190000
	//
	//RRULE:FREQ=WEEKLY;WKST=SU;UNTIL=20101231T065959Z;BYDAY=MO

	/**
	 * Parse a complete rule and related dates.
	 * @param rules newline-terminated RRULE, EXRULE, RDATE and EXDATE lines
	 * @return the resulting dates
	 */
	public LongArray parse(String rules,String timeZone,long startMillis,long minMillis,long maxMillis) {
		mStartMillis = startMillis;
		mMinMillis = minMillis;
		mMaxMillis = maxMillis;

		mExDates = new LongArray();
		mRDates = new LongArray();

		// Must exist before getDayAdjustment and normalize, which both work on it.
		mCalWork = Calendar.getInstance();
		mDateWork = new java.util.Date(0);

		// Computed before the normalize calls below, because the adjusted ones add this many days.
		mDayAdjust = getDayAdjustment(mStartMillis,timeZone);

		mStartMillis = normalize(mStartMillis, false);
		mMinMillis = normalize(mMinMillis, true);
		mMaxMillis = normalize(mMaxMillis, true);
		count = -1;
		mUntil = mMaxMillis;

		// Only newline-terminated lines are read. Text after the last newline and unrecognised
		// lines are skipped.
		int last = 0, current = rules.indexOf("\n");
		while (current != -1) {
			String s = rules.substring(last, current);
			if (s.startsWith("RRULE:")) {
				parseExRuleOrRRule(s.substring(6));
				processRRule();
			} else if (s.startsWith("EXRULE:")) {
				parseExRuleOrRRule(s.substring(7));
				processExRule();
			} else if (s.startsWith("RDATE:")) {
				long d = U.convertIcalDate(s.substring(6));
				if (!U.isGMT(s)) {
					d = U.adjustTimeToGMT(mStartMillis, d, timeZone);
				}
				mRDates.add(normalize(d, true));
			} else if (s.startsWith("EXDATE:")) {
				long d = U.convertIcalDate(s.substring(7));
				if (!U.isGMT(s)) {
					d = U.adjustTimeToGMT(mStartMillis, d, timeZone);
				}
				mExDates.add(normalize(d, true));
			}
			last = current + 1;
			current = rules.indexOf("\n", last);
		}
		// DTSTART is the first instance; processRule adds it for an RRULE, so add it for RDATEs alone.
		if (rules.indexOf("RRULE:") < 0 && mRDates.length() > 0) mRDates.add(mStartMillis);
		// Sorts, trims to the min/start/max/UNTIL window, drops excluded dates and applies COUNT.
		reconcile();
		mCalWork = null;
		mExDates = null;
		return mRDates;
	}

	/**
	 * Parse out a single EXRULE or RRULE.
	 * @param rule
	 */
	private void parseExRuleOrRRule(String rule) {
		if (rule != null) {
			// Resets every rule field, so one rule's BY parts never carry into the next.
			initParser();
			String s, freq = null;
			int pos, loop = 0;

			// At most 10 parts of a rule are read. Later ones are ignored.
			while ((rule != null) && (loop < 10)) {
				loop++;
				s = null;
				pos = rule.indexOf(";");
				if (pos != -1) {
					s = rule.substring(0, pos);
					rule = rule.substring(pos + 1).trim();
				} else {
					s = rule.trim();
					rule = null;
				}

				if (s.startsWith("FREQ=")) {
					freq = s.substring(5);
				} else if (s.startsWith("INTERVAL=")) {
					// Forced to at least 1, so the stepping loops always move forward.
					interval = U.getInt(s.substring(9));
					if (interval < 1) {
						interval = 1;
					}
				} else if (s.startsWith("UNTIL=")) {
					mUntil = U.convertIcalDate(s.substring(6));
					// normalize leaves mCalWork on that day at midnight. The next lines move it to
					// the last millisecond of that day, so occurrences on the UNTIL day itself
					// still pass d <= mUntil and the next day's do not.
					mUntil = normalize(mUntil, true);
					// kick it up one day:
					mCalWork.set(java.util.Calendar.DAY_OF_MONTH, mCalWork.get(java.util.Calendar.DAY_OF_MONTH) + 1);
					mUntil = mCalWork.getTime().getTime() - 1;
				} else if (s.startsWith("BYDAY=")) {
					byDay = parseByDayString(s.substring(6));
				} else if (s.startsWith("BYMONTH=")) {
					// Only the first listed month or day is applied in processRule.
					byMonth = parseByString(s.substring(8));
				} else if (s.startsWith("BYMONTHDAY=")) {
					byMonthDay = parseByString(s.substring(11));
				} else if (s.startsWith("BYSETPOS=")) {
					bySetPos = U.getInt(s.substring(9));
				} else if (s.startsWith("COUNT=")) {
					count = U.getInt(s.substring(6));
				}
			}

			// which frequency of repeat?
			if (freq.equalsIgnoreCase("YEARLY")) frequency = java.util.Calendar.YEAR;
			else if (freq.equalsIgnoreCase("MONTHLY")) frequency = java.util.Calendar.MONTH;
			else if (freq.equalsIgnoreCase("WEEKLY")) frequency = java.util.Calendar.DAY_OF_WEEK;
			else if (freq.equalsIgnoreCase("DAILY")) frequency = java.util.Calendar.DAY_OF_MONTH;
		}
	}

	private void processRRule() {
		processRule(mRDates);
	}

	private void processExRule() {
		processRule(mExDates);
	}

	/**
	 * Adds the start date, then steps by interval in the frequency's unit until count, mUntil or
	 * mMaxMillis stops it. It then rewrites the dates by BYMONTH, BYMONTHDAY and BYDAY, in that
	 * order.
	 */
	private void processRule(LongArray aRule) {

		// Leaves mCalWork on the start day's midnight. The stepping below continues from there.
		long d = normalize(mStartMillis, false);
		aRule.add(d);
		int loop, max;

		// add the recurring dates:
		switch (frequency) {
		// The default Calendar is lenient, so days past month end roll over, e.g. Jan 31 + 1 gives
		// Feb 1.
		case java.util.Calendar.DAY_OF_MONTH: // daily
			//RRULE:FREQ=DAILY;WKST=SU;INTERVAL=1;count=2
			mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + interval);

			// calc future dates:
			d = mCalWork.getTime().getTime();
			// The start date added above is not counted, so a rule yields up to count + 1 dates.
			// reconcile cuts the list back to count.
			for (loop = 0; (loop < count) && (d <= mUntil) && (d < mMaxMillis); loop++) {
				aRule.add(d);
				mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + interval);
				d = mCalWork.getTime().getTime();
			}
			break;

		case java.util.Calendar.DAY_OF_WEEK: // weekly => day 1 of week
			// Moves to the Sunday of the current calendar week, then steps whole weeks. For
			// example, INTERVAL=2 steps 14 days.
			mCalWork.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + interval * 7);

			// calc future dates:
			d = mCalWork.getTime().getTime();

			for (loop = 0; (loop < count) && (d <= mUntil) && (d < mMaxMillis); loop++) {
				aRule.add(d);
				mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + interval * 7);
				d = mCalWork.getTime().getTime();
			}
			break;

		case java.util.Calendar.MONTH: // monthly => day 1 of month
			// Day 1 first, so stepping months never overflows. Jan 31 + 1 month would otherwise
			// land in March.
			mCalWork.set(Calendar.DAY_OF_MONTH, 1);
			mCalWork.set(Calendar.MONTH, mCalWork.get(Calendar.MONTH) + interval);
			// calc future dates:
			d = mCalWork.getTime().getTime();

			for (loop = 0; (loop < count) && (d <= mUntil) && (d < mMaxMillis); loop++) {
				aRule.add(d);
				mCalWork.set(Calendar.MONTH, mCalWork.get(Calendar.MONTH) + interval);
				d = mCalWork.getTime().getTime();
			}
			break;
		case java.util.Calendar.YEAR: // yearly => day 1 of year
			mCalWork.set(Calendar.YEAR, mCalWork.get(Calendar.YEAR));
			// Anchored to Jan 1, so yearly steps never hit a missing Feb 29.
			mCalWork.set(Calendar.MONTH, 0);
			mCalWork.set(Calendar.DAY_OF_MONTH, 1);
			mCalWork.set(Calendar.YEAR, mCalWork.get(Calendar.YEAR) + interval);
			d = mCalWork.getTime().getTime();

			for (loop = 0; (loop < count) && (d <= mUntil) && (d < mMaxMillis); loop++) {
				aRule.add(d);
				mCalWork.set(Calendar.YEAR, mCalWork.get(Calendar.YEAR) + interval);
				d = mCalWork.getTime().getTime();

			}
			break;
		}

		// fix-up year-month-day
		if (byMonth != null) {
			// Each date is moved into the first BYMONTH month (1-based, hence the -1) and shifted
			// by mDayAdjust days.
			max = aRule.length();
			for (loop = 0; loop < max; loop++) {
				mDateWork.setTime(aRule.get(loop));
				mCalWork.setTime(mDateWork);
				mCalWork.set(java.util.Calendar.MONTH, byMonth[0] - 1);
				mCalWork.set(java.util.Calendar.DAY_OF_MONTH,
						mCalWork.get(java.util.Calendar.DAY_OF_MONTH)
						+ mDayAdjust);
				aRule.replace(loop, mCalWork.getTime().getTime());
			}
		}// byMonth

		// Above the month length, the day clamps to the last day. A negative value counts back from
		// the last day, e.g. -1 in a 31-day month gives day 31.
		if (byMonthDay != null) {
			// really dumb: assumes 1 date of month only in the array:
			max = aRule.length();
			for (loop = 0; loop < max; loop++) {
				mDateWork.setTime(aRule.get(loop)); // get the date
				mCalWork.setTime(mDateWork); // set date on cal
				int maxDays = U.daysInMonth(mCalWork.get(Calendar.MONTH),mCalWork.get(Calendar.YEAR));
				if (byMonthDay[0] > maxDays) {
					mCalWork.set(Calendar.DAY_OF_MONTH, maxDays);
				} else if (byMonthDay[0] < 0){
					mCalWork.set(Calendar.DAY_OF_MONTH, byMonthDay[0] + maxDays + 1);
				} else {
					mCalWork.set(Calendar.DAY_OF_MONTH, byMonthDay[0]);
				}
				mCalWork.set(java.util.Calendar.DAY_OF_MONTH,
						mCalWork.get(java.util.Calendar.DAY_OF_MONTH)
						+ mDayAdjust);

				aRule.replace(loop, mCalWork.getTime().getTime());
			}
		} // byMonthDay

		// Moves each date within its week or month to the requested weekday. byDayNo 0 stays in
		// the same week. A negative n starts at maxDays + 7n + 1, e.g. -1 in a 31-day month starts
		// at 25. A positive n starts at 7(n-1) + 1, e.g. 2MO starts at 8. Each then walks
		// forward to the weekday.
		if (byDay != null) {
			// for each date in aRule, back up to "zero day", then add
			// appropriate day-of-weeks
			max = aRule.length();

			for (loop = 0; loop < max; loop++) {
				// set the date:
				mDateWork.setTime(aRule.get(loop));
				mCalWork.setTime(mDateWork);

				// adjust by instructions in rule:
				if (this.bySetPos != 0) {
					// BYSETPOS takes the place of the BYDAY ordinal.
					doBYSETPOS();
				} else {
					if (byDay[0].byDayNo == 0) {
						// every such weekday
						mCalWork.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
						// Ends within 7 steps, because byWeekNo is always 1 to 7.
						while (mCalWork.get(Calendar.DAY_OF_WEEK) != byDay[0].byWeekNo) {
							mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + 1);
						}
					} else if (byDay[0].byDayNo < 0) {
						// count backwards from max-days:
						int maxDays = U.daysInMonth(mCalWork.get(Calendar.MONTH), mCalWork.get(Calendar.YEAR));
						int t = maxDays + (7 * byDay[0].byDayNo) + 1;
						mCalWork.set(Calendar.DAY_OF_MONTH, t);

						while (mCalWork.get(Calendar.DAY_OF_WEEK) != byDay[0].byWeekNo) {
							mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + 1);
						}
					} else {
						int dom = 1;
						if (byDay[0].byDayNo > 1) {
							dom = (7 * (byDay[0].byDayNo - 1)) + 1;
						}
						mCalWork.set(Calendar.DAY_OF_MONTH, dom);
						while (mCalWork.get(Calendar.DAY_OF_WEEK) != byDay[0].byWeekNo) {
							mCalWork.set(Calendar.DAY_OF_MONTH, mCalWork.get(Calendar.DAY_OF_MONTH) + 1);
						}
					}
				}

				mCalWork.set(java.util.Calendar.DAY_OF_MONTH,mCalWork.get(java.util.Calendar.DAY_OF_MONTH) + mDayAdjust);

				aRule.replace(loop, mCalWork.getTime().getTime());
			} // for each date

			// now-add in any multi-day selections, if appropriate:
			// really cheap and dirty:
			if ((byDay.length > 1) && (this.bySetPos == 0)) {
				// The first date gains only the extra weekdays after its own, so none fall before
				// the start. Entries are appended unsorted; reconcile sorts them.
				mDateWork.setTime(aRule.get(0));
				mCalWork.setTime(mDateWork);

				int firstDay = mCalWork.get(Calendar.DAY_OF_WEEK);

				// set up for the first occurance in the future:
				for (int i = 1; i < byDay.length; i++) {
					if (byDay[i].byWeekNo > firstDay) {
						mCalWork.set(Calendar.DAY_OF_WEEK, byDay[i].byWeekNo);
						mCalWork.set(java.util.Calendar.DAY_OF_MONTH,mCalWork.get(java.util.Calendar.DAY_OF_MONTH) + mDayAdjust);
						aRule.add(mCalWork.getTime().getTime());
					}
				}
				// assume all future dates have the same offsets:
				for (loop = 1; loop < max; loop++) {
					// max is the length before appending, so only the original dates are read.
					mDateWork.setTime(aRule.get(loop));
					mCalWork.setTime(mDateWork);

					// set up for the first occurance in the future:
					for (int i = 1; i < byDay.length; i++) {
						mCalWork.set(Calendar.DAY_OF_WEEK, byDay[i].byWeekNo);
						mCalWork.set(java.util.Calendar.DAY_OF_MONTH,mCalWork.get(java.util.Calendar.DAY_OF_MONTH) + mDayAdjust);
						aRule.add(mCalWork.getTime().getTime());
					}
				}
			}

		}// byDay
	}

	//==========================================================================
	// parsing
	//==========================================================================
	private static class ByDay {
		/**
		 * byWeekNo is a Calendar weekday (SUNDAY=1 to SATURDAY=7). byDayNo is the ordinal prefix:
		 * 0 means every such weekday, and a negative value counts from month end.
		 */
		int byWeekNo = Calendar.SUNDAY;
		int byDayNo = 0;
	}
	/**
	 * "2MO,-1FR": the last two characters are the weekday, and any prefix is parsed as an int. A
	 * non-numeric prefix throws NumberFormatException.
	 */
	private ByDay[] parseByDayString(String s) {
		ByDay[] resp = null;
		if (s != null) {
			//2MO,3MO
			String[] arr = U.split(s.trim(),',');
			if ((arr != null) && (arr.length > 0)) {
				resp = new ByDay[arr.length];
				String day;
				for (int i = 0; i < arr.length; i++) {
					int len = arr[i].length();
					if (len > 2) {
						day = arr[i].substring(len - 2); //2MA-3
					} else {
						day = arr[i];
					}
					resp[i] = new ByDay();
					resp[i].byDayNo = (len > 2) ? Integer.parseInt(arr[i].substring(0, len - 2)) : 0;
					// SU sits at index 2 and SA at 14, so halving gives the Calendar constants 1
					// to 7. An unknown code gives 0, which keeps the Sunday default.
					int weekNo = "xxSUMOTUWETHFRSA".indexOf(day) / 2;
					if (weekNo >= Calendar.SUNDAY) {
						resp[i].byWeekNo = weekNo;
					}
				}
			}
		}
		return resp;
	}
	/**
	 * Comma-separated ints. A non-numeric item throws NumberFormatException.
	 */
	private int[] parseByString(String s) {
		int[] resp = null;
		String[] arr = U.split(s,',');
		if ((arr != null) && (arr.length > 0)) {
			resp = new int[arr.length];
			for (int i = 0; i < arr.length; i++) {
				resp[i] = Integer.parseInt(arr[i]);
			}
		}
		return resp;
	}

	//	RRULE:FREQ=WEEKLY;WKST=SU;UNTIL=20110108T065959Z;INTERVAL=1;BYDAY=MO
	//	RRULE:FREQ=MONTHLY;WKST=SU;UNTIL=20110128T065959Z;INTERVAL=1;BYDAY=FR;BYSETPOS=4
	private void initParser() {
		interval = 1;
		frequency = java.util.Calendar.DAY_OF_MONTH;
		byDay = null;
		byMonth = null;
		byMonthDay = null;
		bySetPos = 0;
		// Caps expansion when no COUNT is given. Without UNTIL, the window max bounds it.
		count = 999;
		mUntil  = mMaxMillis;
	}

	//prune out excess dates:
	private void reconcile() {
		// Sorting comes first, since BYDAY extras and RDATEs arrive out of order and the position
		// searches assume ascending dates.
		mRDates.sort();
		// Runs before trimming, while dates below min are still present.
		adjustCount();

		// remove dates in the past, and beyond UNTIL &/or Max date:
		int start = getStartPosition();
		int end = getEndPosition();
		long l[] = mRDates.array();
		if (start == end) {
			mRDates.replace(new long[0]);
		} else if (((start > 0) || (end < l.length)) && (end > start)) {
			long[] arr = new long[end - start];
			System.arraycopy(l, start, arr, 0, end-start);
			mRDates.replace(arr);
		}

		long dx;
		long d;
		// Each EXDATE removes at most the first date less than one day either side, so the day
		// before, exactly one day earlier, stays. The break also avoids reading indexes shifted
		// by the removal.
		for (int i = 0; i < mExDates.length(); i++) {
			dx = mExDates.array()[i];
			for (int k = 0; k < mRDates.length(); k++) {
				d = mRDates.array()[k];
				long sum = 0;
				if (d - dx < 0) {
					sum = dx - d;
				} else {
					sum = d - dx;
				}
				if (sum < DAY_MILLIS) {
					mRDates.remove(k);
					break;
				}
			}
		}

		// if count is exceeded, then remove extra dates:
		if ((count >= 0) && (mRDates.length() > count)) {
			// Keeps the earliest dates. count is whatever the last parsed rule left.
			long[] arr = mRDates.array();
			long[] arr2 = new long[count];
			System.arraycopy(arr, 0, arr2, 0, count);
			mRDates.replace(arr2);
		}

		return;
	}

	/**
	 * Reduce total count when some dates are before min date
	 */
	private void adjustCount() {
		if (mMinMillis > 0) {
			long l[] = mRDates.array();
			for (int i = 0; i < l.length; i++) {
				if (l[i] < mMinMillis) {
					if (count != 0) {
						if (l[i] >= mStartMillis) count--;
					}
				} else {
					break;
				}
			}
		}
		return;
	}

	/**
	 * Index of the first date not before min and start.
	 */
	private int getStartPosition() {
		long l[] = mRDates.array();
		int ret = l.length;
		for (int i = 0; i < l.length; i++) {
			if ((l[i] >= mMinMillis) && l[i] >= mStartMillis) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Index of the first date past the earlier of max and UNTIL, or the length if there is none.
	 * The end date itself is kept.
	 */
	private int getEndPosition() {
		long l[] = mRDates.array();
		int ret = l.length;
		long e = (mMaxMillis > mUntil) ? mUntil : mMaxMillis;
		for (int i = 0; i < l.length; i++) {
			if (l[i] > e) {
				ret = i;
				break;
			}
		}
		return ret;
	}


	private void zeroTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Positive: starts at day (n-1)*7 + 1, e.g. BYSETPOS=4 starts at 22, then walks forward to the
	 * first allowed weekday. Negative: walks back from the last day to the last allowed weekday;
	 * the magnitude is not used.
	 */
	private void doBYSETPOS() {
		boolean found = false;
		int t = 1;
		if (bySetPos < 0) {
			t = U.daysInMonth(mCalWork.get(Calendar.MONTH), mCalWork.get(Calendar.YEAR));
			while (!found) {
				mCalWork.set(Calendar.DAY_OF_MONTH, t--);
				// found thisDate via an allowed weekday?
				for (int j = 0; j < byDay.length; j++) {
					if (byDay[j].byWeekNo == mCalWork.get(Calendar.DAY_OF_WEEK)) {
						found = true; // allowed day-of-week!
						break;
					}
				}
			}
		} else {
			if (bySetPos > 1) {
				t = ((bySetPos - 1) * 7) + 1;
			}
			while (!found) {
				mCalWork.set(Calendar.DAY_OF_MONTH, t++);
				// found this date via an allowed weekday?
				for (int j = 0; j < byDay.length; j++) {
					if (byDay[j].byWeekNo == mCalWork.get(Calendar.DAY_OF_WEEK)) {
						found = true; // allowed day-of-week!
						break;
					}
				}
			}
		}
	}

	/*
	 * returns the correct num of days to increment to make reported day-of-month, DOW, etc. come out correct:
	 */
	private int getDayAdjustment(long bmiDate, String timezone) {
		int result = 0;
		if (timezone != null) {
			mCalWork.setTime(new java.util.Date(bmiDate)); // set date
			int d0 = mCalWork.get(Calendar.DAY_OF_MONTH);
			int m0 = mCalWork.get(Calendar.MONTH);
			int y0 = mCalWork.get(Calendar.YEAR);
			TimeZone tz = TimeZone.getTimeZone(timezone);
			int offset = tz.getOffset(java.util.GregorianCalendar.AD,
									  mCalWork.get(Calendar.YEAR),
									  mCalWork.get(Calendar.MONTH),
									  mCalWork.get(java.util.Calendar.DAY_OF_MONTH),
									  mCalWork.get(java.util.Calendar.DAY_OF_WEEK),
									  mCalWork.get(java.util.Calendar.HOUR_OF_DAY) * 60 * 60 * 1000);
			mCalWork.setTime(new java.util.Date((bmiDate + offset)));
			int d1 = mCalWork.get(Calendar.DAY_OF_MONTH);
			int m1 = mCalWork.get(Calendar.MONTH);
			int y1 = mCalWork.get(Calendar.YEAR);

			result = y0 == y1 ? 0 : (y0 - y1);
			if (result == 0) {
				result = m0 - m1;
			}
			if (result == 0) {
				result = d0 - d1;
			}
		}
		return result;
	}

	/**
	 * Midnight of the day, optionally shifted mDayAdjust days. mCalWork is left on the result, and
	 * callers continue from it.
	 */
	private long normalize(long mills, boolean adjust) {
		mDateWork.setTime(mills); // set the date
		mCalWork.setTime(mDateWork); // set date on cal
		if (adjust) {
			mCalWork.set(java.util.Calendar.DAY_OF_MONTH, mCalWork.get(java.util.Calendar.DAY_OF_MONTH) + mDayAdjust);
		}
		zeroTime(mCalWork);

		return mCalWork.getTime().getTime();
	}

}
