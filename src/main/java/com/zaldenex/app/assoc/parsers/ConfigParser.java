/*
 * Turns a plist string into a Dictionary and accepts it as a configuration only when it holds a
 * home module entry. parse gets the raw result from getDictionary, which feeds the string's bytes
 * to PlistParser, then looks for the child named by HomeModule.NAME.
 */
package com.zaldenex.app.assoc.parsers;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.module.HomeModule;
import com.zaldenex.framework11.parser.PlistParser;
import com.zaldenex.framework11.util.U;

import java.io.ByteArrayInputStream;

public class ConfigParser {
	
	
	/**
	 * Key names for the module sections of the configuration; these fields are not final, so any
	 * code can reassign them.
	 */
	public static String KEY_DUBCONNECT_MODULE = "DUBConnectModule";
	public static String KEY_DIRECTORY_MODULE = "DirectoryModule";
	public static String KEY_DISCUSSION_MODULE = "DiscussionsModule";
	public static String KEY_EVENTS_MODULE = "EventsModule";
	public static String KEY_MYCARD_MODULE = "MyCardModule";
	public static String KEY_FRIENDS_MODULE = "FriendsModule";
	public static String KEY_HOME_MODULE = "HomeModule";
	public static String KEY_INFO_MODULE = "InfoModule";
	public static String KEY_INTERNALSETTING_MODULE = "InternalSettingsModule";
	public static String KEY_LOGIN_MODULE = "LoginModule";
	public static String KEY_NEWS_MODULE = "NewsModule";
	public static String KEY_NOTIFICATIONS_MODULE = "NotificationsModule";
	public static String KEY_SETTINGS_MODULE = "SettingsModule";
	public static String KEY_STORE_MODULE = "StoreModule";
	public static String KEY_STYLESHEET_MODULE = "Stylesheet";
	public static String KEY_IMPORTANT_NUMBERS_MODULE = "ImportantNumbersModule";
	public static String KEY_WEBVIEW_MODULE ="WebModule";
	

	
	/**
	 * Returns null both when getDictionary yields null and when the home module child is missing,
	 * so callers need only one null check.
	 */
	public Dictionary parse(String plist) {
		System.out.println("Now going to parse...ooooo.");
		Dictionary rc = getDictionary(plist);
			
		
		 System.out.println("Now going to parse..1111..");
		 if (rc != null && rc.getChild(HomeModule.NAME) != null) {
			 System.out.println("Configparser 11111");
		} else {
			System.out.println("13123112");
			rc = null;
		}
		return rc;
	}
	
	
    /**
     * Read in the Plist passed in, and parse it into a 
     * com.zaldenex.framework11.model.Dictionary.
     *  
     * @param plist - a valid Plist
     * @return Dictionary
     */
    private Dictionary getDictionary(String plist) {
        Dictionary rc = null;
        // When this check on plist fails, rc stays null and no parser is created.
        if (!U.isEmpty(plist)) {
            ByteArrayInputStream bais = null;
            try {
                // getBytes() with no argument encodes with the platform default charset.
                bais = new ByteArrayInputStream(plist.getBytes());
                PlistParser plp = new PlistParser();
                rc = plp.parse(bais);
            } finally { U.closeIn(bais); }
        }
        return rc;
    }

}
