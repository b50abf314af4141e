/*
 * Holds string constants for preferences: keys for a preferred institute and config URL, names of
 * separate preference files, and names of config and maintenance settings.
 */
package com.zaldenex.app.assoc.application;

/**
 * Final with only compile-time constant fields, so javac inlines these values into callers;
 * changing a value needs the code that reads it recompiled.
 */
public final class DubPreferences {
	public static final String KEY_PREFERRED_INSTITUTE_UNIQUE_ID = "REFERRED_INSTITUTE_UNIQUE_ID";
	public static final String KEY_PREFERRED_INSTITUTE_DISPLAY_NAME = "PREFERRED_INSTITUTE_DISPLAY_NAME";
	public static final String KEY_PREFERRED_CONFIG_URL= "PREFERRED_CONFIG_URL";
	
	
	//Separate preference files
	public static final String INSTITUTE_PREFERENCE = "INSTITUTE_PREFERENCE";
	public static final String DIRECTORY_PREFERENCES = "DirectroyPreferences";
	public static final String STORE_FILTER_PREFERENCES = "StoreFilterPreferences";
	
	//Config preferences
	public static final String CONFIG_URL_SETTINGS = "CONFIG_URL_SETTINGS";
	
	public static final String EMPTY_IMAGE_CACHE = "EMPTY_IMAGE_CACHE";
	public static final String REPAIR_DATABASE = "REPAIR_DATABASE";
	public static final String RESET_USER_SETTINGS = "RESET_USER_SETTINGS";
	
	public static final String FORGET_ASSOCIATION = "FORGET_ASSOCIATION";
}
