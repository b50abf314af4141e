/*
 * Holds module state in static fields: one public field per module type plus a private map from
 * module key to Module. setModule fills the map, and only the first registration for a key counts.
 * getModule and getModuleDef read from the map and return null for unknown keys.
 * clearMapAndModules empties the map and nulls every module field so that a fresh set can be
 * loaded. All of it is static state shared across the process.
 */
package com.zaldenex.app.assoc.tmar.modules;

import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.module.CoursesModule;
import com.zaldenex.framework11.module.DirectoryModule;
import com.zaldenex.framework11.module.DiscussionsModule;
import com.zaldenex.framework11.module.EventsModule;
import com.zaldenex.framework11.module.FriendsModule;
import com.zaldenex.framework11.module.HomeModule;
import com.zaldenex.framework11.module.ImportantNumbersModule;
import com.zaldenex.framework11.module.InfoModule;
import com.zaldenex.framework11.module.LoginModule;
import com.zaldenex.framework11.module.MapsModule;
import com.zaldenex.framework11.module.MyCardModule;
import com.zaldenex.framework11.module.NewsModule;
import com.zaldenex.framework11.module.NotificationsModule;
import com.zaldenex.framework11.module.PeopleModule;
import com.zaldenex.framework11.module.SettingsModule;
import com.zaldenex.framework11.module.SportsNewsModule;
import com.zaldenex.framework11.module.Stylesheet;
import com.zaldenex.framework11.module.VideosNewsModule;

import java.util.HashMap;
import java.util.Map;

public class Modules 
{

	public static HomeModule HOME;	
	public static SettingsModule SETTINGS;
	public static CoursesModule COURSES;
	public static DirectoryModule DIRECTORY;
	public static FriendsModule FRIENDS;
	public static ImportantNumbersModule IMPORTANT_NUMBERS;
	public static InfoModule INFO;
	public static LoginModule LOGIN;
	public static MapsModule MAPS;
	public static MyCardModule MYCARD;
	public static NewsModule NEWS;
	public static NotificationsModule NOTIFICATIONS;
	public static PeopleModule PEOPLE;
	public static StoreModule STORE;
	public static DiscussionsModule DISCUSSIONS;
	public static EventsModule EVENTS;
	public static SportsNewsModule SPORTS;
	public static VideosNewsModule VIDEOS;
	public static Stylesheet STYLESHEET;
	//SubSettings
	public static InternalSettingsModule INTERNALSETTINGS;
	public static DUBConnectModule DUBCONNECTMODULE;
	//web
	public static WebModule WEBMODULE;
	
	//ADs
	public static BannerAdModule BANNERADMODULE;
	
	
	
	/**
	 * Keyed by module key with String equality; as a HashMap it also accepts a null key.
	 */
	private static Map<String, Module> moduleKeyVsModuleMap = new HashMap<String, Module>();
	
	/**
	 * Groups string key constants. The Config.* entries are dotted names, unlike the plain field
	 * names above them.
	 */
	public class KeyContants
	{
		public static final String SESSION_ID = "sessionId";
		public static final String OPTYPE="opType";
		public static final String HASEXCEPTION = "HasException";
		public static final String MESSAGE = "Message";
		public static final String PAGEOFFSET = "pageOffset";
		
		public static final String PAGESIZE = "pageSize";
		public static final String ENDDATE = "endDate";
		public static final String STARTDATE= "startDate";
		public static final String TYPE = "type";
		public static final String LOCATION = "location";
		public static final String DESCRIPTION = "description";
		public static final String TITLE="title";
		public static final String ID="id";
		public static final String EVENTUID="eventUID";
		public static final String SESSIONURL = "sessionURL";
		
		public static final String SESSION_PRICE = "sessionPrice";
		public static final String SPEAKER_NAME = "speakerName";
		public static final String AGENDALIST = "AgendaList";
		public static final String AGENDAURL = "agendaURL";
		
		public static final String CONFIG_IS_MEMBER = "Config.isMember";
		public static final String CONFIG_IS_STAFF = "Config.isStaff";
		public static final String CONFIG_MASTER_CUSTOMERID = "Config.masterCustomerId";
		public static final String CONFIG_SUB_CUSTOMERID = "Config.subCustomerId";
		
	
	}
	
	public static void setModule(String moduleKey, Module module)
	{
		// The first registration wins. A key already present, even one stored with a null module,
		// keeps its value and the new module is dropped without notice. Example: setModule("a",
		// m1) then setModule("a", m2) leaves m1.
		if(!moduleKeyVsModuleMap.containsKey(moduleKey))
		{
			moduleKeyVsModuleMap.put(moduleKey, module);
		}

	}
	
	public static Module getModule(String moduleKey)
	{
		Module module = null;
		// An absent key gives null, the same result as a key mapped to null.
		if(moduleKeyVsModuleMap.containsKey(moduleKey))
		{
			module = moduleKeyVsModuleMap.get(moduleKey);
		}
		return module;
	}
	
	/**
	 * Returns the Dictionary from the stored module's getModule(), or null when no module is
	 * stored under the key.
	 */
	public static Dictionary getModuleDef(String moduleKey)
	{
		Module module = getModule(moduleKey);
		Dictionary moduleDef = null;
		if(module != null)
		{
			moduleDef = module.getModule();
		}
		return moduleDef;
	}
	
	
	/**
	 * Afterwards getModule returns null for every key, and setModule again accepts modules for
	 * keys used before.
	 */
	public static void clearMapAndModules()
	{
		// Clearing the map is what lets setModule register the same keys again, since it ignores
		// keys already present.
		moduleKeyVsModuleMap.clear();
		
		EVENTS=null;
		NEWS=null;
		DIRECTORY=null;
		DISCUSSIONS=null;
		NOTIFICATIONS=null;
		STYLESHEET=null;
		INFO=null;
		LOGIN=null;
		COURSES=null;	
		MYCARD=null;
		FRIENDS=null;
		IMPORTANT_NUMBERS=null;
		MAPS=null;
		SETTINGS=null;
		HOME=null;
		SPORTS=null;
		VIDEOS=null;
		PEOPLE=null;
		STORE = null;
		INTERNALSETTINGS=null;
		DUBCONNECTMODULE=null;
		WEBMODULE=null;
		BANNERADMODULE=null;
	}
	
	
}
