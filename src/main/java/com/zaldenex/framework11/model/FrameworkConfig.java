package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;

/** The framework config object. 
 * 
 * Allows you to configure the framework outside our source tree.
 */
public class FrameworkConfig implements IModel {
	
	/** The singleton pointer. */
	private static FrameworkConfig mThis;
	
	/** Debug via System.out. */
	public static int LOG_SYSTEM_OUT = 450;
	
	/** Debug via native. */
	public static int LOG_NATIVE = 451;
	
	/** 
	 * Get the singleton object. 
	 * @return The singleton object. 
	 */
	public static FrameworkConfig getInstance() {
		// The instance holds no state of its own. Every setter writes a static field of C, so a
		// change applies to all callers at once.
		if(mThis == null) {
			mThis = new FrameworkConfig();
		}
		return mThis;
	}
	
	/**
	 * If you are debugging our code and want to set our debug log global, set this to 
	 * {@link #LOG_SYSTEM_OUT}.
	 * @param type
	 */
	public void setDebugLog(int type) {
		// Expected to be LOG_SYSTEM_OUT or LOG_NATIVE. The value is stored without any check.
		C.DEBUG_LOG = type;
	}
	
	/**
	 * Can be enabled or disabled.
	 * @param isDebug
	 */ 
	public void setIsDebug(boolean isDebug) {
		C.DEBUG = isDebug;
	}
	
	/**
	 * The external API key used to talk to the webservice.
	 * @param key
	 */
	public void setExternalApiKey(String key) {
		C.DUB_EXTERNAL_API_KEY = key;
	}
	
	/**
	 * The endpoint URL used for usage tracking.
	 * @param url
	 */
	public void setTrackingEndpointUrl(String url) {
		C.TRACK_USAGE_ENDPOINT = url;
	}
	
	/**
	 * Used for resources, changes based on where we are getting our data from.
	 */
	public void setServiceTag(String svcTag) {
		C.SERVICE_TAG = svcTag;
	}
	
	/**
	 * Number of days of events to fetch.
	 * Leave this value alone if you don't know what you're doing!
	 * @param days
	 */
	public void setEventWindowDays(int days) {
		// Stored as given. Zero or negative day counts are not rejected here.
		C.ICALENDAR_WINDOW_DAYS = days;
	}
	
	/**
	 * Connection timeout, increase or decrease if necessary.
	 * @param millis - Milliseconds.
	 */
	public void setConnectionTimeoutMillis(long millis) {
		// Milliseconds, stored as given with no range check.
		C.CONNECTION_TIMEOUT = millis;
	}
	
	/**
	 * Max cache age, increase or decrease if necessary.
	 * @param millis - Milliseconds.
	 */
	public void setCacheMaxAgeMillis(long millis) {
		C.CACHE_MAX_AGE = millis;
	}
	
	/**
	 * Sets the DUB source.
	 * @param source
	 */
	public void setDUBSource(String source) {
		C.DUB_SOURCE = source;
	}
	
	/** 
	 * Used for the DUB API headers.
	 * @param apiVersion
	 */
	public void setDUBAPIVersion(String apiVersion) {
		C.DUB_API_VERSION = apiVersion;
	}
	
	/**
	 * Used for the DUB API headers.  This should be your organization name.
	 * @param org
	 */
	public void setOrganization(String org) {
		C.ORGANIZATION = org;
	}
	
	@Override
	public String toString() {
		// Reads the current values from C, so it shows the latest setter calls made by any caller.
		return C.DEBUG + ", " + C.DUB_EXTERNAL_API_KEY + ", " + C.TRACK_USAGE_ENDPOINT;
	}
}
