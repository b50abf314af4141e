/*
 * Framework-wide constants and mutable static settings: event actions, content types, error codes,
 * service identifiers, time limits, dictionary keys, and encoding and crypto settings. Non-final
 * fields can be reassigned at runtime, and readers see the current value, for example when
 * getInputStream reads CACHE_POST_REQUESTS and DEFAULT_ENCODING.
 */
package com.zaldenex.framework11;

import com.zaldenex.framework11.model.FrameworkConfig;

public class C {
	public static String FRAMEWORK_VERSION = "1.1.41.3";

	public static boolean DEBUG = false;
	public static int DEBUG_LOG = FrameworkConfig.LOG_NATIVE;
	/**
	 * When false, getInputStream marks POST requests that have a payload as CACHE_NEVER.
	 */
	public static boolean CACHE_POST_REQUESTS = true;

	public final static long GUID = 410699132109314107l;

	public final static int ACTION_FETCH = 1000;
	/**
	 * doNetwork raises this for both successful and failed fetches.
	 */
	public final static int ACTION_FETCHED = 1001;
	public final static int ACTION_CLEAR_CACHE = 1002;
	public final static int ACTION_FETCH_CACHE = 1003;

	public final static int TYPE_ICALENDAR = 2000;
	public final static int TYPE_VCARD = 2001;
	public final static int TYPE_RSS = 2003;
	public final static int TYPE_ATOM = 2004;
	public final static int TYPE_PLIST = 2005;
	public final static int TYPE_STRING = 2006;
	public final static int TYPE_BINARY = 2007;
	public final static int TYPE_XML = 2008;
	public final static int TYPE_JSON = 2009;
	public final static int TYPE_APP_PROVIDED = 2010;
	public final static int TYPE_NULL = 2011;

	public final static int ERROR_OK = 200;
	public final static int ERROR_SERVICE = 980;
	public final static int ERROR_TIMEOUT = 981;

	public static String DUB_EXTERNAL_API_KEY = "not set";
	public static String DUB_API_VERSION = "3.0";
	public static String DUB_SOURCE = "External";
	public static String DUB_ACTION_VERB = "POST";
	public static String TRACK_USAGE_ENDPOINT = "https://usage-tracker.example:8000/activity/capture/mobile";

	public static String SERVICE_TAG = "not set";

	public static String ORGANIZATION = "not set";

	public static int ICALENDAR_WINDOW_DAYS = 90;
	public static int ICALENDAR_WINDOW_DAYS_BEGIN = 0;

	/**
	 * 1000 * 15 = 15000, on the same millisecond scale as CACHE_MAX_AGE, which is 3,600,000.
	 */
	public static long CONNECTION_TIMEOUT = 1000 * 15;

	public static long CACHE_MAX_AGE = 1000 * 60 * 60; // 1hr

	public static String KEY_DTOCollection = "DTOCollection";
	public static String KEY_DTOJson = "DTOJson";
	public static String KEY_DTOType = "DTOType";
	public static String KEY_ErrorCollection = "ErrorCollection";
	public static String KEY_ListFilterData = "ListFilterData";
	public static String KEY_CategoryData = "CategoryData";
	public static String KEY_IdentifierData = "IdentifierData";
	public static String CONTENT_TYPE_JSON = "text/json";
	/**
	 * Streams detected in any other encoding are transcoded into this one.
	 */
	public static String DEFAULT_ENCODING = "UTF-8";
	public static String AES_KEY = "1234567891123456";
	public static byte[] AES_IV = new byte[16];
}
