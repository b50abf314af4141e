/*
 * Holds app-wide state behind one lazily created instance: the Android context, the AssocManager
 * built from a build-specific institution URL, the parsed configuration dictionary and a
 * code-to-name country map. Each cached field can be rebuilt from Persistence when it is null.
 * init must run first, because AssocManager reads the context through getApplicationContext while
 * it is being created. setConfig stores raw configuration text and reparses it through getConfig,
 * while setAppConfigData copies values from the INFO module into FrameworkConfig and falls back to
 * string resources. Country lookups load the persisted map on demand and derive a sorted name
 * array from it.
 */
package com.zaldenex.app.assoc.manager;

import android.content.Context;
import android.util.Log;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.model.Module;
import com.zaldenex.app.assoc.parsers.ConfigParser;
import com.zaldenex.app.assoc.tmar.model.ErrorHandle;
import com.zaldenex.app.assoc.tmar.model.ErrorMessageHandler;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.android.service.Persistence;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.FrameworkConfig;
import com.zaldenex.framework11.service.Track;
import com.zaldenex.framework11.util.Base64;
import com.zaldenex.framework11.util.U;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is used as a singleton instance and is used to 
 * interact with various centralized managers and components.
 */
public class ApplicationContextManager {

	/**
	 * Key under which setPlistTimeStamp stores epoch milliseconds as a decimal string.
	 */
	private static final String PLIST_DOWNLOAD_TIME_KEY = "plist_download_time";
	private Dictionary config;
	private String[] countryNameList;
	/**
	 * Maps country code to display name; countryNameList is derived from its values, sorted
	 * case-insensitively.
	 */
	private Map<String, String> countryList;
	private String defaultCountry;
	private Context context;  
	private AssocManager assocManager;
	
	private ApplicationContextManager() {
	}
	
	/**
	 * The JVM initialises Holder only on the first getInstance call, so the instance is created
	 * once with class-initialisation thread safety and no locking.
	 */
	private static final class Holder {
		private static final ApplicationContextManager instance = new ApplicationContextManager();
	}
	
	public static final ApplicationContextManager getInstance() {
		return Holder.instance;
	}
	
	public void init(Context context) {
		this.context = context;
		String instUrl = null;
		boolean prod = false;
		// getIdentifier returns 0 when no such string resource exists; if it is missing, prod
		// stays false and the QA URL is chosen.
		int resId = context.getResources().getIdentifier("APPLICATION_VERSION", "string", context.getPackageName());
		if(resId > 0){
			String version = context.getString(resId);
			// Any version containing "qa" selects QA, e.g. "2.1-qa" gives QA and "2.1" gives prod.
			if(version.indexOf("qa") < 0) {
				prod = true;
			} else{
				prod = false;
			}
		}
		String configURLProd = null;
		resId = context.getResources().getIdentifier("INSTITUTION_URL_PROD", "string", context.getPackageName());
		if(resId > 0){
			configURLProd = context.getString(resId);
		}
		
		String configURLQA = null;
		resId = context.getResources().getIdentifier("INSTITUTION_URL_QA", "string", context.getPackageName());
		if(resId > 0){
			configURLQA = context.getString(resId);
		}
		
		// If the chosen resource is absent, instUrl is null and AssocManager keeps a null URL for
		// getList.
		instUrl = prod ? configURLProd : configURLQA;
		assocManager = AssocManager.getInstance(instUrl);
	}

	public Context getApplicationContext() {
		return context;
	}
	
	
	public AssocManager getAssocManager() {
		return assocManager;
	}

	/**
	 * Persisted entries are deleted only while a parsed config is held in memory; with config
	 * null, nothing is removed.
	 */
	public void clear() {
		if(config != null) {
			Persistence p = Persistence.getInstance();
			p.delete("CONFIG");
			p.delete("COUNTRYLIST");
			p.delete("DEFAULTCOUNTRY");
			p.delete("dubAPIKey");
			p.delete("dubTrackingKey");
			p.delete("dubConnectDefaultTag");
			config = null;
		}
	}
	public void setConfig(String xml) {
		try {
			Persistence p = Persistence.getInstance();
			p.put("CONFIG", xml);
			setPlistTimeStamp();
			
			//Get parsed into config again.
			this.config = null;
			// Without nulling config first, getConfig would return the cached dictionary instead
			// of parsing the newly stored text.
			getConfig();
			
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in ApplicationContextManager - getConfig");
			e.printStackTrace();
		}
	}
	
	/**
	 * @param setingModule settings module object 
	 */
	public void setAppConfigSetting(Dictionary setingModule) {
		
		// Stores the API key and default tag trimmed; a null or empty value leaves any previously
		// stored value untouched.
		try {
			if(setingModule != null) {
				
				FrameworkConfig fc = FrameworkConfig.getInstance();
				Persistence p = Persistence.getInstance();
				String dubApikey = setingModule.getValue("dubAPIKey");
				if (dubApikey != null && dubApikey.length()>0) {
					p.put("dubAPIKey", dubApikey.trim());
				}
				
				String dubTrackingKey = setingModule.getValue("dubTrackingKey");
				if (dubTrackingKey != null && dubTrackingKey.length()>0) {
					//tracking key is read but not applied
				}
				
				String defaultDubConnectTag = setingModule.getValue("dubConnectDefaultTag");
				if (defaultDubConnectTag != null && defaultDubConnectTag.length()>0) {
					p.put("dubConnectDefaultTag", defaultDubConnectTag.trim());
				}
			}
		} catch(Exception e) {
			Log.e("ERROR"," ApplicationContextManager  - setAppConfigSetting " + e);
		}
	}

	/**
	 * Each value goes plist first, then resource, and most are mirrored into Persistence. Any
	 * exception skips the rest of the method and is logged, so settings not yet reached keep their
	 * previous values.
	 */
	public void setAppConfigData() {
		try {
			
			FrameworkConfig fc = FrameworkConfig.getInstance();
			Persistence p = Persistence.getInstance();
			
			
			//Set the hard coded External API value
			String hardCodedAPIExternal = getApplicationContext().getString(R.string.Dub_external_Api);	
			// The resource key is set first, so it remains in effect whenever the plist value is
			// null or empty.
			fc.setExternalApiKey(hardCodedAPIExternal);
			String plistAPIExternal = null;
			if (Modules.INFO != null) {
				Dictionary infoModule = Modules.INFO.getVersionDictionary();
				if(infoModule != null) {
					plistAPIExternal = infoModule.getValue("externalAPIKey");
					//Plist value is the not empty, In case of not getting from plist either nullpointer or empty String,  we will not override the hard coded value and use that.
					if(!U.isEmpty(plistAPIExternal))
						fc.setExternalApiKey(plistAPIExternal); 
					}
			}	

			//Set Hard coded applcation value.
			String hardCodeAppName = getApplicationContext().getString(R.string.Dub_Service_Tag);
			// Empty default makes U.isEmpty pick the resource fallback when INFO or its dictionary
			// is missing.
			String plistAppName = "";
			if (Modules.INFO != null) {
				Dictionary infoModule = Modules.INFO.getVersionDictionary();
				if(infoModule != null) {
					 plistAppName = infoModule.getValue("serviceTag");
					
				}
			}	
					
			//This part code is retaining application name
			//1. Get the name from plist
			//2. Get the name from the Hard coded value
			//3. Get the default application name.
			if(!U.isEmpty(plistAppName)){
				fc.setServiceTag(plistAppName);
				p.put("appname", plistAppName );
			} else if(!U.isEmpty(hardCodeAppName)){
				fc.setServiceTag(hardCodeAppName);
				p.put("appname", hardCodeAppName );
			} else {
			    // Last resort when both the plist and the resource names are empty.
			    fc.setServiceTag(ManagerUtils.getAppName());
				p.put("appname", ManagerUtils.getAppName());
			}
			
			
			//Organization name.
			String hardCodedOrgName = getApplicationContext().getString(R.string.Dub_Organization_Name);	
			String plistOrgName = "";
			if (Modules.INFO != null) {
				Dictionary infoModule = Modules.INFO.getVersionDictionary();
				if(infoModule != null) {
					plistOrgName = infoModule.getValue("organization");
				}
			}
			
			//Plist value is used when not empty, otherwise the hard coded value.
			if(!U.isEmpty(plistOrgName)){
				fc.setOrganization(plistOrgName);
				p.put("organization", plistOrgName);
			}
			else{
				// The resource value is used even if it is empty; unlike the app name there is no
				// third fallback.
				fc.setOrganization(hardCodedOrgName);
				p.put("organization", hardCodedOrgName);
			}		
			
			String apiKey ="";
			boolean apiLoaded = false;
			// Full endpoint persisted by an earlier run, used only if no analytic URL is decoded
			// below.
			apiKey = p.getString("DubApiUrl");
			String analyticApiUrl ="";
			if (Modules.INFO != null) {
				Dictionary infoModule = Modules.INFO.getVersionDictionary();
				if(infoModule != null) {
					String analyticValue = infoModule.getValue("dubAnalytic");
				
					try {
						// The global key is temporarily derived from the plist organization and
						// app names, e.g. "Org1" and "App1" give "YOUR_KEY_PREFIX_Org1_App1".
						C.AES_KEY = "YOUR_KEY_PREFIX_" + plistOrgName + "_" + plistAppName;
						if(analyticValue != null && analyticValue.length() > 0) {
							// The value is Base64 text; the decoded bytes are decrypted and turned
							// into a string with the platform default charset.
							byte[] encData = Base64.decode(analyticValue, 0, analyticValue.length());
						
							byte[] decData = Util.decrypt(encData);
							analyticApiUrl = new String(decData);
						}
					} catch(Exception e) {
						e.printStackTrace();
					} finally {
						// The finally block restores the global key whether or not decoding threw,
						// so other users of C.AES_KEY see the default again.
						C.AES_KEY = "YOUR_AES_KEY_16B"; //revert back to the default key
					}
					
					if(!AndroidUtils.isEmpty(analyticApiUrl)) {
						apiLoaded = true;
						// Endpoint is the decoded base URL plus the resource path suffix, and it
						// is persisted so a later run can reuse it.
						fc.setTrackingEndpointUrl(analyticApiUrl + getApplicationContext().getString(R.string.Dub_Tracking_Endpoint_Url));
						p.put("DubApiUrl", (analyticApiUrl + getApplicationContext().getString(R.string.Dub_Tracking_Endpoint_Url)));
					}
				}
			}	
			// Second choice: the persisted value already includes the suffix, so nothing is
			// appended.
			if (!apiLoaded && !AndroidUtils.isEmpty(apiKey)) {
				apiLoaded = true;
				fc.setTrackingEndpointUrl(apiKey);
			}
			
			// Third choice: production URL resource plus suffix; this one is not persisted.
			if (!apiLoaded) {
				String defaultApiUrl = getApplicationContext().getString(R.string.Dub_url_prod);
				fc.setTrackingEndpointUrl(defaultApiUrl + getApplicationContext().getString(R.string.Dub_Tracking_Endpoint_Url));
			}

		} catch(Exception e) {
			Log.e("ERROR"," ApplicationContextManager  - setAppConfigSetting " + e);
		}
	}
	 
	/**
	 * Parses lazily and caches. Returns null when nothing is stored or parsing throws; after a
	 * failure config stays null, so the next call retries.
	 */
	public Dictionary getConfig() {
		Dictionary d = null;
		try {
			
			if( config == null) {
				Persistence p = Persistence.getInstance();
				if(p.contains("CONFIG")) {
					String plist = p.getString("CONFIG");
					System.out.println("Now going to parse....");
					d = new ConfigParser().parse(plist);
					this.config = d;
				}
			} else { //Pick up from instance
				System.out.println("Getting plist dictionary from istanse....");
				d = config;
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in ApplicationContextManager - getConfig");
			e.printStackTrace();
		}
		
		return d;
	}
	
	public void setPlistTimeStamp() {
		String curTime = String.valueOf(System.currentTimeMillis());
		Persistence.getInstance().put(PLIST_DOWNLOAD_TIME_KEY, curTime);
	}
	
	/**
	 * Returns the stored milliseconds, or the current time when none is stored; a non-numeric
	 * stored value throws NumberFormatException to the caller.
	 */
	public static long getPlistTimeStamp() {
		Date lastDateValue;
		String lastDateString = Persistence.getInstance().getString(PLIST_DOWNLOAD_TIME_KEY);
		if(lastDateString != null && lastDateString.trim().length() > 0) {
			lastDateValue = new Date(Long.parseLong(lastDateString));
		} else {
			 lastDateValue = new Date();
		}
		return lastDateValue.getTime();
	}

	
	
	public Module getConfig(String moduleName){
		
		return null;
	}

	/**
	 * Keeps the caller's map as the field but persists a filtered copy without keys shorter than
	 * two characters, e.g. "US" is kept and "U" dropped. A null value makes Hashtable throw, which
	 * stops persisting. countryNameList is left as is here.
	 */
	public void setCountryList( Map<String, String> countryList) {
		try {
			
			this.countryList = countryList;
			Hashtable<String, String> hCountryList = new Hashtable<String,String>();
			for (Map.Entry<String, String> entry : countryList.entrySet() ) {   
				String mEntry = entry.getValue();
				String mKey = entry.getKey();
				if (mKey != null && mKey.length()>1) {
					hCountryList.put(mKey, mEntry);
				}
			}
			Persistence.getInstance().put("COUNTRYLIST", hCountryList);
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in ApplicationContextManager - getCountryList");
			e.printStackTrace();
		}
	}
	/**
	 * Only when the field is null or empty, the map is rebuilt from the persisted Hashtable,
	 * skipping null values, and the sorted name array is rebuilt. Returns null if neither source
	 * has data.
	 */
	public Map<String, String> getCountryList() {
		try {
			if(countryList == null || countryList.isEmpty()) {
				Persistence p = Persistence.getInstance();
				if(p.contains("COUNTRYLIST")) {
					Hashtable hCountryList = p.getHashtable("COUNTRYLIST");
					countryList = new Hashtable<String,String>();
					Set set = hCountryList.entrySet(); 
					Iterator it = set.iterator();
				      while(it.hasNext()){
				        Map.Entry entry = (Map.Entry)it.next();
				        String key = (String)entry.getKey();
				        String value = (String)entry.getValue();
				        if(value != null)
				        	countryList.put(key, value);
				      }
		
				}
				if(countryList != null && !countryList.isEmpty()) {
					// Sorting the list also sorts the fresh array behind it, e.g. values "brazil"
					// and "Austria" become ["Austria", "brazil"].
					List countryLists = Arrays.asList(countryList.values().toArray());
				
					Collections.sort( countryLists, String.CASE_INSENSITIVE_ORDER);
					countryNameList = new String[countryLists.size()];
					countryLists.toArray(countryNameList);
				}
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in ApplicationContextManager - getCountryList");
			e.printStackTrace();
		}
		
		return countryList;
	}

	/**
	 * Same rebuild as getCountryList, without returning the map; getCountryCode uses it.
	 */
	private void loadCountryList() {
		try {
			if(countryList == null || countryList.isEmpty()) {
				Persistence p = Persistence.getInstance();
				if(p.contains("COUNTRYLIST")) {
					Hashtable hCountryList = p.getHashtable("COUNTRYLIST");
					countryList = new Hashtable<String,String>();
					Set set = hCountryList.entrySet(); 
					Iterator it = set.iterator();
				      while(it.hasNext()){
				        Map.Entry entry = (Map.Entry)it.next();
				        String key = (String)entry.getKey();
				        String value = (String)entry.getValue();
				        if(value != null)
				        	countryList.put(key, value);
				      }
				}
				if(countryList != null && !countryList.isEmpty()) {
					List countryLists = Arrays.asList(countryList.values().toArray());
				
					Collections.sort( countryLists, String.CASE_INSENSITIVE_ORDER);
					countryNameList = new String[countryLists.size()];
					countryLists.toArray(countryNameList);
				}
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in ApplicationContextManager - LoadCountryList");
			e.printStackTrace();
		}
	}
	public String[] getCountryNameList() {
		try {
			// The array is built only while it is null, so a later map change does not reorder or
			// refresh it here.
			if(countryNameList == null && (countryList != null && !countryList.isEmpty())) {
				List countryLists = Arrays.asList(countryList.values().toArray());
				Collections.sort( countryLists, String.CASE_INSENSITIVE_ORDER);
				countryNameList = new String[countryLists.size()];
				countryLists.toArray(countryNameList);
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in ApplicationContextManager - getCountryNameList");
			e.printStackTrace();
		}
		return countryNameList;
	}
	
	/**
	 * Linear reverse lookup by case-insensitive name; the first match wins, e.g. "france" matches
	 * the value "France". Persistence is consulted only when the field is null, not when it is
	 * empty.
	 */
	public String getCountryCode(String name) {
		String countryCode = null;
		try {
			if(countryList == null) {
				loadCountryList();
			}
			
			if(countryList != null && name != null) {
				Iterator<Map.Entry<String, String>> it = countryList.entrySet().iterator();
				
			    while (it.hasNext()) {
			        Map.Entry<String, String> pairs = it.next();
			        String cName = pairs.getValue();
			        if(name.equalsIgnoreCase(cName)) {
			        	countryCode = pairs.getKey();
			        	break;
			        }
			    }
			}
		} catch (Exception e) {
			Log.d("ERROR", "Got following exception in ApplicationContextManager - getCountryCode");
			e.printStackTrace();
		}
		
		return countryCode;
		
	}
	/**
	 * Does not load from Persistence; returns null until the map has been set or loaded.
	 */
	public String getCountryName(String code) {
		String country = null;
		if(countryList != null && code != null && countryList.containsKey(code) ) {
			country = countryList.get(code);
			
		}
		return country;
	}
	
	public void setDefaultCountry(String fromCountryCode) {
		this.defaultCountry = fromCountryCode;
		Persistence.getInstance().put("DEFAULTCOUNTRY", fromCountryCode);
	}
	
	public String getDefaultCountry() {
		try {
			if(defaultCountry == null) {
				Persistence p = Persistence.getInstance();
				if(p.contains("DEFAULTCOUNTRY")) {
					defaultCountry = p.getString("DEFAULTCOUNTRY");
				}
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in ApplicationContextManager - getDefaultCountry");
			e.printStackTrace();
		}
		
		// The "USA" fallback is returned but not stored, so a later setDefaultCountry still takes
		// effect.
		return (defaultCountry == null) ? "USA" : defaultCountry; 
	}
	
	public ErrorHandle getErrorHandler() {
		return ErrorMessageHandler.getInstance();
	}
	
	/**
	 * Each test is constant.endsWith(screenName), so a screen name that is a suffix of a constant
	 * logs the full constant, and the first match in order wins. An empty name matches the first
	 * constant, and a null name throws, which is logged, so nothing is tracked.
	 */
	public void Track(String screenName) {
	
		try {
			//Convenience check
			if(Track.K_ConfAgenda.endsWith(screenName)) {
				Track.getInstance().add( Track.K_ConfAgenda);
			} else if(Track.K_ConfSessions.endsWith(screenName)) {
				Track.getInstance().add( Track.K_ConfSessions);
			} else if(Track.K_ConfSessionDetail.endsWith(screenName)) {
				Track.getInstance().add( Track.K_ConfSessionDetail);
			} else if(Track.K_ConfExhibitors.endsWith(screenName)) {
				Track.getInstance().add( Track.K_ConfExhibitors);
			} else if(Track.K_ConfExhibitorDetail.endsWith(screenName)) {
				Track.getInstance().add( Track.K_ConfExhibitorDetail);
			} else if(Track.K_ProductDetail.endsWith(screenName)) {
				Track.getInstance().add( Track.K_ProductDetail);
			} else if(Track.K_ContactDetail.endsWith(screenName)) {
				Track.getInstance().add( Track.K_ContactDetail);
			} else if(Track.K_ConfMaps.endsWith(screenName)) {
				Track.getInstance().add( Track.K_ConfMaps);
			} else if(Track.K_FloorMap.endsWith(screenName)) {
				Track.getInstance().add( Track.K_FloorMap);
			} else if(Track.K_Browser.endsWith(screenName)){
				Track.getInstance().add(Track.K_Browser);
			} else if(Track.K_PurchaseHistoryFilter.endsWith(screenName)){
				Track.getInstance().add(Track.K_PurchaseHistoryFilter);
			} else if(Track.K_Preferences.endsWith(screenName)){
				Track.getInstance().add(Track.K_Preferences);
			} else if(Track.K_DUBOptIn.endsWith(screenName)){
				Track.getInstance().add(Track.K_DUBOptIn);
			} else if(Track.K_DUBContacts.endsWith(screenName)){
				Track.getInstance().add(Track.K_DUBContacts);
			} 
			else {
				Track.getInstance().add(screenName);
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in ApplicationContextManager - Track");
			e.printStackTrace();
		}
	}
}
