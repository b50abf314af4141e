/*
 * Static helpers that turn ISO-style date strings into Date values, read streams into bytes or
 * text, format elapsed time as short readable strings, and add an event to the device calendar.
 * The String overload of getDaysSince parses its input with parseISODate and then formats the
 * result with the long overload. AddtoCalendar calls getCalendarUriBase to choose the calendar
 * provider's URI prefix. Both of those get their ContentResolver from the
 * ApplicationContextManager singleton. The class keeps no state of its own.
 */
package com.zaldenex.app.assoc.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zaldenex.app.assoc.manager.ApplicationContextManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

	/**
	 * Passes the string straight to parse, so it returns null for the same inputs.
	 */
	public static Date readXSDate(String date) {
		return parse(date);
	}

	/**
	 * Splits the string on '-', 'T', ':' and 'Z' in turn and sets the fields in the default
	 * Calendar's time zone. The trailing Z does not switch it to UTC. For example,
	 * "2012-05-17T08:30:15Z" gives year 2012, month index 4, day 17 and 08:30:15. A missing year
	 * or month keeps the current value. Any parse failure, including a null string, is caught and
	 * returns null.
	 */
	public static Date parse(final String date) {
		int pos1 = 0;
		int pos2;
		try {
			final Calendar cal = Calendar.getInstance();
			// year
			pos2= date.indexOf("-", pos1);

			// Month is zero-based in Calendar, hence the -1 two lines below.
			if (pos2 >= 0)
				cal.set(Calendar.YEAR, Integer.parseInt(date.substring(pos1, pos2)));
			// month
			pos1= pos2 + 1;
			pos2= date.indexOf("-", pos1);
			if (pos2 >= 0)
				cal.set(Calendar.MONTH, Integer.parseInt(date.substring(pos1, pos2))-1);
			// day
			pos1= pos2 + 1;
			// For a date-only string like "2012-05-17", no 'T' is found, so the day is the whole
			// remainder. pos2 is then -1, which resets pos1 to 0, and the hour, minute and second
			// searches below all miss, so they become 0.
			pos2= date.indexOf("T", pos1);
			if (pos2 >= 0)
				cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(pos1, pos2)));
			else
				cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(pos1, date.length())));
			// hour
			pos1= pos2 + 1;
			pos2= date.indexOf(":", pos1);
			if (pos2 >= 0)
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date.substring(pos1, pos2)));
			else
				cal.set(Calendar.HOUR_OF_DAY, 0);
			// minutes
			pos1= pos2 + 1;
			pos2= date.indexOf(":", pos1);
			if (pos2 >= 0)
				cal.set(Calendar.MINUTE, Integer.parseInt(date.substring(pos1, pos2)));			
			else
				cal.set(Calendar.MINUTE, 0);
			// seconds
			pos1= pos2 + 1;
			pos2= date.indexOf("Z", pos1);
			if (pos2 >= 0)
				cal.set(Calendar.SECOND, Integer.parseInt(date.substring(pos1, pos2)));
			else
				cal.set(Calendar.SECOND, 0);
					
			// Cleared so the result doesn't carry the milliseconds of the current time from
			// Calendar.getInstance().
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTime();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads in 1024-byte chunks until end of stream and always closes the stream. A null stream
	 * yields an empty array. A read error returns only the bytes gathered before it.
	 */
	public static byte[] convertStreamtoBytes(InputStream is) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		if (is != null) {
			byte[] data = new byte[1024];
			int count = -1;
			try {
				while (( count = is.read(data)) != -1) {
					baos.write(data, 0, count);
				}
				return baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try{
					is.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		return baos.toByteArray();
	}

	/**
	 * Decodes as UTF-8 line by line and appends "\n" after each line. Every non-empty result
	 * therefore ends in a newline, and CRLF endings come out as LF. It returns null for a null
	 * stream or an IOException. It is static synchronized, so calls lock the Utils class and run
	 * one at a time.
	 */
	public static synchronized String convertStreamToString(InputStream is) {
		String rc = null;
		if (is != null) {
			StringBuffer sb = new StringBuffer();

			BufferedReader reader = null;
			try {

				reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8192);

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
				rc = sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						// Ignore
					}
				}
				try {
					is.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}

		return rc;
	}
	
	  /**
	   * Seconds are dropped. A gap of 90,061,000 ms gives "1d 1h 1m ago", and a gap under one
	   * minute gives an empty string with no suffix. The suffix is "ago" only when endDate is
	   * strictly later than startDate.
	   */
	  public static String getSince(final long endDate, final long startDate)
	    {
	        final StringBuffer sb = new StringBuffer();
	        final boolean ago = endDate > startDate;
	        final long since = Math.abs(endDate - startDate);
	        final int days = (int) ((since / 1000) / 60 / 60 / 24);
	        final int hours = (int) ((since / 1000) / 60 / 60) % 24;
	        final int minutes = (int) ((since / 1000) / 60) % 60;
	        if (days > 0)
	        {
	            sb.append(days).append("d ");
	        }
	        if (hours > 0)
	        {
	            sb.append(hours).append("h ");
	        }
	        if (minutes > 0)
	        {
	            sb.append(minutes).append("m ");
	        }
	        if (sb.length() > 0)
	        {
	            sb.append(ago ? "ago" : "from now");
	        }
	        return sb.toString();
	    }
	  
	  public static int getDifferenceInDays(final long endDate, final long startDate){
		  long diff = (endDate - startDate); 
		  int diffHours =0;
		  int diffDays =0;

		  try{

			  // Both values are truncated whole units of the absolute gap.
			  diffHours = Math.abs((int)(diff /(60 * 60 * 1000)));
			  diffDays = Math.abs((int)(diff /(24 * 60 * 60 * 1000)));
			  // The two bounds together mean diffDays == 1. A gap of more than 25 whole hours,
			  // such as 26 hours, is then reported as 2 days.
			  if(diffDays<=1 && diffDays >=1 && diffHours>25){
				  diffDays = 2;
			  }
		  }catch (Exception e) {
			  Log.e("ERROR", " Utils : getDifferenceInDays - Got exception - ");
			  e.printStackTrace();
			  diffDays = 0;
		  }


		  return diffDays;

	  }
	    
	   /**
	    * Rewrites the zone so the z pattern can read it. "...08:30:15Z" becomes
	    * "...08:30:15GMT-00:00", and "...08:30:15+02:00" becomes "...08:30:15GMT+02:00". An input
	    * shorter than 6 characters that doesn't end in Z throws StringIndexOutOfBoundsException,
	    * not ParseException.
	    */
	   public static Date parseISODate(final String inputString) throws ParseException {
	        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

	        final String s = inputString.endsWith("Z") ?
	                         inputString.substring(0, inputString.length() - 1) + "GMT-00:00" :
	                         inputString.substring(0, inputString.length() - 6) +
	                         "GMT" + inputString.substring(inputString.length() - 6, inputString.length());

	        return df.parse(s);
	    }
	    
	    public static String getDaysSince(final String dubDate)
	    {
	    	// Falls back to the raw input string when parsing fails.
	    	String rc = dubDate;
	    	try 
	    	{
	    		rc = getDaysSince(parseISODate(dubDate).getTime());
			} 
	    	catch (ParseException pe) 
	    	{
				pe.printStackTrace();
			}
	    	catch (IndexOutOfBoundsException e)
	    	{
				e.printStackTrace();
			}
	        return rc;
	    }
	    
	    public static String getDaysSince(final long since)
	    {

	        // Negative when since is in the future, which gives negative fields in the text.
	        final long rawseconds = (System.currentTimeMillis() - since) / 1000;

	        long seconds;
	        long minutes;
	        long hours;
	        long days;

	        seconds = rawseconds;
	        minutes = seconds / 60 % 60;
	        hours = seconds / 3600 % 24;
	        days = seconds / 86400;

	        // %2d pads to width two with a space. For example, 93,784 seconds gives "1 days  2
	        // hours  3 mins ago".
	        return (String.format("%d days %2d hours %2d mins ago", days,
	                hours, minutes));
	    }
	    
	    public static String getDubDaysSince(final long since)
	    {

	        // The New York offset at that instant includes daylight saving, for example -5 hours
	        // in winter. Adding it moves since earlier, so the reported elapsed time grows by that
	        // many hours.
	        final long dubTimeOffset = TimeZone.getTimeZone("America/New_York").getOffset(since);
	        final long dubSince = since + dubTimeOffset;

	        final long now = System.currentTimeMillis();

	        final long rawseconds = (now - dubSince) / 1000;

	        long seconds, minutes, hours, days;

	        seconds = rawseconds;
	        minutes = seconds / 60 % 60;
	        hours = seconds / 3600 % 24;
	        days = seconds / 86400;

	        return (String.format("%d days %2d hours %2d mins ago", days,
	        		hours, minutes));
	       
	    }
	    
	    /**
	     * Uses the first calendar the provider reports as selected and inserts one event with
	     * hasAlarm set. It returns true only after the insert completes. If insert returns null,
	     * the getPathSegments call throws, and the catch leaves the result false.
	     */
	    public static boolean AddtoCalendar(String title, String location, String description, int allday, long start, long end, int eventStatus ){
	    	
	    	boolean addEventResult = false;
	    	
			try{
				
				  String[] projection= new String[]{ "_id", "name" };
				  String contentProvider = getCalendarUriBase();
				  Uri calendars = Uri.parse( contentProvider + "calendars" ); 
				  
				  ApplicationContextManager appContextmngr = ApplicationContextManager.getInstance();
		          Context context = appContextmngr.getApplicationContext();
		          ContentResolver contentResolver = context.getContentResolver();
				  
				  Cursor managedCursor = contentResolver.query( calendars, projection, "selected=1", null, null );
				 
				  if( managedCursor != null ) {
				  try {
					  // The arrays are sized from the cursor count, so the loop below fills one
					  // slot per row.
					  String[]    CalNames =new String[ managedCursor.getCount() ];
					    int[]       CalIds = new int[ managedCursor.getCount() ];
					    if( managedCursor.moveToFirst() ) {
					        for( int i = 0; i < CalNames.length; i++ ) {
					            CalIds[ i ] = managedCursor.getInt( 0 );
					            CalNames[ i ] = managedCursor.getString( 1 );
					            managedCursor.moveToNext();
					        }
					        managedCursor.close();
					    }
					    // With no selected calendar, nothing is inserted and false is returned.
					    if(CalIds.length>0){
					    	ContentValues cv = new ContentValues();
					    	cv.put( "calendar_id", CalIds[0] );
					    	// Empty or null title, description and location are left out of the
					    	// values rather than stored as blanks.
					    	if(title!=null && !AndroidUtils.isEmpty(title)){
					    		cv.put( "title", title );
					    	}
					    	cv.put( "dtstart", start);
					    	cv.put( "dtend", end );
					    	if(description!=null && !AndroidUtils.isEmpty(description)){
					    		cv.put( "description", description );
					    	}
					    	if(location!=null && !AndroidUtils.isEmpty(location)){
					    		cv.put( "eventLocation", location );
					    	}
					    	cv.put( "eventStatus", eventStatus );
					    	cv.put( "allDay", allday );
					    	cv.put( "hasAlarm", 1 ); // 0 for false, 1 for true
					     
					    	Uri eventsUri = Uri.parse( contentProvider+ "events" );
					    	Uri newevent = contentResolver.insert( eventsUri, cv );
					    	String eventId = newevent.getPathSegments().get(newevent.getPathSegments().size() - 1);
							addEventResult = true;
					    }
					    
				  } finally {
					  managedCursor.close();
				  }
				  }
			}catch (Exception e) {
				Log.e("ERROR", " EventDetailScreen : AddtoCalendar - Got exception - ");
				e.printStackTrace();
			}
	    	
	    	return addEventResult;
	    }

	    public static String getCalendarUriBase() {

	        String calendarUriBase = null;
	        Uri calendars = Uri.parse("content://calendar/calendars");

	        Cursor managedCursor = null;
	        ApplicationContextManager appContextmngr = ApplicationContextManager.getInstance();
	        Context context = appContextmngr.getApplicationContext();
	        ContentResolver contentResolver = context.getContentResolver();
	        try {
	            managedCursor = contentResolver.query(calendars, null, null, null, null);
	        } catch (Exception e) { }

	        if (managedCursor != null) {
	            // The probe cursor is only a presence check, so it is closed at once.
	            managedCursor.close();
	            calendarUriBase = "content://calendar/";
	        } else {
	            calendars = Uri.parse("content://com.android.calendar/calendars");
	            try {
	                managedCursor = contentResolver.query(calendars, null, null, null, null);
	            } catch (Exception e) { }

	            if (managedCursor != null) {
	                managedCursor.close();
	                calendarUriBase = "content://com.android.calendar/";
	            }

	        }

	        return calendarUriBase;
	    }

}
