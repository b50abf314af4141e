/*
 * Maps screen module names to Android intent action strings and answers whether an action can be
 * started on the device. Each action is the prefix in ACTION plus "." plus a screen name. The
 * public static fields cache these actions. resetDubIntent rebuilds the fields from the current
 * ACTION through resetAction and then loads them into a shared module-to-action map. getDubIntent
 * reads that map and setDubIntent adds a derived entry for a module it lacks. A second map holds
 * tracker keys per module, and chkRegisterActionInManifest asks PackageManager whether an action
 * resolves to an activity, returning the empty-screen action if it does not.
 */
package com.zaldenex.app.assoc.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zaldenex.framework11.util.U;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DubIntents {

	
	/**
	 * Public and not final, so other code may assign a new prefix; the derived action fields below
	 * keep the old prefix until resetAction or resetDubIntent runs.
	 */
	public static String ACTION = "com.zaldenex.app.assoc.intent.action.tmar";

	//System Views
	public static final String DUBREGISTRATIONROOT = "DUBRegistrationRoot";
	
	/**
	 * Computed once when the class loads, from ACTION as it is then; with the value above this
	 * gives "com.zaldenex.app.assoc.intent.action.tmar.HomeRootVC".
	 */
	public static  String HomeRootVC = ACTION + ".HomeRootVC";
	/**
	 * Module keys like this are compile-time constants, so javac copies their values into the code
	 * that reads them; the lowercase-initial fields beside them are plain statics read at run
	 * time.
	 */
	public static final String HOMEROOTVC = "HomeRootVC";

	public static  String AssocSelectorVC = ACTION + ".AssocSelectorVC";
	public static final String ASSOCSELECTORVC = "AssocSelectorVC";

	public static  String loginRootVC = ACTION + ".LoginRootVC";
	/**
	 * The key starts with a lowercase letter while the action suffix is ".LoginRootVC";
	 * resetDubIntent maps "loginRootVC" to ACTION + ".LoginRootVC", whereas setDubIntent on an
	 * empty map would have built ACTION + ".loginRootVC".
	 */
	public static final String LOGINROOTVC = "loginRootVC";
	
	public static  String settingRootVC = ACTION + ".SettingRootVC";
	public static final String SETTINGROOTVC = "settingRootVC";
	
	//Module views
	
	public static String DirectoryRootVC = ACTION + ".DirectoryRootVC";
	/**
	 * Its value is "DirectoryRootVC", and resetDubIntent maps it to the DirectoryRootVC action.
	 */
	public static final String IMPORTANTNOS = "DirectoryRootVC";

	public static String FriendsRootVC = ACTION + ".FriendsRootVC";
	public static final String FRIENDSROOTVC = "FriendsRootVC";
	
	public static String HLMessagesRootVC = ACTION + ".HLMessagesRootVC";
	public static final String HLMESSAGESROOTVC = "HLMessagesRootVC";
	
	public static String NewsRootVC = ACTION + ".NewsRootVC";
	public static final String NEWSROOTVC = "NewsRootVC";
	
	public static String EventsRootVC = ACTION + ".EventsRootVC";
	public static final String EVENTSROOTVC = "EventsRootVC";
	
	public static String EventDetailsRootVC = ACTION + ".EventDetailsRootVC";
	public static final String EVENTSDETAILSROOTVC = "EventDetailsRootVC";
	
	public static String ScheduleRootVC = ACTION + ".ScheduleRootVC";
	public static final String SCHEDULEROOTVC = "ScheduleRootVC";
	
	public static String SessionListRootVC = ACTION + ".SessionListRootVC";
	public static final String SESSIONLISTROOTVC = "SessionListRootVC";
	
	public static String SessionDetailsRootVC = ACTION + ".SessionDetailsRootVC";
	public static final String SESSIONDETAILSROOTVC = "SessionDetailsRootVC";
	
	public static String ProductDetailsRootVC = ACTION + ".ProductDetailsRootVC";
	public static final String PRODUCTDETAILSROOTVC = "ProductDetailsRootVC";
	
	public static String ExhibitorDetailsRootVC = ACTION + ".ExhibitorDetailsRootVC";
	public static final String EXHIBITORDETAILSROOTVC = "ExhibitorDetailsRootVC";
	
	public static String MyAgendaRootVC = ACTION + ".MyAgendaRootVC";
	public static final String MYAGENDAROOTVC = "MyAgendaRootVC";
	
	public static String AgendaDetailsRootVC = ACTION + ".AgendaDetailsRootVC";
	public static final String AGENDADETAILSROOTVC = "AgendaDetailsRootVC";

	public static String AddAgendaRootVC = ACTION + ".AddAgendaRootVC";
	public static final String ADDAGENDAROOTVC = "AddAgendaRootVC";
	
	public static String InfoRootVC = ACTION + ".InfoRootVC";
	public static final String INFOROOTVC = "InfoRootVC";
	
	public static String NotificationVC = ACTION + ".NotificationVC";
	public static final String NOTIFICATIONVC = "NotificationVC";
	
	public static String ProfileRootVC = ACTION + ".ProfileRootVC";
	public static final String PROFILEROOTVC = "ProfileRootVC";
	
	public static String PurchaseHistoryRootVC = ACTION + ".PurchaseHistoryRootVC";
	public static final String PURCHASEHISTORYROOTVC = "PurchaseHistoryRootVC";
	
	public static String SubSystemListRootVC = ACTION + ".SubSystemListRootVC";
	public static final String SUBSYSTEMLISTROOTVC = "SubSystemListRootVC";
	
	public static String DatatelDirectoryRootVC = ACTION + ".DatatelDirectoryRootVC";
	public static final String DATATELDIRECTORYROOTVC = "DatatelDirectoryRootVC";
	
	public static String DUBProfileRootVC = ACTION + ".DUBProfileRootVC";
	public static final String DUBPROFILEROOTVC = "DUBProfileRootVC";
	
	public static String CustomWebViewRootVC = ACTION + ".CustomWebViewRootVC";
	public static final String CUSTOMWEBVIEWROOTVC = "CustomWebViewRootVC";
	
	public static String EmbeddedMapViewRootVC = ACTION + ".EmbeddedMapViewRootVC";
	public static final String EMBEDDEDMAPVIEWROOTVC = "EmbeddedMapViewRootVC";
	
	public static String NotificationDetailsRootVC = ACTION + ".NotificationDetailsRootVC";
	public static final String NOTIFICATIONDETAILSROOTVC = "NotificationDetailsRootVC";
	
	public static String CustomStaticWebViewRootVC = ACTION + ".CustomStaticWebViewRootVC";
	public static final String CUSTOMSTATICWEBVIEWROOTVC = "CustomStaticWebViewRootVC";

	public static String StoreFiltersRootVC = ACTION + ".StoreFiltersRootVC";
	public static final String STOREFILTERSROOTVC = "StoreFiltersRootVC";
	
	public static String TermsAndConditionsRootVC = ACTION + ".TermsAndConditionsRootVC";
	public static final String TERMSANDCONDITIONSROOTVC = "TermsAndConditionsRootVC";
	
	public static String DirectoryDetailsRootVC = ACTION + ".DirectoryDetailsRootVC";
	public static final String DIRECTORYDEATILSROOTVC = "DirectoryDetailsRootVC";
	
	public static String DiscussionDetailsRootVC = ACTION + ".DiscussionDetailsRootVC";
	public static final String DISCUSSIONDETAILSROOTVC = "DiscussionDetailsRootVC";

	public static String DiscussionsRootVC = ACTION + ".DiscussionsRootVC";
	public static final String DISCUSSIONSROOTVC = "DiscussionsRootVC";
	
	public static String EmptyScreenRootVC = ACTION + ".EmptyScreenRootVC";
	public static final String EMPTYSCREENROOTVC = "EmptyScreenRootVC";
	
	/**
	 * These names have no derived action field, and resetDubIntent does not map them;
	 * setDubIntent("StoreRootVC") would add ACTION + ".StoreRootVC".
	 */
	public static final String DUBCONTACTSROOTVC = "DUBContactsRoot";
	public static final String TMAREVENTSROOTVC = "TMAREventsRootVC";
	public static final String NABPROFILEROOTVC = "NABProfileRootVC";
	public static final String EXTPROFILEROOTVC = "ExtProfileRootVC";
	public static final String DUBCONTACTROOT = "DUBConnectRoot";
	public static final String INTERNALSETTINGROOTVC = "InternalSettingsRootVC";
	public static final String STOREROOTVC = "StoreRootVC";
	public static final String WEBROOTVC = "WebRootVC";
	

	/**
	 * Module name to full action string, filled by resetDubIntent and setDubIntent; no method here
	 * removes entries, so older entries stay across resets.
	 */
	private static Map<String, String> moduleVsIntentActionMap = new HashMap<String, String>();
	/**
	 * Module name to tracker key, written only by setModuleTrackerKey with keys that pass the
	 * U.isEmpty check.
	 */
	private static Map<String, String> moduleVsTrackerMap = new HashMap<String, String>();

	/**
	 * Recomputes every derived action field from ACTION as it is now, so with ACTION set to "p"
	 * HomeRootVC becomes "p.HomeRootVC"; it does not touch moduleVsIntentActionMap, which still
	 * holds the previous strings until resetDubIntent runs.
	 */
	public static void resetAction() {
	
		HomeRootVC = ACTION + ".HomeRootVC";
		AssocSelectorVC = ACTION + ".AssocSelectorVC";
		loginRootVC = ACTION + ".LoginRootVC";
		settingRootVC = ACTION + ".SettingRootVC";
		DirectoryRootVC = ACTION + ".DirectoryRootVC";
		FriendsRootVC = ACTION + ".FriendsRootVC";
		HLMessagesRootVC = ACTION + ".HLMessagesRootVC";
		NewsRootVC = ACTION + ".NewsRootVC";
		EventsRootVC = ACTION + ".EventsRootVC";
		EventDetailsRootVC = ACTION + ".EventDetailsRootVC";
		ScheduleRootVC = ACTION + ".ScheduleRootVC";
		SessionListRootVC = ACTION + ".SessionListRootVC";
		SessionDetailsRootVC = ACTION + ".SessionDetailsRootVC";
		ProductDetailsRootVC = ACTION + ".ProductDetailsRootVC";
		ExhibitorDetailsRootVC = ACTION + ".ExhibitorDetailsRootVC";
		MyAgendaRootVC = ACTION + ".MyAgendaRootVC";
		AgendaDetailsRootVC = ACTION + ".AgendaDetailsRootVC";
		AddAgendaRootVC = ACTION + ".AddAgendaRootVC";
		InfoRootVC = ACTION + ".InfoRootVC";
		NotificationVC = ACTION + ".NotificationVC";
		ProfileRootVC = ACTION + ".ProfileRootVC";
		PurchaseHistoryRootVC = ACTION + ".PurchaseHistoryRootVC";
		SubSystemListRootVC = ACTION + ".SubSystemListRootVC";
		DatatelDirectoryRootVC = ACTION + ".DatatelDirectoryRootVC";
		DUBProfileRootVC = ACTION + ".DUBProfileRootVC";
		CustomWebViewRootVC = ACTION + ".CustomWebViewRootVC";
		EmbeddedMapViewRootVC = ACTION + ".EmbeddedMapViewRootVC";
		NotificationDetailsRootVC = ACTION + ".NotificationDetailsRootVC";
		CustomStaticWebViewRootVC = ACTION + ".CustomStaticWebViewRootVC";
		StoreFiltersRootVC = ACTION + ".StoreFiltersRootVC";
		TermsAndConditionsRootVC = ACTION + ".TermsAndConditionsRootVC";
		DirectoryDetailsRootVC = ACTION + ".DirectoryDetailsRootVC";
		DiscussionDetailsRootVC = ACTION + ".DiscussionDetailsRootVC";
		DiscussionsRootVC = ACTION + ".DiscussionsRootVC";
		EmptyScreenRootVC = ACTION + ".EmptyScreenRootVC";
		
	}
	
	public static void resetDubIntent() {
		// Must run before the puts, which copy the field values; reversing the order would store
		// actions built from the previous prefix.
		resetAction();
		// put replaces any earlier value, so these fixed mappings override entries setDubIntent
		// made for the same keys, while entries for other keys keep whatever prefix they were
		// built with.
		moduleVsIntentActionMap.put(HOMEROOTVC, HomeRootVC);
		moduleVsIntentActionMap.put(ASSOCSELECTORVC, AssocSelectorVC);
		moduleVsIntentActionMap.put(LOGINROOTVC, loginRootVC);
		moduleVsIntentActionMap.put(SETTINGROOTVC, settingRootVC);
		moduleVsIntentActionMap.put(DATATELDIRECTORYROOTVC, DatatelDirectoryRootVC);
		moduleVsIntentActionMap.put(FRIENDSROOTVC, FriendsRootVC);
		moduleVsIntentActionMap.put(HLMESSAGESROOTVC, HLMessagesRootVC);
		moduleVsIntentActionMap.put(NEWSROOTVC, NewsRootVC);
		moduleVsIntentActionMap.put(EVENTSROOTVC, EventsRootVC);
		moduleVsIntentActionMap.put(EVENTSDETAILSROOTVC, EventDetailsRootVC);
		moduleVsIntentActionMap.put(SCHEDULEROOTVC, ScheduleRootVC);
		moduleVsIntentActionMap.put(SESSIONLISTROOTVC, SessionListRootVC);
		moduleVsIntentActionMap.put(MYAGENDAROOTVC, MyAgendaRootVC);
		moduleVsIntentActionMap.put(SESSIONDETAILSROOTVC, SessionDetailsRootVC);
		
		moduleVsIntentActionMap.put(EXHIBITORDETAILSROOTVC, ExhibitorDetailsRootVC);
		moduleVsIntentActionMap.put(AGENDADETAILSROOTVC, AgendaDetailsRootVC);
		moduleVsIntentActionMap.put(ADDAGENDAROOTVC, AddAgendaRootVC);
		moduleVsIntentActionMap.put(INFOROOTVC, InfoRootVC);
		moduleVsIntentActionMap.put(NOTIFICATIONVC, NotificationVC);
		moduleVsIntentActionMap.put(PROFILEROOTVC, ProfileRootVC);
		moduleVsIntentActionMap.put(PURCHASEHISTORYROOTVC, PurchaseHistoryRootVC);
		moduleVsIntentActionMap.put(SUBSYSTEMLISTROOTVC, SubSystemListRootVC);
	    moduleVsIntentActionMap.put(DUBPROFILEROOTVC, DUBProfileRootVC);
	    moduleVsIntentActionMap.put(DIRECTORYDEATILSROOTVC, DirectoryDetailsRootVC);
	    moduleVsIntentActionMap.put(CUSTOMWEBVIEWROOTVC, CustomWebViewRootVC);
	    moduleVsIntentActionMap.put(CUSTOMSTATICWEBVIEWROOTVC, CustomStaticWebViewRootVC);
	    moduleVsIntentActionMap.put(EMBEDDEDMAPVIEWROOTVC, EmbeddedMapViewRootVC);
	    moduleVsIntentActionMap.put(NOTIFICATIONDETAILSROOTVC, NotificationDetailsRootVC);
	    moduleVsIntentActionMap.put(EMPTYSCREENROOTVC, EmptyScreenRootVC);
	    moduleVsIntentActionMap.put(DISCUSSIONDETAILSROOTVC, DiscussionDetailsRootVC);
	    moduleVsIntentActionMap.put(DISCUSSIONSROOTVC, DiscussionsRootVC);
	    moduleVsIntentActionMap.put(IMPORTANTNOS, DirectoryRootVC);
	    moduleVsIntentActionMap.put(STOREFILTERSROOTVC, StoreFiltersRootVC);
	    moduleVsIntentActionMap.put(PRODUCTDETAILSROOTVC, ProductDetailsRootVC);
	    moduleVsIntentActionMap.put(TERMSANDCONDITIONSROOTVC, TermsAndConditionsRootVC);
	}
	
	/**
	 * Only fills a gap: an existing entry, for example one from resetDubIntent, is kept. A new
	 * entry uses ACTION at call time, so "X" becomes ACTION + ".X", and a later resetDubIntent
	 * does not rebuild it.
	 */
	public static void setDubIntent(String module) {
		if (moduleVsIntentActionMap.containsKey(module) == false) {
			String action = ACTION + "." + module;
			moduleVsIntentActionMap.put(module, action);
		}
	}

	/**
	 * Returns null for any module not yet mapped, including every module before resetDubIntent or
	 * setDubIntent has run.
	 */
	public static String getDubIntent(String module) {
		if (moduleVsIntentActionMap.containsKey(module)) {
			return moduleVsIntentActionMap.get(module);
		} 
		return null;
	}

	public static void setModuleTrackerKey(String module, String key) {
		// A key for which U.isEmpty returns true is not stored, so an earlier key for that module
		// stays in place.
		if (U.isEmpty(key) == false) {
			moduleVsTrackerMap.put(module, key);
		}
	}

	/**
	 * Null when no tracker key was ever stored for the module.
	 */
	public static String getModuleTrackerValue(String module) {
		if (moduleVsTrackerMap.containsKey(module)) {
			return moduleVsTrackerMap.get(module);
		} 
		return null;
	}

	
	/**
	 * Returns the given action when an activity answers it, else the current EmptyScreenRootVC
	 * action; that fallback is returned as is, without being checked itself.
	 */
	public static String chkRegisterActionInManifest(Context ctx, String checkForIntentAction) {
		boolean isIn = isIntentAvailable(ctx, checkForIntentAction);
		if (isIn == false) {
			return EmptyScreenRootVC;
		} 
		return checkForIntentAction;
	}
	
	private static boolean isIntentAvailable(Context ctx,
			String checkForIntentAction) {
		final PackageManager packageManager = ctx.getPackageManager();
		final Intent intent = new Intent(checkForIntentAction);
		// MATCH_DEFAULT_ONLY keeps only activities whose filters include CATEGORY_DEFAULT, the
		// same set that startActivity with an implicit intent considers.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// An empty result means nothing on the device handles the action.
		if (resolveInfo.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Writes each entry as "key: value" on its own line to standard output, in the HashMap's
	 * iteration order rather than insertion order.
	 */
	private static void iterateHashMap(Map<String, String> hm) {
	    Set< Map.Entry< String,String> > st = hm.entrySet();

	    for (Iterator it = st.iterator(); it.hasNext(); ) 
	    {
	      Map.Entry me = (Map.Entry)it.next();
	      System.out.print( me.getKey() + ": " );
	      System.out.println( me.getValue() );
	  }
	}
}
