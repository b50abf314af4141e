package com.zaldenex.framework11.service;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.android.service.Persistence;
import com.zaldenex.framework11.dto.DTOTrack;
import com.zaldenex.framework11.model.Request;

import java.util.Hashtable;

/**
 * Buffers page and event names, taken from the K_ constants, as a JSON array of
 * {"Name","CreatedDate"} objects, and saves the buffer under TRACKER_DATA after every add so it
 * survives restarts. The private constructor reloads that saved text when getInstance first
 * creates the single instance. Once the buffer passes MAX_SIZE characters, the array is closed and
 * wrapped in a DTOTrack with platform and app metadata. It is then raised as ACTION_FETCH through
 * a PubSub with caching disabled, and the buffer is cleared.
 */
public class Track
{
	private static Track mThis;
	/**
	 * This limit is in characters of buffered JSON. It is checked after each append, so a batch
	 * can exceed it by one entry plus the closing bracket.
	 */
	private final static int MAX_SIZE = 2048;
	
	//SITE MAP
	public static String K_AppOpen = "AppOpen";
	public static String K_AppSleep = "AppSleep";
	public static String K_AppSuspend = "AppSuspend";
	public static String K_AppClose = "AppClose";
	public static String K_AppResume = "AppResume";
	public static String K_Home = "Home";
	public static String K_Login = "Login";
	public static String K_Info = "Info";
	public static String K_Help = "Help";
	public static String K_News = "News";
	public static String K_Sports = "Sports";
	public static String K_Videos = "Videos";
	public static String K_NewsDetail="NewsDetail";
	public static String K_Events = "Events";
	public static String K_EventDetail = "EventDetail";
	public static String K_ConfSessions = "ConfSessions";
	public static String K_ConfSessionDetail = "ConfSessionDetail";
	public static String K_ConfAgenda = "ConfAgenda";
	public static String K_ConfExhibitors = "ConfExhibitors";
	public static String K_ConfExhibitorDetail = "ConfExhibitorDetail";
	public static String K_ConfMaps = "ConfMaps";
	public static String K_ConfExhibitorRating = "ConfExhibitorRating";
	public static String K_FloorMap = "FloorMap";
	public static String K_Ratings = "Ratings";
	public static String K_Notifications = "Notifications";
	public static String K_DirectorySearch = "DirectorySearch";
	public static String K_InstitutionSelect = "InstitutionSelect";
	public static String K_NotificationDetail="NotificationDetail";
	public static String K_ContactDetail="ContactDetail";
	public static String K_Contacts="Contacts";
	public static String K_Messages="Messages";
	public static String K_Settings="Settings";
	public static String K_Profile="Profile";
	public static String K_Store="Store";
	public static String K_Discussions="Discussions";
	public static String K_DiscussionDetail="DiscussionDetail";
	public static String K_RatingsList="RatingsList";
	public static String K_Browser="Browser";
	public static String K_Products="Products";
	public static String K_ImportantNumbers="ImportantNumbers";
	public static String K_ImportantNumberDetail="ImportantNumberDetail";
	public static String K_AgendaAdd="AgendaAdd";
	public static String K_AgendaDetail="AgendaDetail";
	public static String K_Agenda = "Agenda";
	public static String K_Attendees = "Attendees";
	public static String K_ContactTracks = "ContactTracks";
	public static String K_DUBContacts = "DUBContacts";
	public static String K_DUBLogin = "DUBLogin";
	public static String K_DUBProfile = "DUBProfile";
	/**
	 * K_DUBRegistration and K_DUBRegister hold the same string, so their entries are
	 * indistinguishable in the sent data.
	 */
	public static String K_DUBRegistration = "DUBRegister";
	public static String K_DUBRegister = "DUBRegister";
	public static String K_DUBTermsAndConditions = "DUBTermsAndConditions";
	public static String K_DUBSendCard = "DUBSendCard";
	public static String K_DUBExchange = "DUBExchange";
	public static String K_DUBOptIn = "DUBOptIn";
	public static String K_Exchange = "Exchange";
	public static String K_Exhibitors = "Exhibitors";
	public static String K_ExhibitorDetail = "ExhibitorDetail";
	public static String K_Map = "Map";
	public static String K_ParticipationHistory = "ParticipationHistory";
	public static String K_Preferences = "Preferences";
	public static String K_ProductDetail = "ProductDetail";
	public static String K_ProductInvoice = "ProductInvoice";
	public static String K_ProfileEdit = "ProfileEdit";
	public static String K_PurchaseHistoryFilter = "PurchaseHistoryFilter";
	public static String K_PurchaseHistory = "PurchaseHistory";
	public static String K_Relationships = "Relationships";
	public static String K_SessionDetail = "SessionDetail";
	public static String K_Sessions = "Sessions";
	public static String K_TrackAndUpdate = "TrackAddUpdate";
	public static String K_TrackingDetail = "TrackingDetail";
	public static String K_Tracks = "Tracks";
	public static String K_ContactsMap = "ContactsMap";
	public static String K_ContactsList = "ContactsList";
	public static String K_TipDetail = "TipDetail";
	public static String K_ContactDetailEdit = "ContactDetailEdit";
	public static String K_ContactDetailSave = "ContactDetailSave";
	public static String K_ContactDetailCancel = "ContactDetailCancel";
	public static String K_ContactAdd = "ContactAdd";
	public static String K_HomeGroupsRecent = "HomeGroupsRecent";
	public static String K_HomeGroupsBusiness = "HomeGroupsBusiness";
	public static String K_HomeGroupsFamily = "HomeGroupsFamily";
	public static String K_HomeGroupsJobs = "HomeGroupsJobs";
	public static String K_HomeGroupsVIP = "HomeGroupsVIP";
	public static String K_HomeGroupsCoworkers = "HomeGroupsCoworkers";
	public static String K_HomeGroupsSOS = "HomeGroupsSOS";
	public static String K_HomeToolsFavorites = "HomeToolsFavorites";
	public static String K_HomeToolsRecent = "HomeToolsRecent";
	public static String K_HomeToolsNotifications = "HomeToolsNotifications";
	public static String K_HomeToolsDialer = "HomeToolsDialer";
	public static String K_HomeShare = "HomeShare";
	public static String K_HomeSearch = "HomeSearch";
	
	//Notification Map
	public static String K_NotificationCardUpdate = "NotificationCardUpdate";
	public static String K_NotificationVerification = "NotificationVerification";
	public static String K_NotificationIntroduction = "NotificationIntroduction";
	public static String K_NotificationInvitation = "NotificationInvitation";
	public static String K_NotificationRecommended = "NotificationRecommended";
	public static String K_NotificationConnected = "NotificationConnected";
	
	/**
	 * This is the Persistence key holding the unsent, still-open JSON array text.
	 */
	private static String PERSIST_KEY = "TRACKER_DATA";
	
	/**
	 * The first call constructs the instance, which loads any saved buffer.
	 */
	public static Track getInstance()
	{
		if (mThis == null)
		{
			mThis = new Track();
		}
		
		return mThis;
	}
	
	/**
	 * mPubSub and mRequest are created on the first flush and reused afterwards. Only the
	 * request's payload and cache flag change per flush.
	 */
	private PubSub mPubSub;
	private Request mRequest;
	/**
	 * mData is either empty or "[" followed by comma-separated entries. It gains its closing "]"
	 * only just before a flush.
	 */
	private StringBuffer mData;
	
	/**
	 * A null page is ignored. Each accepted page is stamped with the current time.
	 */
	public void add(String page)
	{
		if(page != null)
		    commit(page);
	}
	
	private void commit(String v)
	{
		// Example: at 1000 ms since the epoch, this produces "/Date(1000)/".
		String now = "/Date("+System.currentTimeMillis()+")/";
		
		// An empty buffer opens a new array. Otherwise a comma separates the new entry from the
		// previous one.
		if (mData.length() == 0)
		{
			mData.append('[');
		}
		else
		{
			mData.append(',');
		}
		
		// escape the page name so it stays a valid JSON string
		String name = v.replace("\\", "\\\\").replace("\"", "\\\"");
		
		mData.append("{\"Name\":\""+name+"\",\"CreatedDate\":\""+now+"\"}");
		
		// send the buffered entries once they exceed the limit
		if (mData.length() > MAX_SIZE)
		{
			mData.append(']');
			
			if (mRequest == null)
			{
				mRequest = new Request(C.TRACK_USAGE_ENDPOINT);
			}
			
		    Hashtable ht = new Hashtable();
		    ht.put("Platform", Util.getPlatform());
		    ht.put("OS", Util.getOSVersion());
		    // null is replaced by "" because Hashtable throws NullPointerException on null values.
		    ht.put("AppName", C.SERVICE_TAG == null ? "" : C.SERVICE_TAG);
		    ht.put("AppVersion", Util.getAppVersion());
		    ht.put("Organization", C.ORGANIZATION == null ? "" : C.ORGANIZATION);
		    ht.put("Role", "");
		    
			mRequest.setPayload(new DTOTrack(C.TRACK_USAGE_ENDPOINT, mData, ht));
			
			if (mPubSub == null)
			{
				mPubSub = new PubSub();
			}
			
			// CACHE_NEVER keeps the usage upload out of the cache.
			mRequest.setCacheFlag(Request.CACHE_NEVER);
			
			mPubSub.raise(C.ACTION_FETCH, mRequest);
			
			// Clearing the buffer makes the next commit start a fresh array.
			mData.setLength(0);
		}
		
		String dbVal = mData.toString();
		
		// The buffer is saved after every commit, including the empty string right after a flush,
		// so a restart resumes exactly the unsent batch.
		Persistence.getInstance().put(PERSIST_KEY, dbVal);
	}
	
	private Track()
	{
		String dbVal = Persistence.getInstance().getString(PERSIST_KEY);
		// On first run nothing is saved and getString returns null, so the buffer starts empty. A
		// saved empty string also yields an empty buffer.
		if (dbVal == null)
		{
			mData = new StringBuffer();
		}
		else
		{
			mData = new StringBuffer(dbVal);
		}
	}
}
