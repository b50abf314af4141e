/*
 * Loads a user's data for conference-style events and hands results to IDubEventListener
 * callbacks: event lists, sessions, agendas, attendees, exhibitors, exhibitor details and
 * floor-map data. Each request method fills %{key} placeholders in a URL template read from the
 * events module definition. It tags the request with a random tracker number and registers an
 * anonymous PubSub or CachePubSub handler that ignores replies whose type doesn't match that
 * tracker. Sessions and exhibitors are held in sorted vectors and paged to the screen ten at a
 * time; getMoreSessions and getNextExhibitorsBunch continue from the cursors that getSessions and
 * getExhibitors set. Last-update times, pending agenda additions and deletions, and the selected
 * track live in SharedPreferences; reset clears most in-memory state and several of those stores.
 */
package com.zaldenex.app.assoc.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.common.AndroidUtils;
import android.util.Base64;
import com.zaldenex.app.assoc.common.Utils;
import com.zaldenex.app.assoc.manager.comparator.AgendaComparator;
import com.zaldenex.app.assoc.manager.comparator.ExhibitorComparator;
import com.zaldenex.app.assoc.manager.comparator.SessionComparator;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.tmar.model.AgendaDataItem;
import com.zaldenex.app.assoc.tmar.model.AttendeeDataItem;
import com.zaldenex.app.assoc.tmar.model.ContactsSectionDataGroup;
import com.zaldenex.app.assoc.tmar.model.EventDataItem;
import com.zaldenex.app.assoc.tmar.model.EventsDataGroup;
import com.zaldenex.app.assoc.tmar.model.ExhibitorDataItem;
import com.zaldenex.app.assoc.tmar.model.ListEventDataItem;
import com.zaldenex.app.assoc.tmar.model.SessionDataItem;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Network;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.Agendas;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Credentials;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.DirectoryResults;
import com.zaldenex.framework11.model.Events;
import com.zaldenex.framework11.model.Exhibitors;
import com.zaldenex.framework11.model.FloorPlan;
import com.zaldenex.framework11.model.FrameworkConfig;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Products;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.Sessions;
import com.zaldenex.framework11.module.EventsModule;
import com.zaldenex.framework11.service.CachePubSub;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.EndpointUtil;
import com.zaldenex.framework11.util.ObjectArray;
import com.zaldenex.framework11.util.U;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps one shared copy of the loaded data in instance fields plus a few static fields. Reply
 * handlers replace these fields, and the getters shown here return the live collections rather
 * than copies.
 */
public class EventsManager {

	private static final String TAG = "EVENTS MANAGER, ";
	/**
	 * Created lazily by getInstance. The constructor reads preferences through
	 * ApplicationContextManager, so the first call must come after it has a context.
	 */
	private static EventsManager instance = null;
	/**
	 * Shared by getEventsGroups, isRegisterEvent, addNewAgenda, getExhibitorsDeatils and
	 * getMappingData. Each call assigns a new handler here and uses the reference only to register
	 * and raise right away.
	 */
	private PubSub mPubSub;
	/**
	 * Session handler built by getSessions. Its request for the remaining sessions is raised
	 * through this field from inside the handler itself.
	 */
	private CachePubSub mCachePubSub;
	private PubSub mSessionPubSub;
	private PubSub attendeePubSub;
	private PubSub floorMapPubSub;
	private PubSub agendaPubSub;
	private PubSub mAddSessionToAgendaPubSub;
	private PubSub mdeleteSessionToAgendaPubSub;
	private PubSub deleteAgendaPubSub;
	/**
	 * Event list from the latest getEventsGroups reply; getEventsGroups clears it up front and
	 * reset clears it too.
	 */
	private Vector<Events.Item> objectGroups;
	/**
	 * Attendees of the current search, grown page by page when more are requested.
	 * resetConferenceObjects nulls it so the next search starts fresh.
	 */
	private DirectoryResults.Item[] conferenceAttendees;
	/**
	 * Static copy of the attendee array, set after each successful reply and nulled on an error or
	 * a missing payload. setAttendees copies it back into the instance field.
	 */
	public static DirectoryResults.Item[] staticConferenceAttendees;
	private Contacts.Item profile;
	/**
	 * Current event id. It is substituted into URLs and appended to cache keys and preference
	 * keys, so last-update times, agenda stores and the selected track are all kept per event.
	 */
	private String eventUID;
	/**
	 * Static selection shared across screens. getExhibitors reads the X-XBT-* values from it, so
	 * it must be set before exhibitors are loaded.
	 */
	public static Events.Item selectedEventsItem = null;
	public static Products.Item selectedProductItem = null;
	public static Contacts.Item selectedContactItem = null;
	
	/**
	 * Each request is raised with a random type stored in one of these fields, and its handler
	 * compares replies against that field. A reply raised under a different number is ignored.
	 */
	private int eventsTracker;
	private int attendeeTracker;
	private int floormapTracker;
	private int agendaTracker;
	private int addSessionToAgendaTracker;
	private int deleteAgendaFromSessionTracker;
	private int deleteAgendaTracker;
	private int addNewAgendaTracker;
	private int isRegisterEventTracker;
	private int exhibitorsTracker;
	
	/**
	 * Session status codes. The cache merges compare status strings with the literal "C", which
	 * equals CANCELLED_SESSION.
	 */
	public static final String ACTIVE_SESSION = "A";
	public static final String CANCELLED_SESSION = "C";
	/**
	 * Preference file holding the last-update times and the last event used; resetConfPreferences
	 * clears it.
	 */
	private static final String CONFERENCE_SHARED_PREFERENCES = "CONFERENCE_SHARED_PREFERENCES";
	/**
	 * Preference file for agendas added locally and not yet sent, stored under the event id.
	 */
	private static final String ADD_AGENDA_PREFERENCES = "ADD_AGENDA_PREFERENCES";
	/**
	 * Preference file for agendas deleted locally and not yet sent, stored under the event id;
	 * resetConfPreferences leaves this one.
	 */
	private static final String DELETED_AGENDA_PREFERENCES = "DELETED_AGENDA_PREFERENCES";
	private static final String SESSIONS_SELECTED_TRACK = "SESSIONS_SELECTED_TRACK";
	/**
	 * This key has no event suffix, so one floor-map update time is shared by all events. The
	 * prefixes below get eventUID appended, giving each event its own times.
	 */
	private static final String FLOOR_MAPS_LAST_UPDATED_TIME = "FLOOR_MAPS_LAST_UPDATED_TIME";
	private static final String SESSIONS_LAST_UPDATED_TIME = "SESSIONS_LAST_UPDATED_TIME_";
	private static final String AGENDA_LAST_UPDATED_TIME = "AGENDA_LAST_UPDATED_TIME_";
	public static final String LAST_EVENT_USED = "LAST_EVENT_USED";
	public static final String SELECTED_TRACK = "SELECTED_TRACK";
	private static final String EXHIBITORS_LAST_UPDATED_TIME = "EXHIBITORS_LAST_UPDATED_TIME_";
	
	/**
	 * NEWLY_ADDED and DELETED select which agenda preference store the store, get and clear
	 * methods use.
	 */
	public static final int NEWLY_ADDED = 1;
	public static final int DELETED = 2;
	public static final int COMPLETE = 5;
	public static final int INCOMPLETE = 6;
	/**
	 * Agenda calls send these texts to listeners, as a String on success or wrapped in a Response
	 * on failure.
	 */
	public static final String SESSION_ADDED_SUCCESSFULLY_MESSAGE = "Session in Agenda has been added Successfully";
	public static final String SESSION_ADDED_UNSUCCESSFULLY_MESSAGE = "Problem while adding session to agenda";
	public static final String SESSION_DELETED_SUCCESSFULLY_MESSAGE = "Session from Agenda has been deleted Successfully";
	public static final String SESSION_DELETED_UNSUCCESSFULLY_MESSAGE = "Problem while deleting session from agenda.";
	
	/**
	 * Static attendee paging state; of these, reset clears only attendeesTotalResult.
	 */
	public static String attendeesSearchString = null;
	public static int attendeesPageIndex = 0;
	public static Vector<Object> attendeesTotalResult = new Vector<Object>();
	
	private Object selected_agenda;
	/**
	 * True from the moment getExhibitors raises its request until a final reply. While it is true,
	 * getExhibitors(listener) only redirects callbacks instead of starting another load.
	 */
	private boolean isLoadingInProgress;
	/**
	 * All held sessions, sorted by SessionComparator. collectForCacheSessions reads it to merge
	 * new items with old ones.
	 */
	private Vector<Object> sessionsDataSet = new Vector<Object>();
	/**
	 * Sessions shown on screen so far. Each page is appended to it, so it grows from 10 to 20 and
	 * so on until the next load clears it.
	 */
	private Vector<Object> tempSessions = new Vector<Object>();
	/**
	 * Sessions of the selected track, rebuilt by filterSessionsByTrack from sessionsDataSet in its
	 * sorted order.
	 */
	private Vector<Object> filteredSessionsDataSet = new Vector<Object>();
	/**
	 * One reply vector reused for session callbacks: element 0 is the item list, element 1 the
	 * count as a String, and an optional element 2 a Boolean. A listener that keeps it sees it
	 * change on the next callback.
	 */
	private Vector<Object> dataWithTotalResult = new Vector<Object>();
	/**
	 * Screen cursor: sessionsStartIndex is the next unsent position in the shown data set, and
	 * sessionsEndIndex is the end of the current page.
	 */
	private int sessionsStartIndex;
	private int sessionsEndIndex;
	private int sessionsPageOffset;
	private int sessionsPageSize = 10;
	/**
	 * Number of sessions sent per screen page. sessionsPageSize is only the size of the first
	 * server request.
	 */
	private int pagingForSessions = 10;
	private int pagingForExhibitors = 10;
	private int totalSessionsResult;
	private int totalExhibitorsResults;
	/**
	 * Staleness window in days. Each getEventsGroups call overwrites it from the "refreshDays"
	 * config value, and every staleness check in this class uses it.
	 */
	private int refreshTime = 7;//Days
	private CachePubSub mCachePubSubForExhibitors = null;
	/**
	 * Kept as a field, unlike the session equivalent, so that getExhibitors(listener) can tell a
	 * listener joining mid-load that the request for the remaining exhibitors is still running.
	 */
	private boolean isExhibitorSecondRequestInProgress = false;
	/**
	 * Listener for the running exhibitor load. Handlers read this field when a reply arrives, so
	 * replacing it redirects later callbacks.
	 */
	private IDubEventListener exhibitorListener = null;
	 
	/**
	 * Exhibitor counterparts of the session vectors: all held items sorted, the pages shown so
	 * far, and the reused reply vector.
	 */
	private Vector<Object> exhibitorDataSet = new Vector<Object>();
	private Vector<Object> tempExhibitors = new Vector<Object>();
	private Vector<Object> exhibitorDataWithTotalResult = new Vector<Object>();
	private int exhibitorStartIndex;
	private int exhibitorEndIndex = 0;
	private int exhibitorPageOffset = 1;
	private int exhibitorPageSize = 10;
	
	/**
	 * Maps a booth image URL to the Base64 image. GetImage replaces the whole map when it
	 * finishes.
	 */
	private HashMap<String, String> floorMaps = new HashMap<String, String>();
	
	/**
	 * Agenda items for the current event. getAgendas clears it before fetching, and the add and
	 * delete handlers replace it from their replies.
	 */
	private Vector<Object> agendaDataSet = new Vector<Object>();
	private SharedPreferences confPreferences = null;
	private SharedPreferences sessionsSelectedTrack = null;
	private Sessions.Item selectedSession = null;
	private Exhibitors.Item selectedExhibitor = null;
	private LoginManager loginManager = LoginManager.getInstance();
	/**
	 * Parsed floor-map JSON. getMappingData does nothing while this is set, so reset nulls it to
	 * allow a reload.
	 */
	private JsonModel mapfloor = null;
	private SharedPreferences addAgendaPreferences;
	private SharedPreferences deletedAgendaPreferences;
	
	/**
	 * Opens four private preference files through the application context; every later getInstance
	 * call reuses them.
	 */
	private EventsManager(){
		selected_agenda = null;
		confPreferences = ApplicationContextManager.getInstance().getApplicationContext().getSharedPreferences(CONFERENCE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		addAgendaPreferences = ApplicationContextManager.getInstance().getApplicationContext().getSharedPreferences(ADD_AGENDA_PREFERENCES, Context.MODE_PRIVATE);
		deletedAgendaPreferences = ApplicationContextManager.getInstance().getApplicationContext().getSharedPreferences(DELETED_AGENDA_PREFERENCES, Context.MODE_PRIVATE);
		sessionsSelectedTrack = ApplicationContextManager.getInstance().getApplicationContext().getSharedPreferences(SESSIONS_SELECTED_TRACK, Context.MODE_PRIVATE);
	}
	
	public static EventsManager getInstance(){
		if(instance == null){
			instance = new EventsManager();
		}
		return instance;
	}
	
	public void setSelectedAgenda(Object agenda){
		this.selected_agenda = agenda;
	}
	
	public Object getSelectedAgenda(){
		return this.selected_agenda;
	}
	
	public String getEventUID() {
		return eventUID;
	}

	public void setEventUID(String eventUID) {
		this.eventUID = eventUID;
	}
	
	public void setSelectedSession(Sessions.Item item){
		this.selectedSession = item;
	}
	
	public Sessions.Item getSelectedSession(){
		return this.selectedSession;
	}
	
	public void setSelectedExhibitor(Exhibitors.Item item){
		this.selectedExhibitor = item;
	}
	
	public Exhibitors.Item getSelectedExhibitor(){
		return this.selectedExhibitor;
	}
	
	public Vector<Object> getAgendas(){
		return this.agendaDataSet;
	}
	
	/**
	 * Fetches the event list and gives the listener a Vector of Events.Item. Failures before the
	 * request is raised report 1001 with null. Failures in the reply pass the Response itself.
	 */
	public synchronized void getEventsGroups(boolean forceUpdate, final IDubEventListener listener) {
		if(objectGroups != null){
			objectGroups.clear();
		}
		try {
			Dictionary eventsItems = getEventsVector();
			// A null module means the app config is not loaded yet (see getEventsVector), so
			// nothing is requested.
			if (eventsItems == null) {
				listener.handleResponse(1001, null);
			} else {
				final Random typeGenerator = new Random();
				mPubSub = new PubSub() {

					protected void handle(int action, int type, Response resp) {
						if (action != C.ACTION_FETCHED)
							return;
						// A reply raised under another tracker, such as an older events request,
						// is skipped without unregistering.
						if (type != eventsTracker)
							return;
						// Unregistering on the first matching reply means each handler delivers at
						// most once.
						this.unregister(C.ACTION_FETCHED);
						if (resp.isError() || resp.getErrorText() != null) {
							Log.d(TAG , " resp.getErrorText()h===== "+resp.getErrorText());
							listener.handleResponse(action, resp);
							return;
						}
						if (resp.getPayload() == null) {
							Log.d(TAG , "============ payload null");
							listener.handleResponse(action, resp);
							return;
						}
						Events r = Events.cast(resp.getPayload());
						if (r == null) {
							listener.handleResponse(action, null);
							return;
						}
						Events.Item[] a = r.getChildren();
						// Copies the array into a raw Vector so getValidEventsItems can take it.
						Vector tempobjectGroups = new Vector(Arrays.asList(a));
						objectGroups = new Vector<Events.Item>();
						objectGroups = getValidEventsItems(tempobjectGroups);
						listener.handleResponse(action, objectGroups);
					}

				};

				// The profile must be read before isStaff and isMember, which test this field.
				profile = (Contacts.Item) loginManager.getProfile();

				String url = eventsItems.getValue("url");
				// Updates the shared refreshTime, which later session, agenda, exhibitor and
				// floor-map staleness checks use.
				if (!U.isEmpty(eventsItems.getValue("refreshDays")))
					refreshTime = Integer.parseInt(eventsItems.getValue("refreshDays"));
				String eventsWindowDays = eventsItems.getValue("eventsWindowDays");
				// Converts the window from days to whole months: "100" gives 3.33, which Round
				// makes 3; "45" gives 1.5, which rounds to 2. A missing value makes new Float
				// throw, and the catch below reports 1001.
				float f = new Float(eventsWindowDays) / 30;
				float tomonth = Round(f, 0);
				String isStaff = isStaff();
				String isMember = isMember();

				Map<String, String> values = new HashMap<String, String>();
				// Without a profile the organization ids go out as empty strings, so their
				// placeholders still resolve.
				String organizationId = "";
				if(profile != null){
					organizationId = profile.getOrganizationId();
				}
				String organizationUnitId = "" ;
				if(profile != null){
					organizationUnitId = profile.getOrganizationUnitId();
				}
				values.put("Config.organizationId", organizationId);
				values.put("fromMonth", "0");
				values.put("toMonth", "" + (int) tomonth);
				values.put("Config.organizationUnitId", organizationUnitId);
				values.put("Config.isStaff", isStaff);
				values.put("Config.isMember", isMember);

				// makeServiceUrl returns null when the template names a key not in values. In that
				// case no request is raised and the listener is never called.
				url = makeServiceUrl(url, values);
				// The window is also stored in FrameworkConfig. A value that isn't an integer is
				// skipped without failing the fetch.
				try{
					FrameworkConfig.getInstance().setEventWindowDays(Integer.parseInt(eventsWindowDays));					
				}catch (Exception e) {
				}
				if (url != null) {
					// The tracker must be set before raise so the handler's type check matches
					// this request.
					eventsTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					Request r = new Request(url, loginManager.getCredentials());
					// Without forceUpdate the Request keeps its default cache flag; with it, the
					// stored copy is replaced.
					if (forceUpdate)
						r.setCacheFlag(Request.CACHE_REPLACE);
					mPubSub.register(C.ACTION_FETCHED);
					mPubSub.raise(C.ACTION_FETCH, eventsTracker, r);
				}
			}
		} catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}

	/**
	 * Asks the server whether the signed-in user is registered for eventUID, always with
	 * CACHE_REPLACE. The listener receives the payload JsonModel marked as a registration result.
	 */
	public synchronized void isRegisterEvent(final IDubEventListener listener){
		Dictionary eventsItems = getEventsVector();
		try {
			if (eventsItems == null) {
				listener.handleResponse(1001, null);
			} else {
				final Random typeGenerator = new Random();
				mPubSub = new PubSub() {

					protected void handle(int action, int type, Response resp) {
						if (action != C.ACTION_FETCHED)
							return;
						if (type != isRegisterEventTracker)
							return;
						this.unregister(C.ACTION_FETCHED);
						if (resp.isError() || resp.getErrorText() != null) {
							listener.handleResponse(action, resp);
							return;
						}
						if (resp.getPayload() == null) {
							listener.handleResponse(action, resp);
							return;
						}
						// mark the payload as the registration result and pass it back to the listener
						JsonModel jm=(JsonModel)resp.getPayload();
						jm.set("isregisterdJSON", true);
						listener.handleResponse(action, jm);

					}

				};

				profile = (Contacts.Item) loginManager.getProfile();
				// Without a profile both customer ids are sent as empty strings.
				String url = eventsItems.getValue("isUserRegisterURL");
				String masterCustomerId = "";
				if(profile != null){
					masterCustomerId = profile.getMasterCustomerId();
				}
				String subCustomerId = "" ;
				if(profile != null){
					subCustomerId = profile.getSubCustomerId();
				}
				Map<String, String> values = new HashMap<String, String>();
				values.put("Config.masterCustomerId", masterCustomerId);
				values.put("Config.subCustomerId", subCustomerId);				
				// If eventUID is null its placeholder is unmapped, makeServiceUrl returns null,
				// and neither a request nor a callback happens.
				values.put("eventUID",  eventUID);
				url = makeServiceUrl(url, values);
				if (url != null) {
					isRegisterEventTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					Request r = new Request(url, loginManager.getCredentials());
					r.setCacheFlag(Request.CACHE_REPLACE);
					mPubSub.register(C.ACTION_FETCHED);
					mPubSub.raise(C.ACTION_FETCH, isRegisterEventTracker, r);
				}
			}
		} catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
			listener.handleResponse(1001, null);
		}

	
	}
	
	/**
	 * Loads sessions for eventUID through the cache layer and pages them to the listener ten at a
	 * time. The first server reply sends the first page with a progress flag. If the server
	 * reports more sessions than it sent, the handler raises a request for the rest through
	 * itself. The final callback is 1001 with the total as an Integer, after which the server
	 * access time is saved.
	 */
	public synchronized void getSessions(boolean forceUpdate, final IDubEventListener listener,final String track_code) {
		// Format of the "dt" parameter, fixed to the US locale so the AM/PM text is stable.
		DateFormat formatter=new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		// Paging restarts on each load: server offset 1 with 10 items, and screen cursor 0.
		sessionsPageOffset = 1;
		sessionsPageSize = 10;
		sessionsStartIndex = 0;
		sessionsEndIndex = 0;
		Dictionary event_module = getEventsVector();
		// getEventsVector must return a module here, because this line runs outside the try below.
		String endpoint = event_module.getValue("sessionURL");
		
		this.profile = (Contacts.Item)LoginManager.getInstance().getProfile();
		// Zero means no complete load has been saved for this event.
		final long lastUpdatedTime = getLastUpdatedTime(SESSIONS_LAST_UPDATED_TIME + eventUID);
		Map<String, String> values = new HashMap<String, String>();
		values.put("eventUID", eventUID);
		values.put("Config.isStaff", isStaff());
		values.put("Config.isMember", isMember());
		values.put("pageOffset", "" + sessionsPageOffset);
		values.put("pageSize", "" + sessionsPageSize);
		endpoint = makeServiceUrl(endpoint, values);
		// Example: with refreshTime 7 and the last load eight days ago, the URL gains "&dt=" plus
		// the encoded time. A zero time never adds it.
		if (forceUpdate || isStale(lastUpdatedTime, refreshTime)) {
			if (lastUpdatedTime != 0)
				endpoint += "&dt="+ Uri.encode(formatter.format(new Date(lastUpdatedTime)));
		}
		final Request req =new Request(endpoint);
		req.setCredentials(Credentials.getInstance());
		// One cache entry per event; getCachingObject below decides what is stored under it.
		req.setCacheKey(eventUID + "_sessions");
		// A forced refresh keeps the held sessions so the cache merge can combine them with the
		// new items; otherwise they are dropped first.
		if (!forceUpdate)
			sessionsDataSet.clear();
		try {
			mCachePubSub = new CachePubSub() {
				// These flags belong to this handler object. They persist between its server
				// replies but start false for each getSessions call.
				boolean isSecondRequestInProgress = false;
				boolean doneWithIntialData;

				// The cache stores the merged Hashtable from collectForCacheSessions under the
				// key, not the raw reply.
				public Object getCachingObject(IModel resp) {
					Hashtable ht = collectForCacheSessions(resp);
					return ht;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void cachePubSubHandle(final int fromParty, int action, int type, Response payload) {
					if(payload.isError() || payload.getErrorText() != null){
						String errorMsg;
						// Error code 999 gets a network message; any other code uses the server's
						// error text.
						if(payload.getErrorCode() == 999)
							errorMsg = "Unable to process the request, may be network is not available";
						else
							errorMsg = payload.getErrorText();
						
						// If the failure hit the request for the remaining sessions, the listener
						// gets the message and then the total already known.
						if(isSecondRequestInProgress){
							isSecondRequestInProgress = false;
							listener.handleResponse(1001, "Unable to process the request for remaining data."+errorMsg);
							listener.handleResponse(1001, getSessionsTotalResult());
						}else{
							listener.handleResponse(1001, errorMsg);
						}
						return;
					}
					if(payload.getPayload() == null){
						listener.handleResponse(1001, "No Results Found.");
						return;
					}
					// A cached reply appends to the held sessions; a server reply rebuilds them from
					// the payload.
					if(fromParty == CachePubSub.CACHE){
						tempSessions.clear();
						Sessions r = Sessions.cast(payload.getPayload());
						// The cached table carries totalResults as a String, written by
						// collectForCacheSessions.
						String totalResultString = r.getString("totalResults");
						int totalResults = Integer.parseInt(totalResultString);
						setSessionsTotalResult(totalResults);
						// Cached items are appended to whatever sessionsDataSet holds, then
						// everything is re-sorted.
						if (r != null &&  r.getChildren().length > 0) {
							Sessions.Item[] allSessionItems = r.getChildren();
							int totalRetrivedSessions = allSessionItems.length;
							for(int i =0; i < totalRetrivedSessions; i++){
								sessionsDataSet.add(new SessionDataItem(allSessionItems[i]));
							}
							Collections.sort((List) sessionsDataSet, new SessionComparator());
							Vector<Object> dataSet;//Vector with data of which one will be shown on the screen
							String ttlResults;
							if(track_code != null){//If we are here then means track is selected either to user or as per preference..
								filterSessionsByTrack(track_code);
								dataSet = filteredSessionsDataSet;//set screen data to filtered data
								// With a track, the count reported and used for paging is the
								// filtered size, not the server total.
								ttlResults = String.valueOf(filteredSessionsDataSet.size());
							}else{
								dataSet = sessionsDataSet;
								ttlResults = totalResultString;
							}
							
							// Example: cursor 0, paging 10 and 25 results send items 0 to 9 and
							// move the cursor to 10. With 4 results the end is capped at 4.
							sessionsEndIndex = sessionsStartIndex + pagingForSessions;
							if (sessionsEndIndex > Integer.parseInt(ttlResults))
								sessionsEndIndex = Integer.parseInt(ttlResults);
							while (sessionsStartIndex < sessionsEndIndex) {
								tempSessions.add(dataSet.get(sessionsStartIndex));
								sessionsStartIndex += 1;
							}
							// The cache reply is [page so far, count as String], with no progress
							// flag.
							dataWithTotalResult.clear();
							dataWithTotalResult.add(tempSessions);
							dataWithTotalResult.add(ttlResults);
							listener.handleResponse(action, dataWithTotalResult);
						} else {
							listener.handleResponse(1001, null);
						}
					}else if(fromParty == CachePubSub.SERVER){
						// A server reply replaces the held sessions instead of adding to them.
						sessionsDataSet.clear();
						IModel imodel = payload.getPayload();
						Sessions r = Sessions.cast(imodel);
						String totalResultString = r.getString("totalResults");
						int totalResults = Integer.parseInt(totalResultString);
						setSessionsTotalResult(totalResults);
						if (r != null &&  r.getChildren().length > 0) {
							Sessions.Item[] allSessionItems = r.getChildren();
							int total_items = allSessionItems.length;
							for(int i =0; i < total_items; i++){
								sessionsDataSet.add(new SessionDataItem(allSessionItems[i]));
							}
							Collections.sort((List) sessionsDataSet, new SessionComparator());
							// Only the first server reply through this handler sends a page.
							if(!doneWithIntialData){
								//Send the first bunch of data and let screen render.
								tempSessions.clear();
								dataWithTotalResult.clear();
								String totalResultCount;
								Vector<Object> screenData;//Vector with data of which one will be shown on the screen
								if(track_code != null){//If we are here then means track is selected either to user or as per preference..
									filterSessionsByTrack(track_code);
									screenData = filteredSessionsDataSet;//set screen data to filtered data
									totalResultCount = String.valueOf(filteredSessionsDataSet.size());
								}else{
									screenData = sessionsDataSet;
									totalResultCount = totalResultString;
								}
								sessionsEndIndex = sessionsStartIndex + pagingForSessions;
								if (sessionsEndIndex > Integer.parseInt(totalResultCount))
									sessionsEndIndex = Integer.parseInt(totalResultCount);
								while (sessionsStartIndex < sessionsEndIndex) {
									tempSessions.add(screenData.get(sessionsStartIndex));
									sessionsStartIndex += 1;
								}
								doneWithIntialData = true;
								//sending initial bunch of data to the temp.
								dataWithTotalResult.add(tempSessions);
								dataWithTotalResult.add(totalResultCount);
								dataWithTotalResult.add(true);//Telling list to show the progress view.
								listener.handleResponse(action, dataWithTotalResult);
							}
							// Example: the first reply has 10 of 25 sessions, so the offset
							// becomes 1 + 10 = 11 and pageSize is 25. The listener first gets
							// true, then req is reused with the new URI and its reply returns to
							// this handler.
							if(totalResults > sessionsDataSet.size()){
								if(Network.hasConnectivity()){
									listener.handleResponse(action, true);
									isSecondRequestInProgress = true;
									values.clear();
									values.put("eventUID", eventUID);
									values.put("Config.isStaff", isStaff());
									values.put("Config.isMember", isMember());
									// The offset adds up over this load, since getSessions set it
									// back to 1.
									sessionsPageOffset = sessionsPageOffset + sessionsDataSet.size();
									values.put("pageOffset", "" + sessionsPageOffset);
									values.put("pageSize", "" + (totalResults));
									req.setUri(makeServiceUrl(event_module.getValue("sessionURL"), values));
									mCachePubSub.cachePubSubRaise(forceUpdate,C.ACTION_FETCH_CACHE, lastUpdatedTime, refreshTime, req);
								}else{
									listener.handleResponse(1001, "Unable to process the request for remaining data, network is not available.");
								}
								// Returning here leaves the last-update time unsaved until a reply
								// holds the full set.
								return;
							}
							// With the full set held, the flag is reset so a later server reply
							// through this handler sends a first page again.
							doneWithIntialData = false;
							int totalResultsForScreen;//Variable with complete result set
							if(track_code != null)//If we are here then means track is selected either to user or as per preference..
								totalResultsForScreen = filteredSessionsDataSet.size();
							else
								totalResultsForScreen = totalResults;
							listener.handleResponse(1001, new Integer(totalResultsForScreen));
							// Saves the server's access time, not the device clock, as this
							// event's last session update.
							setLastUpdatedTime(SESSIONS_LAST_UPDATED_TIME + eventUID, ManagerUtils.getTimeInLong(r.getString("straccessDateTime")));
						} else {
							listener.handleResponse(1001, null);
						}
					}
				}

			};
			mCachePubSub.cachePubSubRaise(forceUpdate, C.ACTION_FETCH_CACHE, lastUpdatedTime, refreshTime, req);
		} catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds the table the cache stores for a sessions reply by merging the held sessions with the
	 * received ones, keyed by session id. With nothing held, the received items are stored as they
	 * arrive. With fewer held than received, processSessions starts from the received map.
	 * Otherwise the held map is updated: same productStatus replaces the item, a change to "C"
	 * removes it, any other change keeps the held item, and unknown ids are added. Order follows
	 * Hashtable key iteration, so readers sort afterwards.
	 */
	@SuppressWarnings("unchecked")
	public Hashtable collectForCacheSessions(IModel imodel) {
		Hashtable<String, Sessions.Item> sessionsMap = null;
		Hashtable ht = null;
		ObjectArray storeSessionsArray = new ObjectArray();
		if(!sessionsDataSet.isEmpty()){
			int alreadyAvailData = sessionsDataSet.size();
			sessionsMap = new Hashtable<String, Sessions.Item>();
			for(int i =0; i < alreadyAvailData; i++){
				Sessions.Item s = (Sessions.Item)((SessionDataItem)sessionsDataSet.get(i)).get();
				sessionsMap.put(s.getSessionId(), s);
			}
		}
		Sessions r = Sessions.cast(imodel);
		if (r != null &&  r.getChildren().length > 0) {
			// Metadata is copied in so a later cache read can parse the total and access time just
			// as from a server reply.
			ht = new Hashtable();
			String totalResultString = r.getString("totalResults");
			ht.put("totalResults", totalResultString);
			ht.put("HasException", r.getBoolean("HasException"));
			ht.put("NoDataFound", r.getBoolean("NoDataFound"));
			ht.put("straccessDateTime", r.getString("straccessDateTime"));
			Sessions.Item[] a = r.getChildren();
			if(a != null && a.length > 0){
				int totalReceivedItems = a.length;
				if(sessionsMap != null){
					Hashtable<String, Sessions.Item> tempDataMap;
					// Example: 10 held and 25 received take the processSessions path; 25 held and
					// 10 received update the held map.
					if(sessionsMap.size() < a.length){
						Hashtable<String, Sessions.Item> retrivedDataMap = new Hashtable<String, Sessions.Item>();
						for(int i = 0; i < totalReceivedItems; i++){
							retrivedDataMap.put(a[i].getSessionId(), a[i]);
						}
						tempDataMap = processSessions(sessionsMap, retrivedDataMap);
					}else{
						for(int i = 0; i < totalReceivedItems; i++){
							if(sessionsMap.containsKey(a[i].getSessionId())){
								String firstSessionProdStatus = sessionsMap.get(a[i].getSessionId()).getString("productStatus");
								String secondSessionProdStatus = a[i].getString("productStatus");
								if(firstSessionProdStatus.equalsIgnoreCase(secondSessionProdStatus))
									sessionsMap.put(a[i].getSessionId(), a[i]);
								else if(secondSessionProdStatus.equalsIgnoreCase("C"))
									sessionsMap.remove(a[i].getSessionId());
							}else{
								sessionsMap.put(a[i].getSessionId(), a[i]);
							}
						}
						tempDataMap = sessionsMap;
					}
					Iterator<String> sessionsMapKeys = tempDataMap.keySet().iterator();
					while(sessionsMapKeys.hasNext()){
						storeSessionsArray.add(tempDataMap.get(sessionsMapKeys.next()));
					}
				}else{
					for(int i = 0; i < totalReceivedItems; i++){
						storeSessionsArray.add(a[i]);
					}
				}
			}
		} else {
			// An empty reply keeps the held sessions and reports their count as the total.
			if(sessionsMap != null){
				Iterator<String> sessionsMapKeys = sessionsMap.keySet().iterator();
				while(sessionsMapKeys.hasNext()){
					Sessions.Item item = sessionsMap.get(sessionsMapKeys.next());
					storeSessionsArray.add(item);
				}
			}
			ht = new Hashtable();
			ht.put("totalResults", String.valueOf(storeSessionsArray.length()));
			ht.put("HasException", r.getString("HasException"));
			ht.put("straccessDateTime", r.getString("straccessDateTime"));
		}
		// When nothing is left to store, the method returns null.
		if(storeSessionsArray != null && storeSessionsArray.length() > 0)
			ht.put("SessionList", storeSessionsArray);
		else
			ht = null;
		return ht;
	}
	
	/**
	 * Merges the cached items into the received map and returns that map. A cached id whose
	 * received status is "C" is dropped, and a cached id missing from the reply is added back.
	 * Example: cached S1 and S2, received S1 with "C", S2 and S3 give S2 and S3. A received "C"
	 * item with no cached copy stays.
	 */
	private Hashtable<String, Sessions.Item> processSessions(Hashtable<String, Sessions.Item> cachedData, Hashtable<String, Sessions.Item> retrivedData){
		Iterator<String> keys = cachedData.keySet().iterator();
		while(keys.hasNext()){
			String key = keys.next();
			if(retrivedData.containsKey(key)){
				String modifiedSessionSatus = retrivedData.get(key).getString("productStatus");
				if(modifiedSessionSatus.equalsIgnoreCase("C"))
					retrivedData.remove(key);
			}else{
				retrivedData.put(key, cachedData.get(key));
			}
		}
		return retrivedData;
	}
	
	/**
	 * Rebuilds filteredSessionsDataSet from sessionsDataSet, keeping sessions whose "tracks" array
	 * contains the code exactly, with case counting. Sessions without tracks are left out. An
	 * exception stops the loop and keeps the items found so far.
	 */
	private void filterSessionsByTrack(String track) {
		filteredSessionsDataSet.clear();
		try{
			if(!sessionsDataSet.isEmpty()){
				DataItem item;
				for(Object obj : sessionsDataSet){
					item = (DataItem)obj;
					Sessions.Item child = (Sessions.Item)item.get();
					if(child.getStringArray("tracks") != null){
						List<String> listOfTracks =Arrays.asList(child.getStringArray("tracks"));
						if(listOfTracks.contains(track))
							filteredSessionsDataSet.add(item);
					}
				}  
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Loads the user's agendas for eventUID and gives the listener agendaDataSet as built by
	 * processAgendaData, or null when it is empty. listener may be null. This tracker comes from
	 * nextInt() and can be negative, unlike the others.
	 */
	public synchronized void getAgendas(boolean forceUpdate, final IDubEventListener listener){
		final int tracker = new Random().nextInt();
		try {
			// Because the set is cleared now, getAgendas() returns an empty vector until the reply
			// arrives.
			if (this.agendaDataSet == null)
				agendaDataSet = new Vector<Object>();
			else
				agendaDataSet.clear();
			Dictionary event_module = getEventsVector();
			if (event_module == null) {
				if(listener != null)
					listener.handleResponse(1001, null);
			} else {
				agendaPubSub = new PubSub() {
					protected void handle(int action, int type, Response resp) {
						if (action != C.ACTION_FETCHED)
							return;
						if (type != agendaTracker)
							return;
						this.unregister(C.ACTION_FETCHED);
						if (resp.isError() || resp.getErrorText() != null) {
							Log.d(TAG, "ERROR OCCURED WHILE GETTING AGENDAS : " +resp.getErrorText());
							if(listener != null)
								listener.handleResponse(action, resp);
							return;
						}
						if (resp.getPayload() == null) {
							if(listener != null)
								listener.handleResponse(action, null);
							return;
						}
						Log.d(TAG, "GOT THE AGENDA DATA.");
						Agendas agenda =  Agendas.cast(resp.getPayload());
						if (agenda != null &&  agenda.getChildren().length > 0) {
							// Stamped with the device clock, unlike the session and exhibitor
							// times, which come from the server.
							setLastUpdatedTime(AGENDA_LAST_UPDATED_TIME + eventUID, System.currentTimeMillis());
							processAgendaData(agenda);
							if(listener != null){
	    						if(!agendaDataSet.isEmpty()){
	    							listener.handleResponse(action, agendaDataSet);
	    						}else{
	    							listener.handleResponse(action, null);
	    						}
	    					}	
						} else {
							if(listener != null)
								listener.handleResponse(action, null);
						}
					}
				};
				profile = (Contacts.Item)loginManager.getProfile();
				String url = event_module.getValue("agendaURL");
		
				Map<String, String> values = new HashMap<String, String>();
				// Needs a profile: a null one throws here, and the catch reports 1001 with null.
				values.put("Config.masterCustomerId", profile.getMasterCustomerId());
				values.put("Config.subCustomerId", profile.getSubCustomerId());
				values.put("eventUID", eventUID);
				url = makeServiceUrl(url, values);
				
				if (!U.isEmpty(url)) {
					Request r = new Request(url, loginManager.getCredentials());
					r.setCacheKey(eventUID + "_agendas");
					// Sent as POST. The add and delete calls below use the same agendaURL and
					// cache key.
					r.setRequestType(Request.TYPE_POST);
					long lastUpdate = getLastUpdatedTime(AGENDA_LAST_UPDATED_TIME + eventUID);
					boolean isFetchNeeded;
					// Example: when not forced and last fetched two days ago with refreshTime 7,
					// only the cache is read. When nine days have passed, nothing was fetched
					// before, or the call is forced, the cache is replaced from the server.
					if(!forceUpdate){
						if(lastUpdate != 0){
							isFetchNeeded = isStale(lastUpdate, refreshTime);
							r.setCacheFlag(Request.CACHE_ONLY);
						}else{
							isFetchNeeded = true;
						}
					}else{
						isFetchNeeded = true;
					}
					if(isFetchNeeded)
						r.setCacheFlag(Request.CACHE_REPLACE);
					agendaPubSub.register(C.ACTION_FETCHED);
					// Assigned just before raise so the handler matches this request.
					agendaTracker = tracker;
					agendaPubSub.raise(C.ACTION_FETCH, agendaTracker, r);
				}
			}
		} catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
			if(listener != null)
				listener.handleResponse(1001, null);
		}
	}
	
	/**
	 * Appends to agendaDataSet, which the caller has already cleared. The agendas stored locally
	 * as newly added come first, then the server's items except those whose id is in the deleted
	 * store. Example: server ids 1, 2, 3 with 2 in the deleted store give the local additions,
	 * then 1 and 3. Unlike the add and delete replies, nothing is sorted here.
	 */
	public void processAgendaData(Agendas a){
		ArrayList<String> deletedAgendaIDs = null;
		if(!U.isEmpty(getAgendaFromPreferences(eventUID, 1))){//Get the agenda added to Preference store and add them
			JsonModel json = new JsonModel(getAgendaFromPreferences(eventUID, 1));
			Agendas obj = Agendas.cast(json );
			if(obj!=null && obj.getChildren().length > 0){
				Agendas.Item[] storedAgendas = obj.getChildren();
				int totalData = storedAgendas.length;
				for(int i = 0; i < totalData; i++){
					agendaDataSet.add(new AgendaDataItem(storedAgendas[i]));
				}
			}
		}
		if(!U.isEmpty(getAgendaFromPreferences(eventUID, 2))){//Get the agenda stored in Deleted agenda store and keep their IDs in one list
			JsonModel json = new JsonModel(getAgendaFromPreferences(eventUID, 2));
			Agendas obj = Agendas.cast(json);
			if(obj!=null){
				if(obj.getChildren().length > 0){
					Agendas.Item[] storedAgendas = obj.getChildren();
					int totalData = storedAgendas.length;
					deletedAgendaIDs = new ArrayList<String>();
					for(int i = 0; i < totalData; i++){
						deletedAgendaIDs.add(storedAgendas[i].getId());
					}
				}
			}
		}
		//Now after getting the local data lets clean it up
		Agendas.Item[] agenda = a.getChildren();
		int totalItems = agenda.length;
		for(int i = 0; i < totalItems; i++){
			if(deletedAgendaIDs != null && !deletedAgendaIDs.isEmpty()){//remove the deleted data from main data
				if(!deletedAgendaIDs.contains(agenda[i].getId()))
					agendaDataSet.add(new AgendaDataItem(agenda[i]));
			}else{
				agendaDataSet.add(new AgendaDataItem(agenda[i]));	
			}
		}	
	}

	/**
	 * Posts one agenda item for a session. On a non-empty reply it replaces agendaDataSet with the
	 * reply sorted by AgendaComparator and sends the success text; an empty reply gets a Response
	 * with the failure text and 404. session must be an Agendas.Item, or the cast throws and the
	 * catch reports 1001 with null.
	 */
	public synchronized void addSessionToAgenda(final IDubEventListener listener, Object session){
		Dictionary event_module = getEventsVector();
		try {
			if (event_module == null) {
				listener.handleResponse(1001, null);
			} else {
				profile = (Contacts.Item)LoginManager.getInstance().getProfile();
				final Random typeGenerator = new Random();
				mAddSessionToAgendaPubSub = new PubSub() {

					protected void handle(int action, int type, Response resp) {
						if (action != C.ACTION_FETCHED)
							return;
						if (type != addSessionToAgendaTracker)
							return;
						this.unregister(C.ACTION_FETCHED);
						if (resp.isError() || resp.getErrorText() != null) {
							listener.handleResponse(action, resp);
							return;
						}
						if (resp.getPayload() == null) {
							listener.handleResponse(action, null);
							return;
						}
						Agendas results =  Agendas.cast(resp.getPayload());
						if (results != null &&  results.getChildren().length > 0) {
							agendaDataSet.clear();
							setLastUpdatedTime(AGENDA_LAST_UPDATED_TIME + eventUID, System.currentTimeMillis());
							Agendas.Item[] items = results.getChildren();
							int total_items = items.length;
							for(int i =0; i < total_items; i++){
								agendaDataSet.add(new AgendaDataItem(items[i]));
							}
							Collections.sort((List) agendaDataSet, new AgendaComparator());
							String message = SESSION_ADDED_SUCCESSFULLY_MESSAGE;
							listener.handleResponse(action, message);
							
						} else {
							Response res = new Response(SESSION_ADDED_UNSUCCESSFULLY_MESSAGE, 404);
							listener.handleResponse(action, res);
						}
						
					}

				};

				String url = event_module.getValue("agendaURL");
				Map<String, String> values = new HashMap<String, String>();
				values.put("Config.masterCustomerId", profile.getMasterCustomerId());
				values.put("Config.subCustomerId", profile.getSubCustomerId());
				values.put("eventUID", eventUID);
				url = makeServiceUrl(url, values);

				if (url != null) {
					addSessionToAgendaTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					Request r = new Request(url, LoginManager.getInstance().getCredentials());
					r.setPayload((Agendas.Item) session);
					r.setCacheFlag(Request.CACHE_REPLACE);
					// Uses the same cache key as getAgendas, so the reply replaces the stored
					// agenda list.
					r.setCacheKey(eventUID + "_agendas");
					mAddSessionToAgendaPubSub.register(C.ACTION_FETCHED);
					mAddSessionToAgendaPubSub.raise(C.ACTION_FETCH, addSessionToAgendaTracker, r);
				} else {
					Response res = new Response(SESSION_ADDED_UNSUCCESSFULLY_MESSAGE, 404);
					listener.handleResponse(1001, res);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			listener.handleResponse(1001, null);
		}

	}
	
	/**
	 * Posts an agenda item to remove and rebuilds agendaDataSet from the reply. This method is not
	 * synchronized.
	 */
	public void deleteSessionFromAgenda(final IDubEventListener listener, Object session){
		Dictionary event_module = getEventsVector();
		try {
			if (event_module == null) {
				listener.handleResponse(1001, null);
			} else {
				profile = (Contacts.Item)LoginManager.getInstance().getProfile();
				final Random typeGenerator = new Random();
				mdeleteSessionToAgendaPubSub = new PubSub() {

					protected void handle(int action, int type, Response resp) {
						if (action != C.ACTION_FETCHED)
							return;
						if (type != deleteAgendaFromSessionTracker)
							return;
						this.unregister(C.ACTION_FETCHED);
						if (resp.isError() || resp.getErrorText() != null) {
							listener.handleResponse(action, resp);
							return;
						}
						if (resp.getPayload() == null) {
							listener.handleResponse(action, null);
							return;
						}
						Agendas results =  Agendas.cast(resp.getPayload());
						// The held agendas are cleared only when the reply has no HasException, so
						// after a failed delete they stay as they were.
						if(!results.getBoolean("HasException")){
							agendaDataSet.clear();
						}
						if (results != null &&  results.getChildren().length > 0) {
							setLastUpdatedTime(AGENDA_LAST_UPDATED_TIME+ eventUID, System.currentTimeMillis());
							Agendas.Item[] items = results.getChildren();
							int total_items = items.length;
							for(int i =0; i < total_items; i++){
								agendaDataSet.add(new AgendaDataItem(items[i]));
							}
							Collections.sort((List) agendaDataSet, new AgendaComparator());
							String message = SESSION_DELETED_SUCCESSFULLY_MESSAGE;
							listener.handleResponse(action, message);
						} else {
							if(results.getBoolean("HasException")){
								Response res = new Response(SESSION_DELETED_UNSUCCESSFULLY_MESSAGE, 100);
								listener.handleResponse(action, res);
							}else{
								String message = SESSION_DELETED_SUCCESSFULLY_MESSAGE;
								listener.handleResponse(action, message);
							}
						}
					
					
					}

				};

				String url = event_module.getValue("agendaURL");
				Map<String, String> values = new HashMap<String, String>();
				values.put("Config.masterCustomerId", profile.getMasterCustomerId());
				values.put("Config.subCustomerId", profile.getSubCustomerId());
				values.put("eventUID", eventUID);
				url = makeServiceUrl(url, values);
				
				if (url != null) {
					deleteAgendaFromSessionTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					Request r = new Request(url, LoginManager.getInstance().getCredentials());
					r.setPayload((Agendas.Item) session);
					r.setCacheFlag(Request.CACHE_REPLACE);
					r.setCacheKey(eventUID + "_agendas");
					mdeleteSessionToAgendaPubSub.register(C.ACTION_FETCHED);
					mdeleteSessionToAgendaPubSub.raise(C.ACTION_FETCH, deleteAgendaFromSessionTracker, r);
				} else {
					Response res = new Response(SESSION_DELETED_UNSUCCESSFULLY_MESSAGE, 404);
					listener.handleResponse(1001, res);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}
	
	/**
	 * Sends the locally stored new agendas for eventUID in one request and replaces agendaDataSet
	 * from the reply.
	 */
	public synchronized void addNewAgenda(final IDubEventListener listener){
		Dictionary event_module = getEventsVector();
		try {
			if (event_module == null) {
				listener.handleResponse(1001, null);
			} else {
				profile = (Contacts.Item)loginManager.getProfile();
				final Random typeGenerator = new Random();
				mPubSub = new PubSub() {

					protected void handle(int action, int type, Response resp) {
						if (action != C.ACTION_FETCHED)
							return;
						if (type != addNewAgendaTracker)
							return;
						this.unregister(C.ACTION_FETCHED);  
						// The local additions are cleared as soon as the matching reply arrives,
						// before the error checks, so they are dropped whether or not the reply
						// succeeded.
						clearAgendaDataFromPreference(eventUID, 1);
						if (resp.isError() || resp.getErrorText() != null) {
							listener.handleResponse(action, resp);
							return;
						}
						if (resp.getPayload() == null) {
							listener.handleResponse(action, null);
							return;
						}
						Agendas results =  Agendas.cast(resp.getPayload());
						if (results != null &&  results.getChildren().length > 0) {
							agendaDataSet.clear();
							setLastUpdatedTime(AGENDA_LAST_UPDATED_TIME + eventUID, System.currentTimeMillis());
							Agendas.Item[] items = results.getChildren();
							int total_items = items.length;
							for(int i =0; i < total_items; i++){
								agendaDataSet.add(new AgendaDataItem(items[i]));
							}
							Collections.sort((List) agendaDataSet, new AgendaComparator());
							String message = "New Agenda has been added Successfully";
							listener.handleResponse(action, message);
							
						} else {
							Response res = new Response("Problem while adding new agenda", 404);
							listener.handleResponse(action, res);
						}
						
					}

				};

				String url = event_module.getValue("agendaURL");
				Map<String, String> values = new HashMap<String, String>();
				values.put("Config.masterCustomerId", profile.getMasterCustomerId());
				values.put("Config.subCustomerId", profile.getSubCustomerId());
				values.put("eventUID", eventUID);
				url = makeServiceUrl(url, values);

				if (url != null) {
					addNewAgendaTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					Request r = new Request(url, loginManager.getCredentials());
					// The payload is the stored NEWLY_ADDED JSON string for this event.
					JsonModel payload = new JsonModel(getAgendaFromPreferences(eventUID, 1));
					
					r.setPayload(payload);
					r.setCacheFlag(Request.CACHE_REPLACE);
					r.setCacheKey(eventUID + "_agendas");
					mPubSub.register(C.ACTION_FETCHED);
					mPubSub.raise(C.ACTION_FETCH, addNewAgendaTracker, r);
				} else {
					Response res = new Response("Problem while adding new agenda", 404);
					listener.handleResponse(1001, res);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}
	
	/**
	 * Sends the locally stored agenda deletions for eventUID and rebuilds agendaDataSet from the
	 * reply, with the same HasException rules as deleteSessionFromAgenda.
	 */
	public synchronized void deleteAgenda(final IDubEventListener listener){
		Dictionary event_module = getEventsVector();
		try {
			if (event_module == null) {
				listener.handleResponse(1001, null);
			} else {
				profile = (Contacts.Item)loginManager.getProfile();
				final Random typeGenerator = new Random();
				deleteAgendaPubSub = new PubSub() {

					protected void handle(int action, int type, Response resp) {
						if (action != C.ACTION_FETCHED)
							return;
						if (type != deleteAgendaTracker)
							return;
						this.unregister(C.ACTION_FETCHED);  
						// The stored deletions are cleared as soon as the matching reply arrives,
						// before it is checked.
						clearAgendaDataFromPreference(eventUID, 2);
						if (resp.isError() || resp.getErrorText() != null) {
							Log.d(TAG, "PROBLEM OCCURED WHILE DELETING AGENDA : "+resp.getErrorText());
							listener.handleResponse(action, resp);
							return;
						}
						if (resp.getPayload() == null) {
							listener.handleResponse(action, null);
							Log.d(TAG, "PAYLOAD IS NULL : "+resp.getErrorText());
							return;
						}
						
						Agendas results =  Agendas.cast(resp.getPayload());
						if(!results.getBoolean("HasException")){
							agendaDataSet.clear();
						}
						if (results != null &&  results.getChildren().length > 0) {
							setLastUpdatedTime(AGENDA_LAST_UPDATED_TIME+ eventUID, System.currentTimeMillis());
							Agendas.Item[] items = results.getChildren();
							int total_items = items.length;
							for(int i =0; i < total_items; i++){
								agendaDataSet.add(new AgendaDataItem(items[i]));
							}
							Collections.sort((List) agendaDataSet, new AgendaComparator());
							String message = "Agenda has been deleted Successfully";
							listener.handleResponse(action, message);
						} else {
							if(results.getBoolean("HasException")){
								Response res = new Response("Problem while deleting agenda", 100);
								listener.handleResponse(action, res);
							}else{
								String message = "Agenda has been deleted Successfully";
								listener.handleResponse(action, message);
							}
						}
					}

				};

				String url = event_module.getValue("agendaURL");
				Map<String, String> values = new HashMap<String, String>();
				values.put("Config.masterCustomerId", profile.getMasterCustomerId());
				values.put("Config.subCustomerId", profile.getSubCustomerId());
				values.put("eventUID", eventUID);
				url = makeServiceUrl(url, values);

				if (url != null) {
					deleteAgendaTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					Request r = new Request(url, loginManager.getCredentials());
					JsonModel payload = new JsonModel(getAgendaFromPreferences(eventUID, 2));
					r.setPayload(payload);
					r.setCacheFlag(Request.CACHE_REPLACE);
					r.setCacheKey(eventUID + "_agendas");
					deleteAgendaPubSub.register(C.ACTION_FETCHED);
					deleteAgendaPubSub.raise(C.ACTION_FETCH, deleteAgendaTracker, r);
				} else {
					Response res = new Response("Problem while deleting new agenda", 404);
					listener.handleResponse(1001, res);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}
	
	/**
	 * Rounds to Rpl decimal places by multiplying by 10^Rpl, applying Math.round and dividing
	 * back: 3.333 with 0 places gives 3.0, and 1.5 gives 2.0. If an exception is thrown it returns
	 * 1.
	 */
	private static float Round(float Rval, int Rpl) {
		float p = (float) Math.pow(10, Rpl);
		float Rval1;
		try {
			Rval = Rval * p;
			float tmp = Math.round(Rval);
			Rval1 = tmp / p;
		} catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
			Rval1 = 1;
		}
		return Rval1;
	}
	
	/**
	 * Returns the events module definition only once ApplicationContextManager has a config.
	 * Callers treat null as not ready and mostly report 1001.
	 */
	private Dictionary getEventsVector(){
		Dictionary dict = null;
		Dictionary config = ApplicationContextManager.getInstance().getConfig();
		if (config != null) {
			dict = Modules.getModuleDef(EventsModule.NAME);
		}
		return dict;
	}
	
	public Vector<Events.Item> getEvents(){
		return objectGroups;
	}
	
	/**
	 * Wraps each event in a ListEventDataItem; an exception keeps the items wrapped so far.
	 */
	public Vector getListEventDataItemObj(Vector<Events.Item> temp1){
		Vector<DataItem> v = new Vector<DataItem>();
		try{
		for (int index = 0; index < temp1.size(); index++) {
			Events.Item eventitem = temp1.get(index);
			v.add(new ListEventDataItem(eventitem));
		}
		}catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
		}
		return v;
	}
	
	/**
	 * Copies every item into a new Vector without filtering any out.
	 */
	private Vector<Events.Item> getValidEventsItems(Vector<Events.Item> tempobjectGroups){
		Vector<Events.Item> item= new Vector<Events.Item>();
		try{
		for(int i=0;i<tempobjectGroups.size();i++){
			item.add(tempobjectGroups.get(i));
		}
		}catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
		}
		return item;
	}
	
	/**
	 * Groups events into sections titled by month and year, such as "Sept, " plus the year, in the
	 * order each section's first event appears. For each new section it appends one Boolean to
	 * expandGroup, true when the event's end date is after now. When the end is -1, the start date
	 * is used instead.
	 */
	public List<DataGroup> getEventsBySection(Vector<Events.Item> tempobjectGroups,Vector expandGroup) {
		List<DataGroup> sectionDataGroups = new ArrayList<DataGroup>();
		try{
		Calendar c = Calendar.getInstance();
		if(tempobjectGroups != null){
		for (int index = 0; index < tempobjectGroups.size(); index++) {
			Events.Item eventitem = tempobjectGroups.get(index);
			String startdate = getFormatedStartdate(eventitem.getStartDate());// Format the start date to Display it in the title
			List<DataItem> events = getEventSection(sectionDataGroups, startdate);
			if (events == null) {
				DataItem eventDataItem = new EventDataItem(eventitem);
				// The section id is the index of the event that opened it.
				DataGroup dataGroup = new EventsDataGroup(index, startdate);
				dataGroup.setItem(eventDataItem);
				sectionDataGroups.add(dataGroup);
				
				Date tempStartDate = new Date(eventitem.getStartDate());
				if(-1 != eventitem.getEndDate())
					tempStartDate.setTime(eventitem.getEndDate());
				Date currentDate = new Date();
				c.setTime(currentDate);
				expandGroup.add(new Boolean(tempStartDate.after(currentDate)));
			} else {
				events.add(new EventDataItem(eventitem));
				
				Date tempStartDate = new Date(eventitem.getStartDate());
				if(-1 != eventitem.getEndDate())
					tempStartDate.setTime(eventitem.getEndDate());
				Date currentDate = new Date();
				c.setTime(currentDate);
				// A later event still running sets the last flag in expandGroup to true; this
				// branch never sets a flag to false.
				if(tempStartDate.after(currentDate)){
					expandGroup.set(expandGroup.size()-1, new Boolean(tempStartDate.after(currentDate)));
				}
			}
		}
		return sectionDataGroups;
		}
		}catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
		}
		return sectionDataGroups;
	}
	
	/**
	 * Groups session items into sections titled "MMM dd, yyyy" in the default locale, taken from
	 * startDateTime parsed as US "MM/dd/yyyy hh:mm:ss a". expandGroup may be null; when given, it
	 * gets one flag per section, true when that section's first session ends after now. A date
	 * that fails to parse ends the loop, and the sections built so far are returned.
	 */
	public List<DataGroup> getScheduleBySection(Vector<Object> object,Vector expandGroup) {
		List<DataGroup> sectionDataGroups = new ArrayList<DataGroup>();
		try{
			DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
			DateFormat date_formatter = new SimpleDateFormat("MMM dd, yyyy");
		if(object != null){
		for (int index = 0; index < object.size(); index++) {
			DataItem item = (DataItem)object.get(index);
			Sessions.Item si = (Sessions.Item)item.get();
			String  startdate = date_formatter.format(formatter.parse(si.getStartDateTime()));// Format the start date to Display it in the title
			List<DataItem> events = getEventSection(sectionDataGroups, startdate);
			if (events == null) {
				DataGroup dataGroup = new EventsDataGroup(index, startdate);
				dataGroup.setItem(item);
				sectionDataGroups.add(dataGroup);
				
				if(expandGroup!=null){
					Date tempStartDate = formatter.parse(si.getStartDateTime());
					long endTime = (formatter.parse(si.getEndDateTime())).getTime();
					if(-1 != endTime)
						tempStartDate.setTime(endTime);
					Date currentDate = new Date();
					expandGroup.add(new Boolean(tempStartDate.after(currentDate)));
				}
			}
			 else {
				events.add(item);
			}
		}
		return sectionDataGroups;
		 }
		}catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
		}
		return sectionDataGroups;
	}
	
	/**
	 * Returns the item list of the first EventsDataGroup whose "title" is a prefix of name. It
	 * returns null when none matches, or when a group of another type is reached first and its
	 * cast throws.
	 */
	private List<DataItem> getEventSection(List<DataGroup> sectionDataGroups, String name) {
		List<DataItem> contacList = null;
		EventsDataGroup entry;
		if(sectionDataGroups != null){
			try{
			for (int i = 0; i < sectionDataGroups.size(); i++) {
				entry = (EventsDataGroup) sectionDataGroups.get(i);
				if (name.startsWith(entry.getString("title"))) {
					contacList = entry.getItems();
					break;
				}
			}
			}catch(Exception ex) {
				Log.e("Event MANAGER, - Exception ", ex.getMessage());
				ex.printStackTrace();
			}
		}
		return contacList;
	}

	/**
	 * Formats a millisecond time as the short month name, a comma, a space and the year in the
	 * device time zone, spelling September as "Sept". If an exception is thrown it returns "".
	 */
	private String getFormatedStartdate(long l) {
		String[] monthName = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
		"Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };
		String tempdate="";
		try{
		Date date = new Date(l);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		String month = monthName[c.get(Calendar.MONTH)];
		tempdate = month + ", " + c.get(Calendar.YEAR);
		
		}catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
		}
		return tempdate;
	}
	
	/**
	 * Returns "True" or "False" as text for URL values. It gives "False" whenever the profile
	 * field is null, so callers set profile first.
	 */
	private String isStaff() {
		String isStaff = "False";
		if(profile !=null){
			boolean bool = loginManager.isStaff();		
			if (bool) {
				isStaff = "True";
			} else {
				isStaff = "False";
			}	
		}
		
		return isStaff;
	}
	
	/**
	 * Same as isStaff, for membership.
	 */
	private String isMember() {
		String isMember = "False";
		if(profile !=null){
			boolean bool = loginManager.isMember();
			if (bool) {
				isMember = "True";
			} else {
				isMember = "False";
			}	
		}
		return isMember;
	}
	
	/**
	 * Replaces each %{key} in url with values.get(key); quoteReplacement keeps $ and \ in values
	 * literal. Example: "x?e=%{eventUID}" with eventUID "E1" gives "x?e=E1". For a key with no
	 * value, or a null url, the exception is caught and null is returned.
	 */
	private String makeServiceUrl(String url, Map values) {
		StringBuffer sb = new StringBuffer();
		try {
			// The lazy group stops each match at the first "}", so "a/%{x}/%{y}" yields the keys x
			// and y separately.
			Pattern pattern = Pattern.compile("\\%\\{(.*?)\\}", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(url);
			while (matcher.find()) {
				String key = matcher.group(1);
				String replacement = (String) values.get(key);
				if (replacement == null)
					throw new IllegalArgumentException("Template contains unmapped key: " + key);
				matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
			}
			matcher.appendTail(sb);
		} catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
			return null;
		}
		return sb.toString();
	}
	
	/**
	 * Filters the held sessions by title substring, ignoring case, and replies with 100 and
	 * [matches, count as String] in the shared dataWithTotalResult. Any non-empty track, including
	 * "ALL", searches filteredSessionsDataSet, whereas getMoreSessions treats "ALL" as no filter.
	 * The search covers all held sessions, not just the pages shown.
	 */
	@SuppressWarnings("unchecked")
	public void searchForSession(String value, IDubEventListener listener, final String track) {
		DataItem item;
		Vector<Object> sessions_subset = new Vector<Object>();
		String title;
		try{
			if(!U.isEmpty(track)){
				if(!filteredSessionsDataSet.isEmpty()){
					for(Object obj : filteredSessionsDataSet){
						item = (DataItem)obj;
						Sessions.Item child = (Sessions.Item)item.get();
						title = child.getTitle();
						if(title.toLowerCase().contains(value.toLowerCase()))
							sessions_subset.add(item);
					}
				}
			}else{
				if(!sessionsDataSet.isEmpty()){
					for(Object obj : sessionsDataSet){
						item = (DataItem)obj;
						Sessions.Item child = (Sessions.Item)item.get();
						title = child.getTitle();
						if(title.toLowerCase().contains(value.toLowerCase()))
							sessions_subset.add(item);
					}
				}
			}
		}catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
		}
		dataWithTotalResult.clear();
		dataWithTotalResult.add(sessions_subset);
		dataWithTotalResult.add(String.valueOf(sessions_subset.size()));
		listener.handleResponse(100, dataWithTotalResult);
	}

	/**
	 * Searches the attendees of eventID ten per page and replies with sections from
	 * getContactsBySection plus the server total as a String. With isShowMoreCalled the new page
	 * is added after the held attendees; otherwise it replaces them. An empty URL or search string
	 * is answered with 0 and null.
	 */
	public void getAttendees(String eventID, final int pageOffset, final boolean isShowMoreCalled, final IDubEventListener listener, String searchString) {
		try {

			Dictionary event_module = getEventsVector();
			if (event_module == null) {
				staticConferenceAttendees = null;
				listener.handleResponse(1001, null);
			} else {
				String url = event_module.getValue("attendeesURL");
				if (conferenceAttendees == null)
					conferenceAttendees = new DirectoryResults.Item[0];
				if (!AndroidUtils.isEmpty(url) && !AndroidUtils.isEmpty(searchString)) {
					Map<String, String> values = new HashMap<String, String>();
					values.put("eventUID", "" + eventID);
					values.put("pageSize", "10");
					values.put("pageOffset", "" + pageOffset);
					// Uses the profile field as set by an earlier call; a null profile throws, and
					// the catch answers 0 with null.
					values.put("Config.subCustomerId", ""+profile.getSubCustomerId());
					values.put("Config.masterCustomerId", profile.getMasterCustomerId());
					values.put("Config.isStaff",isStaff());
					// The phrase is URL-encoded before substitution, because makeServiceUrl
					// inserts values as given.
					values.put("searchPhrase",Uri.encode(searchString));
					String processedUrl = makeServiceUrl(url,values);

					final Random typeGenerator = new Random();
					attendeePubSub = new PubSub() {

						protected void handle(int action, int type, Response resp) {
							if (action != C.ACTION_FETCHED)
								return;
							if (type != attendeeTracker)
								return;
							this.unregister(C.ACTION_FETCHED);
							if (resp.isError()|| resp.getErrorText() != null) {
								staticConferenceAttendees = null;
								listener.handleResponse(action, resp);
								return;
							}
							if (resp.getPayload() == null) {
								staticConferenceAttendees = null;
								listener.handleResponse(action, null);
								return;
							}  
							// A payload of any other type gets no callback.
							if (resp.getPayload() instanceof JsonModel) {
								DirectoryResults resultDatset = DirectoryResults.cast(resp.getPayload());
								DirectoryResults.Item[] children = resultDatset.getChildren();
								
								// A null child array leaves conferenceAttendees unchanged, and the
								// reply still lists the held attendees.
								if(children != null){
									if(isShowMoreCalled){
										// Example: 10 held plus 10 received give an array of 20
										// with the held ones first.
										int length = children.length + conferenceAttendees.length;
										DirectoryResults.Item[] allItems = new DirectoryResults.Item[length];
										for(int index = 0; index< length ; index++){
											if(index < conferenceAttendees.length)
												allItems[index] = conferenceAttendees[index];
											else
												allItems[index] = children[index-conferenceAttendees.length];
										}
										conferenceAttendees = allItems;
									}else{
										 conferenceAttendees = children;
									}
								}
								staticConferenceAttendees = conferenceAttendees;
								String totalResults = resultDatset.getString("totalResults");
								List<DataGroup> formattedDataset = getContactsBySection(conferenceAttendees);
								Vector<Object> dataWithTotalResult = new Vector<Object>();
								dataWithTotalResult.add(formattedDataset);
								dataWithTotalResult.add(totalResults);
								listener.handleResponse(action, dataWithTotalResult);
							}
						}

					};

					Request request = new Request(processedUrl);
					request.setCredentials(loginManager.getCredentials());
					request.setParserType(C.TYPE_JSON);
					// Attendee searches bypass the cache entirely.
					request.setCacheFlag(Request.CACHE_NEVER);
					attendeeTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					attendeePubSub.register(C.ACTION_FETCHED);
					attendeePubSub.raise(C.ACTION_FETCH, attendeeTracker, request);
				} else {
					listener.handleResponse(0, null);
				}
			}
		} catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
			listener.handleResponse(0, null);
		}
	}
	
	/**
	 * Restores the instance list from the static copy, for example after resetConferenceObjects
	 * has nulled it.
	 */
	public void setAttendees(){
		conferenceAttendees = staticConferenceAttendees;
	}
	/**
	 * Starts a normal exhibitor load when none is running. During a load it only redirects
	 * callbacks to this listener. If the first page of exactly pagingForExhibitors items is ready,
	 * it replays that page with 1001, followed by true when the request for the remaining
	 * exhibitors is still out.
	 */
	public void getExhibitors(IDubEventListener listener){
		if(!isLoadingInProgress){
			getExhibitors(listener, false);
		}else if(isLoadingInProgress){
			exhibitorListener = listener;
			if(!tempExhibitors.isEmpty() && tempExhibitors.size() == pagingForExhibitors){//we have got some data for the first scroll
		    	  exhibitorDataWithTotalResult.clear();
		    	  exhibitorDataWithTotalResult.add(getExhibitorBySection(tempExhibitors));
		    	  exhibitorDataWithTotalResult.add(String.valueOf(getExhibitorsTotalResult()));
		    	  listener.handleResponse(1001, exhibitorDataWithTotalResult);
		    	  if(isExhibitorSecondRequestInProgress)
		    		  listener.handleResponse(1001, true);
			}
		}
	}
	
	/**
	 * Loads exhibitors for the selected event through the cache layer, like getSessions but
	 * without track filtering; every callback goes to exhibitorListener. Paging resets to offset
	 * 1, page size 10 and cursor 0. The error, empty and final paths clear isLoadingInProgress,
	 * while a reply that raises the follow-up request leaves it set.
	 */
	public void getExhibitors( IDubEventListener listener, boolean forceUpdate) {
		exhibitorListener = listener;
		DateFormat formatter=new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		exhibitorPageOffset = 1;
		exhibitorPageSize = 10;
		exhibitorStartIndex = 0;
		exhibitorEndIndex = 0;
		Dictionary event_module = getEventsVector();
		String endpoint = event_module.getValue("exhibitorURL");// get the exhibitor endpoint from the config.
		
		this.profile = (Contacts.Item)loginManager.getProfile();
		final long lastUpdateTime = getLastUpdatedTime(EXHIBITORS_LAST_UPDATED_TIME + eventUID);
		Map<String, String> values = new HashMap<String, String>();
		// selectedEventsItem must be set; missing XBT values are sent as empty strings.
		String xbtID = selectedEventsItem.getString("X-XBT-PID");
		String xbtParent = selectedEventsItem.getString("X-XBT-PARENT");
		String xbtProduct = selectedEventsItem.getString("X-XBT-PRODUCT");
		values.put("xbtID", U.isEmpty(xbtID) ? "" : xbtID);
		values.put("xbtParent", U.isEmpty(xbtParent) ? "" : xbtParent);
		values.put("xbtProduct", U.isEmpty(xbtProduct) ?  "" : xbtProduct);
		values.put("pageOffset", "" + exhibitorPageOffset);
		values.put("pageSize", "" + exhibitorPageSize);
		endpoint = makeServiceUrl(endpoint, values);
		if (forceUpdate || isStale(lastUpdateTime, refreshTime)) {
			if (lastUpdateTime != 0)
				endpoint += "&dt="+ Uri.encode(formatter.format(new Date(lastUpdateTime)));
		}
		final Request req =new Request(endpoint);
		req.setCredentials(Credentials.getInstance());
		// One cache entry per event; getCachingObject stores the merged table from
		// collectForCacheExhibitors.
		req.setCacheKey(eventUID + "_Exhibitors");// Unique key to identify the exhibitor data 
		
		if (!forceUpdate)
			exhibitorDataSet.clear();
		try {
			mCachePubSubForExhibitors = new CachePubSub() {
				boolean doneWithIntialData;

				public Object getCachingObject(IModel resp) {
					Hashtable ht = collectForCacheExhibitors(resp);
					return ht;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void cachePubSubHandle(int fromParty, int action, int type, Response payload) {
					if(payload.isError() || payload.getErrorText() != null){
						String errorMsg;
						Log.d(TAG , "ERROR OCCURED WHILE GETTING EXHIBITORS : "+payload.getErrorText());
						// 999 gets a network message, 500 is shown as no results, and other codes
						// show the server's text.
						if(payload.getErrorCode() == 999)
							errorMsg = "Unable to process the request, may be network is not available";
						else if(payload.getErrorCode() == 500)
							errorMsg = "No Results found";
						else
							errorMsg = payload.getErrorText();
						
						if(isExhibitorSecondRequestInProgress){
							isExhibitorSecondRequestInProgress = false;
							if(exhibitorListener != null){
								exhibitorListener.handleResponse(1001, "Unable to process the request for remaining data."+errorMsg);
								exhibitorListener.handleResponse(1001, getExhibitorsTotalResult());
							}
								
						}else{
							if(exhibitorListener != null)
								exhibitorListener.handleResponse(1001, errorMsg);
						}
						isLoadingInProgress = false;
						return;
					}
					if(payload.getPayload() == null){
						Log.d(TAG, "NO Exhibitors.");
						if(exhibitorListener != null)
							exhibitorListener.handleResponse(1001, "No Results found");
						isLoadingInProgress = false;
						return;
					}
					if(fromParty == CachePubSub.CACHE){
						tempExhibitors.clear();
						IModel imodel = payload.getPayload();
						Exhibitors r = Exhibitors.cast(imodel);
						String totalResultString = r.getString("totalResults");
						Util.d(TAG+ "TOTAL RESULTS ON THE SERVER: " + totalResultString);
						int totalResults = Integer.parseInt(totalResultString);
						setExhibitorsTotalResult(totalResults);
						if (r != null &&  r.getChildren().length > 0) {
							Exhibitors.Item[] allExhibitorItems = r.getChildren();
							int totalRetrivedExhibitors = allExhibitorItems.length;
							for(int i =0; i < totalRetrivedExhibitors; i++){
								exhibitorDataSet.add(new ExhibitorDataItem(allExhibitorItems[i]));
							}
							Collections.sort((List) exhibitorDataSet, new ExhibitorComparator());
							// Example: with 25 total, the first page is items 0 to 9 and the
							// cursor moves to 10. The end is capped at the server total.
							exhibitorEndIndex = exhibitorStartIndex + pagingForExhibitors;
							if (exhibitorEndIndex > totalResults)
								exhibitorEndIndex = totalResults;
							while (exhibitorStartIndex < exhibitorEndIndex) {
								tempExhibitors.add(exhibitorDataSet.get(exhibitorStartIndex));
								exhibitorStartIndex += 1;
							}
							
							exhibitorDataWithTotalResult.clear();
							exhibitorDataWithTotalResult.add(getExhibitorBySection(tempExhibitors));
							exhibitorDataWithTotalResult.add(totalResultString);
							isLoadingInProgress = false;
							if(exhibitorListener != null)
								exhibitorListener.handleResponse(action, exhibitorDataWithTotalResult);
						} else {
							isLoadingInProgress = false;
							if(exhibitorListener != null)
								exhibitorListener.handleResponse(1001, null);
						}
					}else if(fromParty == CachePubSub.SERVER){
						// A server reply replaces the held exhibitors instead of adding to them.
						exhibitorDataSet.clear();
						Util.d(TAG +"GOT THE FRESH DATA.");
						IModel imodel = payload.getPayload();
						Exhibitors r = Exhibitors.cast(imodel);
						String totalResultString = r.getString("totalResults");
						Util.d(TAG +"TOTAL EXHIBITOR RESULTS : " +totalResultString);
						int totalResults = Integer.parseInt(totalResultString);
						setExhibitorsTotalResult(totalResults);
						if (r != null &&  r.getChildren().length > 0) {
							Exhibitors.Item[] allExhibitorItems = r.getChildren();
							int total_items = allExhibitorItems.length;
							for(int i =0; i < total_items; i++){
								exhibitorDataSet.add(new ExhibitorDataItem(allExhibitorItems[i]));
							}
							Collections.sort((List) exhibitorDataSet, new ExhibitorComparator());
							// doneWithIntialData belongs to this handler object, so only its first
							// server reply sends a page.
							if(!doneWithIntialData){
								//Send the first bunch of data and let screen render.
								tempExhibitors.clear();
								exhibitorEndIndex = exhibitorStartIndex + pagingForExhibitors;
								if (exhibitorEndIndex > (totalResults))
									exhibitorEndIndex = totalResults;
								while (exhibitorStartIndex < exhibitorEndIndex) {
									tempExhibitors.add(exhibitorDataSet.get(exhibitorStartIndex));
									exhibitorStartIndex += 1;
								}
								//sending initial bunch of data to the temp.
								exhibitorDataWithTotalResult.clear();
								exhibitorDataWithTotalResult.add(getExhibitorBySection(tempExhibitors));
								exhibitorDataWithTotalResult.add(totalResultString);
								if(exhibitorListener != null)
									exhibitorListener.handleResponse(action, exhibitorDataWithTotalResult);
								doneWithIntialData = true;
							}
							if(totalResults > exhibitorDataSet.size()){
								if(Network.hasConnectivity()){
									if(exhibitorListener != null)
										exhibitorListener.handleResponse(1001, true);
									isExhibitorSecondRequestInProgress = true;
									values.clear();
									String xbtID = selectedEventsItem.getString("X-XBT-PID");
									String xbtParent = selectedEventsItem.getString("X-XBT-PARENT");
									String xbtProduct = selectedEventsItem.getString("X-XBT-PRODUCT");
									values.put("xbtID", U.isEmpty(xbtID) ? "" : xbtID);
									values.put("xbtParent", U.isEmpty(xbtParent) ? "" : xbtParent);
									values.put("xbtProduct", U.isEmpty(xbtProduct) ?  "" : xbtProduct);
									// Example: 10 of 30 exhibitors received make the offset 11 and
									// pageSize 30 for the follow-up request, whose reply returns
									// to this handler.
									exhibitorPageOffset = exhibitorPageOffset + exhibitorDataSet.size();
									values.put("pageOffset", "" + exhibitorPageOffset);
									values.put("pageSize", "" + (totalResults));
									req.setUri(makeServiceUrl(event_module.getValue("exhibitorURL"), values));
									mCachePubSubForExhibitors.cachePubSubRaise(forceUpdate,C.ACTION_FETCH_CACHE, lastUpdateTime, refreshTime, req);
								}else{
									isLoadingInProgress = false;
									if(exhibitorListener != null)
										exhibitorListener.handleResponse(1001, "Unable to process the request for remaining data, network is not available.");
								}
								return;
							}
							// The full set is held: flags are cleared, the total goes out as an
							// Integer, and the server access time is saved for this event.
							doneWithIntialData = false;
							isLoadingInProgress = false;
							isExhibitorSecondRequestInProgress = false;
							if(exhibitorListener != null)
								exhibitorListener.handleResponse(1001, Integer.parseInt(totalResultString));
							setLastUpdatedTime(EXHIBITORS_LAST_UPDATED_TIME + eventUID, ManagerUtils.getTimeInLong(r.getString("straccessDateTime")));
						} else {
							isLoadingInProgress = false;
							if(exhibitorListener != null)
								exhibitorListener.handleResponse(1001, null);
						}
					}
				}

			};
			// Set before raising, so a getExhibitors(listener) call made while waiting joins this
			// load instead of starting another.
			isLoadingInProgress = true;
			mCachePubSubForExhibitors.cachePubSubRaise(forceUpdate, C.ACTION_FETCH_CACHE, lastUpdateTime, refreshTime, req);
		} catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same merge as collectForCacheSessions, for exhibitors keyed by master customer id and
	 * compared on "status". An empty reply keeps the held exhibitors, with HasException false and
	 * their count as the total. The method returns null when nothing is left to store.
	 */
	@SuppressWarnings("unchecked")
	public Hashtable collectForCacheExhibitors(IModel imodel) {
		Hashtable<String, Exhibitors.Item> exhibitorsMap = null;
		Hashtable ht = null;
		ObjectArray storeExhibitorsArray = new ObjectArray();
		if(!exhibitorDataSet.isEmpty()){
			int alreadyAvailData = exhibitorDataSet.size();
			exhibitorsMap = new Hashtable<String, Exhibitors.Item>();
			for(int i =0; i < alreadyAvailData; i++){
				Exhibitors.Item e = (Exhibitors.Item)((ExhibitorDataItem)exhibitorDataSet.get(i)).get();
				exhibitorsMap.put(e.getMasterCustomerId(), e);
			}
		}
		Exhibitors r = Exhibitors.cast(imodel);
		if (r != null &&  r.getChildren().length > 0) {
			ht = new Hashtable();
			String totalResultString = r.getString("totalResults");
			ht.put("totalResults", totalResultString);
			ht.put("HasException", r.getBoolean("HasException"));
			ht.put("straccessDateTime", r.getString("straccessDateTime"));
			Exhibitors.Item[] a = r.getChildren();
			if(a != null && a.length > 0){
				int totalReceivedItems = a.length;
				if(exhibitorsMap != null){
					Hashtable<String, Exhibitors.Item> tempDataMap;
					if(exhibitorsMap.size() < a.length){
						Hashtable<String, Exhibitors.Item> retrivedDataMap = new Hashtable<String, Exhibitors.Item>();
						for(int i = 0; i < totalReceivedItems; i++){
							retrivedDataMap.put(a[i].getMasterCustomerId(), a[i]);
						}
						tempDataMap = processExhibitors(exhibitorsMap, retrivedDataMap);
					}else{
						for(int i = 0; i < totalReceivedItems; i++){
							if(exhibitorsMap.containsKey(a[i].getMasterCustomerId())){
								String firstExhibitorProdStatus = exhibitorsMap.get(a[i].getMasterCustomerId()).getString("status");
								String secondExhibitorProdStatus = a[i].getString("status");
								if(firstExhibitorProdStatus.equalsIgnoreCase(secondExhibitorProdStatus))
									exhibitorsMap.put(a[i].getMasterCustomerId(), a[i]);
								else if(secondExhibitorProdStatus.equalsIgnoreCase("C"))
									exhibitorsMap.remove(a[i].getMasterCustomerId());
							}else{
								exhibitorsMap.put(a[i].getMasterCustomerId(), a[i]);
							}
						}
						tempDataMap = exhibitorsMap;
					}
					Iterator<String> exhibitorsMapKeys = tempDataMap.keySet().iterator();
					while(exhibitorsMapKeys.hasNext()){
						storeExhibitorsArray.add(tempDataMap.get(exhibitorsMapKeys.next()));
					}
				}else{
					for(int i = 0; i < totalReceivedItems; i++){
						storeExhibitorsArray.add(a[i]);
					}
				}
			}
		} else {
			if(exhibitorsMap != null){
				Iterator<String> exhibitorsMapKeys = exhibitorsMap.keySet().iterator();
				while(exhibitorsMapKeys.hasNext()){
					storeExhibitorsArray.add(exhibitorsMap.get(exhibitorsMapKeys.next()));
				}
			}
			ht = new Hashtable();
			ht.put("totalResults", String.valueOf(storeExhibitorsArray.length()));
			ht.put("HasException", false);
			ht.put("straccessDateTime", r.getString("straccessDateTime"));
		}
		if(storeExhibitorsArray != null && storeExhibitorsArray.length() > 0)
			ht.put("ExhibitorList", storeExhibitorsArray);
		else
			ht = null;
		return ht;
	}
	
	/**
	 * Same as processSessions, for exhibitors. A cached id received with "status" "C" is dropped,
	 * and a cached id missing from the reply is added back into the received map, which is
	 * returned.
	 */
	private Hashtable<String, Exhibitors.Item> processExhibitors(Hashtable<String, Exhibitors.Item> cachedData, Hashtable<String, Exhibitors.Item> retrivedData){
		Iterator<String> keys = cachedData.keySet().iterator();
		while(keys.hasNext()){
			String key = keys.next();
			if(retrivedData.containsKey(key)){
				String modifiedExhibitorSatus = retrivedData.get(key).getString("status");
				if(modifiedExhibitorSatus.equalsIgnoreCase("C"))
					retrivedData.remove(key);
			}else{
				retrivedData.put(key, cachedData.get(key));
			}
		}
		return retrivedData;
	}
	
	/**
	 * Fetches one exhibitor's details and gives the listener the single Exhibitors.Item. On error
	 * the listener gets the error text as a String; with an empty detail URL it gets 0 and null.
	 * forceupdate is a local false, so the request keeps its default cache flag.
	 */
	public void getExhibitorsDeatils(String xbtid, String xbtpp, String xbtpc, String mcid, String scid, String bthno, final IDubEventListener listener){
		
		boolean forceupdate=false;
		Dictionary event_module = getEventsVector();
		try {
			if (event_module == null) {
				listener.handleResponse(1001, null);
			} else {
				String url = event_module.getValue("exhibitorDetailURL");
				if (!AndroidUtils.isEmpty(url)) {
					Map<String, String> values = new HashMap<String, String>();
					values.put("xbtID", xbtid);
					values.put("xbtParent", xbtpp);
					values.put("xbtProductCode",xbtpc);
					values.put("personMasterCustomerId", mcid);
					values.put("personSubCustomerId", scid);
					// Booth numbers are URL-encoded before substitution; the other values go in as
					// given.
					values.put("boothNos", Uri.encode(bthno));
					String processedUrl = makeServiceUrl(url, values);
					final Random typeGenerator = new Random();
					mPubSub = new PubSub() {

						protected void handle(int action, int type, Response resp) {
							if (action != C.ACTION_FETCHED)
								return;
							if (type != exhibitorsTracker)
								return;
							this.unregister(C.ACTION_FETCHED);
							if (resp.isError()|| resp.getErrorText() != null) {
								listener.handleResponse(action, resp.getErrorText());
								return;
							}
							if (resp.getPayload() == null) {
								listener.handleResponse(action, null);
								return;
							}  
							// A payload of any other type gets no callback.
							if (resp.getPayload() instanceof JsonModel) {
								Exhibitors r = Exhibitors.cast(resp.getPayload());
							    Exhibitors.Item a = r.getChild();
								listener.handleResponse(action, a);
							}
						}

					};
					exhibitorsTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					Request request = new Request(processedUrl);
					request.setCredentials(loginManager.getCredentials());
					request.setParserType(C.TYPE_JSON);
					if(forceupdate)
						request.setCacheFlag(Request.CACHE_REPLACE);
					mPubSub.register(C.ACTION_FETCHED);
					mPubSub.raise(C.ACTION_FETCH, exhibitorsTracker, request);
				} else {
					listener.handleResponse(0, null);
				}
			}
		}catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
			listener.handleResponse(1001, null);
		}
		
	}
	
	/**
	 * Groups attendees under the first character of the trimmed last name. A later attendee joins
	 * the first group whose title its trimmed last name starts with. Matching is case-sensitive.
	 * Attendees with no last name go under "#".
	 */
	private List<DataGroup> getContactsBySection(DirectoryResults.Item[] tempobjectGroups) {
		List<DataGroup> sectionDataGroups = new ArrayList<DataGroup>();
		try {
			for (int index = 0; index < tempobjectGroups.length; index++) {
				DirectoryResults.Item contact = tempobjectGroups[index];
				String lastName = contact.getLastName();
				if (lastName == null || lastName.trim().length() == 0) {
					lastName = "#";
				}
				List<DataItem> contacts = getContactsSection(sectionDataGroups,  lastName.trim());
				if (contacts == null) {
					// Example: "Smith" opens section "S" and "Sanchez" then joins it, but "smith"
					// would open a separate "s" section.
					String sectionHeading = lastName.trim().substring(0, 1);
					DataItem contactsSection = new AttendeeDataItem(contact);
					// The section id is the index of the attendee that opened it.
					DataGroup dataGroup = new ContactsSectionDataGroup( index, sectionHeading);
					dataGroup.setItem(contactsSection);
					sectionDataGroups.add(dataGroup);
				} else {
					contacts.add(new AttendeeDataItem(contact));
				}
			}
		} catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
		}
		return sectionDataGroups;
	}
	
	/**
	 * Groups exhibitors by the first character of the trimmed name through getContactsSection,
	 * with case counting. A null or empty name throws, and the sections built so far are returned.
	 */
	@SuppressWarnings("unchecked")
	private List<DataGroup> getExhibitorBySection(Vector<Object> tempobjectGroups) {
		List<DataGroup> sectionDataGroups = new ArrayList<DataGroup>();
		try {
			int totalData = tempobjectGroups.size();
			for (int index = 0; index < totalData; index++) {
				Exhibitors.Item contact = (Exhibitors.Item)((ExhibitorDataItem)tempobjectGroups.get(index)).get();
				String exhibitorName = contact.getName();
				List<DataItem> contacts = getContactsSection(sectionDataGroups,  exhibitorName.trim());
				if (contacts == null) {
					String sectionHeading = exhibitorName.trim().substring(0, 1);
					DataItem contactsSection = new ExhibitorDataItem(contact);
					DataGroup dataGroup = new ContactsSectionDataGroup( index, sectionHeading);
					dataGroup.setItem(contactsSection);
					sectionDataGroups.add(dataGroup);
				} else {
					contacts.add(new ExhibitorDataItem(contact));
				}
			}
		} catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
		}
		return sectionDataGroups;
	}
	
	/**
	 * Returns the data items of the section whose title the given name starts
	 * with, or null if there is no such section.
	 */
	private List<DataItem> getContactsSection(
			List<DataGroup> sectionDataGroups, String name) {
		List<DataItem> contacList = null;
		ContactsSectionDataGroup entry;
		if(sectionDataGroups != null){
			try{
				for (int i = 0; i < sectionDataGroups.size(); i++) {
					entry = (ContactsSectionDataGroup) sectionDataGroups.get(i);
					if (name.startsWith(entry.getString("title"))) {
						contacList = entry.getItems();
						break;
					}
				}
			}catch (Exception ex) {
				Log.e("Event MANAGER, - Exception ", ex.getMessage());
				ex.printStackTrace();
			}
		}
		return contacList;
	}
	
	/**
	 * Prepares for a new attendee search: the held list is dropped, and the attendee and detail
	 * trackers become -1. Trackers drawn from nextInt(Integer.MAX_VALUE) are never -1, so replies
	 * to requests raised earlier fail their handlers' checks.
	 */
	public void resetConferenceObjects() {
		if (mSessionPubSub != null)
			mSessionPubSub.unregister(C.ACTION_FETCHED);
		mSessionPubSub = null;
		// we are storing all the attendees
		conferenceAttendees = null;// we need to reset this so that if user is
									// going back and again searching then we
									// will
		// be providing the fresh data to the user
		attendeeTracker = -1;
		attendeePubSub = null;
		exhibitorsTracker = -1;
	}
	
	
	/**
	 * Matches "first last" against searchText, ignoring case, over the held attendees and wraps
	 * each match in an AttendeeDataItem. An empty search text or no held attendees gives an empty
	 * vector.
	 */
	public Vector<Object> filterAttendees(String searchText) {
	    Vector<Object> filterdAttendees = new Vector<Object>();
	    try {
	      if (!AndroidUtils.isEmpty(searchText) && (conferenceAttendees != null)&&(conferenceAttendees.length>0)) {
	        for (int index = 0; index < conferenceAttendees.length; index++) {
	          String name = conferenceAttendees[index].getFirstName() + " "
	              + conferenceAttendees[index].getLastName();
	          if (		(name.toLowerCase()).contains(searchText.toLowerCase())) {
	            AttendeeDataItem dataItem = new AttendeeDataItem(conferenceAttendees[index]);
	            filterdAttendees.add(dataItem);
	          }
	        }
	        return filterdAttendees;
	      }
	    } catch (Exception ex) {
	      Log.e("Event MANAGER, - Exception ", ex.getMessage());
	      ex.printStackTrace();
	    }
	    return filterdAttendees;
	  }	
	
	/**
	 * Returns the held exhibitor items whose name contains searchText, ignoring case. It searches
	 * all held exhibitors, not only the pages shown, and returns the same objects as
	 * exhibitorDataSet.
	 */
	@SuppressWarnings("unchecked")
	public Vector<Object> filterExhibitor(String searchText) {
	    Vector<Object> filterdExhibitors = new Vector<Object>();
	    try {
	      if (!AndroidUtils.isEmpty(searchText) && (!exhibitorDataSet.isEmpty())) {
	    	  int totalDataToSearch = exhibitorDataSet.size();
		        for (int index = 0; index < totalDataToSearch; index++) {
		          String firstExhibitorName = ((Exhibitors.Item)((ExhibitorDataItem)exhibitorDataSet.get(index)).get()).getName();
		          if (!U.isEmpty(firstExhibitorName)&&
		        		  firstExhibitorName.toLowerCase().contains(searchText.toLowerCase())) {
		            filterdExhibitors.add(exhibitorDataSet.get(index));
		          }
		        }
	        return filterdExhibitors;
	      }
	    } catch (Exception ex) {
	      Log.e("Event MANAGER, - Exception ", ex.getMessage());
	      ex.printStackTrace();
	    }
	    return filterdExhibitors;
	  }
	
	/**
	 * Returns the numeric agenda id of the entry whose "sessionId" matches, ignoring case. When
	 * several match, the last one wins; 0 means none. An id that isn't a number stops the loop
	 * with the value found so far.
	 */
	@SuppressWarnings("unchecked")
	public int checkSessionInAgenda(String sessionId){
		int agendaId = 0;
		try{
			DataItem item;
			for(Object obj : agendaDataSet){
				item = (DataItem)obj;
				Agendas.Item child = (Agendas.Item)item.get();
				String session_id = child.getString("sessionId");
				if(!AndroidUtils.isEmpty(session_id)){
					if(sessionId.equalsIgnoreCase(session_id)){
						agendaId = Integer.parseInt(child.getId());
					}
				}
			}
		} catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
		}
		return agendaId;
	}
	
	/**
	 * Loads the floor-map JSON once; while mapfloor is set, it does nothing. An "http" URL is
	 * fetched under one cache policy shared by all events, and a JSON reply starts GetImage to
	 * download the booth images. Any other value names a raw resource.
	 */
	public void getMappingData(){
		try {
			if(mapfloor == null){
				Dictionary eventsModule = getEventsVector();
				if(eventsModule != null && eventsModule.getChild("imageMap") != null){
					Dictionary data = eventsModule.getChild("imageMap");
					String url = data.getValue("mappingFile");
					if(!AndroidUtils.isEmpty(url)){
			    		if(url.startsWith("http")){
			    			final Random typeGenerator = new Random();
				    		mPubSub = new PubSub() {
								protected void handle(int action, int type, Response resp) {
									if(C.ACTION_FETCHED == action && floormapTracker == type){
										this.unregister(C.ACTION_FETCHED);
										// On an error or an empty reply mapfloor stays null, so
										// the next call tries again.
										if(!resp.isError() && AndroidUtils.isEmpty(resp.getErrorText()) 
												&& null != resp.getPayload()){
											if(resp.getPayload() instanceof JsonModel)
											{
												mapfloor =(JsonModel) resp.getPayload();
												if(mapfloor != null)
													new GetImage().execute();
											}
										}
									}
								}
							};
							floormapTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
							Request request = new Request(url);
							request.setParserType(C.TYPE_JSON);
							long lastUpdate = getLastUpdatedTime(FLOOR_MAPS_LAST_UPDATED_TIME);
							boolean isFetchNeeded;
							// Same policy as getAgendas: read only the cache while fresh, replace
							// it when stale or never loaded.
							if(lastUpdate != 0){
								isFetchNeeded = isStale(lastUpdate, refreshTime);
								request.setCacheFlag(Request.CACHE_ONLY);
							}else{
								isFetchNeeded = true;
							}
							if(isFetchNeeded)
								request.setCacheFlag(Request.CACHE_REPLACE);
							mPubSub.register(C.ACTION_FETCHED);
							mPubSub.raise(C.ACTION_FETCH, floormapTracker, request);
			    		}else{
			    			// local mapping file: read it from the raw resources
							try{
								if(mapfloor == null){
									Context context = ApplicationContextManager.getInstance().getApplicationContext();
									String urlIdentifier = url;
									// Example: "Floor.Map.json" becomes "floor" before the
									// raw-resource lookup. A missing name gives id 0,
									// openRawResource throws, and the catch logs it.
									int urlIndex = urlIdentifier.indexOf(".");
									if(urlIndex > -1)
										urlIdentifier = url.substring(0, urlIndex);
									int floormapRID = context.getResources().getIdentifier(urlIdentifier.toLowerCase(), "raw",context.getPackageName());
									InputStream mapfloorFile = context.getResources().openRawResource(floormapRID);
									if(mapfloorFile != null){
										String floormapString = Utils.convertStreamToString(mapfloorFile);
										mapfloor = new JsonModel(floormapString);
									}
								}
							}catch(Exception e){
								Log.e("Floormap : " , "Exception while reading floor map file");
							}
			    		}
					}
			    }else{
			    	Log.d(TAG, "NOT ABLE TO GET MAPPING DATA.");
			    }
			}
		} catch (Exception ex) {
			Log.e("Event MANAGER, - Exception ", ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	// Downloads the booth images of the floor map and keeps them Base64 encoded
    private class GetImage extends AsyncTask <Void, Void, Boolean>{
    	
    	/**
    	 * Keyed by image URL, so booths sharing an image download it once.
    	 */
    	private HashMap<String, String> downloadedImages = new HashMap<String, String>();
    	
		/**
		 * Runs on the main thread and swaps in the whole map, so floorMaps holds only the images
		 * from this pass.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			floorMaps = downloadedImages;
			if(result){
				setLastUpdatedTime(FLOOR_MAPS_LAST_UPDATED_TIME, System.currentTimeMillis());
			}
		}

		/**
		 * Walks every top-level key of the floor map, looks up its image URL, and downloads each
		 * distinct URL synchronously, storing it Base64 encoded. i counts keys that have an image
		 * URL, so the result is true only when every key has one; failed downloads don't affect
		 * it.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean doneWithTheWork = false;
			final Iterator<String> allBoothIds = mapfloor.getData().keySet().iterator();
			int i = 0;
			int length = mapfloor.getData().size();
			String base64ImageRaw;
			String boothImage;
			while(allBoothIds.hasNext()){
				boothImage = getBoothNImage(allBoothIds.next());
				if(!U.isEmpty(boothImage)){
					if(!downloadedImages.containsKey(boothImage)){
						Request r = new Request(boothImage);
						r.setParserType(C.TYPE_BINARY);
		    			Response res = EndpointUtil.synchronousFetch(r, C.CONNECTION_TIMEOUT);            			
		    			if (res != null) {
		    				if (!res.isError() && res.getErrorText() == null) {
		    					if (res.getPayload() == null) {
		    						Log.d(TAG, "NO FLOOR MAP IMAGE FOR : "+boothImage);
		    					}else if(res.getPayload() instanceof BinaryModel){
		    						BinaryModel binaryData = BinaryModel.cast(res.getPayload());
		    						base64ImageRaw = Base64.encodeToString(binaryData.getData(), Base64.DEFAULT);
		    						if(base64ImageRaw != null)
		    							downloadedImages.put(boothImage, base64ImageRaw);
		    					}
		    				}else{
		    					Log.d(TAG, "PROBLEM OCCURED WHILE DOWNLOADING FLOOR MAP IMAGE FOR : "+boothImage);
		    				}
		    			}
					}
					i++;
				}
			}
			if(i == length)
				doneWithTheWork = true;
			return doneWithTheWork;
		}
    }
	
	public boolean isMapLoaded(){
		return (mapfloor != null);
	}
	
	/**
	 * Looks boothN up in the parsed floor map and returns the image URL from a FloorPlan built on
	 * its nested table. It returns null when the map isn't loaded, the booth is absent, or reading
	 * fails.
	 */
	public String getBoothNImage(String boothN){
		String boothImage = null;
		try{
			Hashtable boothInfo;
			FloorPlan floorplan;
			if(mapfloor != null){
				boothInfo = mapfloor.searchKey(boothN);
				if(boothInfo != null){
					floorplan = new FloorPlan((Hashtable) boothInfo.get(boothN));
					boothImage = floorplan.getImage();
				}
			}
		}catch(Exception e){
			Log.e("Floormap : " , "Exception while reading floor map file");
		}
		return boothImage;
	}
	
	/**
	 * Same lookup as getBoothNImage, returning the booth's coordinates.
	 */
	public String[] getBoothNCoord(String boothN){
		String[] boothCoord = null;
		try{
			Hashtable boothInfo;
			FloorPlan floorplan;
			if(mapfloor != null){
				boothInfo = mapfloor.searchKey(boothN);
				if(boothInfo != null){
					floorplan = new FloorPlan((Hashtable) boothInfo.get(boothN));
					boothCoord = floorplan.getCoords();
				}
			}
		}catch(Exception e){
			Log.e("Floormap : " , "Exception while reading floor map file");
		}
		return boothCoord;
	}
    
	/**
	 * Clears user and event state: the selections including the static ones, the event list,
	 * eventUID, the session, agenda and exhibitor sets, and the floor map and its images. It also
	 * calls resetConfPreferences. sessionsPageSize becomes 1 here, but getSessions sets it back to
	 * 10 before use; getExhibitors resets the exhibitor cursors itself.
	 */
	public void reset() {
		this.profile = null;
		this.selectedEventsItem = null;
		this.selectedProductItem = null;
		this.selected_agenda = null;
		if(this.objectGroups != null)
			this.objectGroups.clear();
		this.eventUID = null;
		this.profile = null;
		resetConfPreferences();
		this.agendaDataSet.clear();
		this.sessionsDataSet.clear();
		this.tempSessions.clear();
		this.filteredSessionsDataSet.clear();
		if(attendeesTotalResult!=null){
			attendeesTotalResult.clear();
		}
		exhibitorDataSet.clear();
		sessionsStartIndex = 0;
		sessionsEndIndex = 0;
		sessionsPageOffset = 1;
		sessionsPageSize = 1;
		this.mapfloor = null;
		if(floorMaps != null)
			floorMaps.clear();
	}
	
	/**
	 * Returns 0 when nothing is stored, which callers treat as never loaded.
	 */
	public long getLastUpdatedTime(String item) {
		return confPreferences.getLong(item, 0);
	}
	
	public void setLastUpdatedTime( final String item, long value ) {
		SharedPreferences.Editor editor = confPreferences.edit();
		editor.putLong(item, value);
		editor.commit();
	}
	
	/**
	 * True once the current time reaches lastUpdatedTime plus the window. With 7 days, a time
	 * saved 604,800,000 ms ago or longer is stale, and a zero time is always stale.
	 */
	public boolean isStale(long lastUpdatedTime, int staleperiodInDays ) {
		  long currentTime = System.currentTimeMillis();
		  long staleWindowTime = toMilliSeconds(staleperiodInDays);
		  return (currentTime >= lastUpdatedTime + staleWindowTime);
	}
	
	/**
	 * 1 day gives 86,400,000 ms, and 7 days give 604,800,000.
	 */
	public static long toMilliSeconds(double day ) {
		  return (long)(day*24*60*60*1000);
	}
	
	/**
	 * type must be NEWLY_ADDED or DELETED. Putting null for a key removes it from
	 * SharedPreferences.
	 */
	public void clearAgendaDataFromPreference(String key, int type){
		SharedPreferences.Editor editor = null;
		if(type == NEWLY_ADDED){
			editor = addAgendaPreferences.edit();
			editor.putString(key, null);
		}else if(type == DELETED){
			editor = deletedAgendaPreferences.edit();
			editor.putString(key, null);
		}
		editor.commit();
	}
	
	/**
	 * The readers here pass eventUID as the key. The value is parsed as JSON into Agendas by
	 * processAgendaData and sent as a JsonModel by addNewAgenda and deleteAgenda.
	 */
	public void storeAgendaInPreferences(String key, String value, int type) {
		SharedPreferences.Editor editor = null;
		if(type == NEWLY_ADDED){
			editor = addAgendaPreferences.edit();
			editor.putString(key, value);
		}else if(type == DELETED){
			editor = deletedAgendaPreferences.edit();
			editor.putString(key, value);
		}
		editor.commit();
	}
	
	/**
	 * Returns null when nothing is stored or type is neither selector.
	 */
	public String getAgendaFromPreferences(String key, int type) {
		String json = null;
		if(type == NEWLY_ADDED){
			json = addAgendaPreferences.getString(key, null);
		}else if(type == DELETED){
			json = deletedAgendaPreferences.getString(key, null);
		}
		return json;
	}
	
	/**
	 * Clears the added-agenda store, the conference store with every last-update time and the last
	 * event used, and the selected tracks. The deleted-agenda store is kept.
	 */
	public void resetConfPreferences(){
		SharedPreferences.Editor agendaEditor = addAgendaPreferences.edit();
		agendaEditor.clear();
		agendaEditor.commit();
		SharedPreferences.Editor editor = confPreferences.edit();
		editor.clear();
		editor.commit();
		SharedPreferences.Editor trackPrefEdit = sessionsSelectedTrack.edit();
		trackPrefEdit.clear();
		trackPrefEdit.commit();
	}
	
	/**
	 * Appends the next page of held sessions to tempSessions and sends [all shown so far, total as
	 * String, false]. A non-empty track other than "ALL" pages through the filtered set. If the
	 * next page would run past the held items while the total says more exist, it sends a message
	 * and then the total instead.
	 */
	public void getMoreSessions(IDubEventListener listener, String track) {
		boolean fetchData = true;
		Vector<Object> dataset;
		int totalResults;
		if(!U.isEmpty(track) && !track.equalsIgnoreCase("ALL")){
			dataset = filteredSessionsDataSet;
			totalResults = filteredSessionsDataSet.size(); 
		} else {
			dataset = sessionsDataSet;
			totalResults = getSessionsTotalResult();
		}
		// Example: cursor 10 with 25 total and 25 held sends items 10 to 19. With only 15 held,
		// the end of 20 exceeds 15 and 15 < 25, so no page is sent.
		sessionsEndIndex = sessionsStartIndex + pagingForSessions;
		if (sessionsEndIndex > totalResults)
			sessionsEndIndex = totalResults;
		if(sessionsEndIndex > dataset.size()){
			if(dataset.size() < totalResults)//If we have some new data to fetch then only lets try to update the data
				fetchData = false;
		}
		if(fetchData){
			while (sessionsStartIndex < sessionsEndIndex) {
				tempSessions.add(dataset.get(sessionsStartIndex));
				sessionsStartIndex += 1;
			}
			dataWithTotalResult.clear();
			dataWithTotalResult.add(tempSessions);
			dataWithTotalResult.add(String.valueOf(totalResults));
			dataWithTotalResult.add(false);
			listener.handleResponse(1001, dataWithTotalResult);
		}else{
			listener.handleResponse(1001, "Insufficient data to load, please load the data again, when network available.");
			listener.handleResponse(1001, totalResults);
		}
		
	}
	
	/**
	 * Restarts the screen cursor without touching the held sessions or tempSessions.
	 */
	public void resetPagingIndexingForSessions(){
		sessionsStartIndex = 0;
		sessionsEndIndex = 0;
	}

	public void setSessionsTotalResult(int totalResults) {
		this.totalSessionsResult = totalResults;
	}
	
	public int getSessionsTotalResult() {
		return this.totalSessionsResult;
	}
	
	public void setExhibitorsTotalResult(int totalResult) {
		this.totalExhibitorsResults = totalResult;
	}
	
	public int getExhibitorsTotalResult() {
		return this.totalExhibitorsResults;
	}
	
	/**
	 * Exhibitor counterpart of getMoreSessions. It appends the next page to tempExhibitors and
	 * sends sections of everything shown so far with the total, using a new reply vector rather
	 * than the shared one.
	 */
	public void getNextExhibitorsBunch(IDubEventListener listener) {
		Vector<Object> dataWithTotalResult = new Vector<Object>();
		boolean fetchData = true;
		exhibitorEndIndex = exhibitorStartIndex + pagingForExhibitors;
		int availableData = exhibitorDataSet.size();
		if (exhibitorEndIndex > totalExhibitorsResults)
			exhibitorEndIndex = totalExhibitorsResults;
		if(exhibitorEndIndex > availableData){
			if(availableData < totalExhibitorsResults)//If we have some new data to fetch then only lets try to update the data
				fetchData = false;
		}
		if(fetchData){
			while (exhibitorStartIndex < exhibitorEndIndex) {
				tempExhibitors.add(exhibitorDataSet.get(exhibitorStartIndex));
				exhibitorStartIndex += 1;
			}
			dataWithTotalResult.add(getExhibitorBySection(tempExhibitors));
			dataWithTotalResult.add(String.valueOf(getExhibitorsTotalResult()));
			listener.handleResponse(1001, dataWithTotalResult);
		}else{
			listener.handleResponse(1001, "Insufficient data to load, please load the data again, when network is available.");
			listener.handleResponse(1001, getExhibitorsTotalResult());
		}
		
	}
	
	/**
	 * Stored in the conference store, so resetConfPreferences erases it; returns 0 when unset.
	 */
	public void setLastEventUsed(String item, int value) {
		SharedPreferences.Editor editor = confPreferences.edit();
		editor.putInt(item, value);
		editor.commit();
	}
	
	public int getLastEventUsed(String item) {
		return confPreferences.getInt(item, 0);
	}
	
	/**
	 * Stored per event under eventUID, so eventUID must be set first.
	 */
	public void setSelectedTrack(String value) {
		SharedPreferences.Editor editor = sessionsSelectedTrack.edit();
		editor.putString(eventUID, value);
		editor.commit();
	}
	
	public String getSelectedTrack() {
		return sessionsSelectedTrack.getString(eventUID, null);
	}
	
	/**
	 * Returns the live map, which GetImage replaces when a download pass ends.
	 */
	public HashMap<String,String> getFloorMaps(){
		return floorMaps;
	}
	
	
}
