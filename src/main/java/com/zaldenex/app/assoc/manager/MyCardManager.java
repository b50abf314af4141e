/*
 * Singleton that builds service URLs from My Card config templates and fetches contact tracking,
 * lookup lists, purchase history, participation history, relationships and contact details through
 * PubSub. Every fetch method follows the same steps: it replaces mPubSub with a new handler,
 * stores a random tracker id, registers for ACTION_FETCHED and then raises ACTION_FETCH. Each
 * handler acts only on a reply whose type equals its current tracker, unregisters, and passes the
 * result to the listener. Paged results are kept in instance arrays between calls. The static
 * lookup lists filled by getContactLookup and getSubjectForTopic must be loaded before the lookUp*
 * methods can return anything but "".
 */
package com.zaldenex.app.assoc.manager;

import android.util.Log;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.comparator.PurchaseHistoryComparator;
import com.zaldenex.app.assoc.model.DataGroup;
import com.zaldenex.app.assoc.model.DataItem;
import com.zaldenex.app.assoc.parsers.ConfigParser;
import com.zaldenex.app.assoc.tmar.activities.ProfileScreen;
import com.zaldenex.app.assoc.tmar.model.AssignToListDataItem;
import com.zaldenex.app.assoc.tmar.model.CallTypeListDataItem;
import com.zaldenex.app.assoc.tmar.model.ContactTrackingDataItem;
import com.zaldenex.app.assoc.tmar.model.ContactsSectionDataGroup;
import com.zaldenex.app.assoc.tmar.model.LookupSubjectListDataItem;
import com.zaldenex.app.assoc.tmar.model.PurchaseHistoryDataItem;
import com.zaldenex.app.assoc.tmar.model.RelationshipDataItem;
import com.zaldenex.app.assoc.tmar.model.SubSystemListDataItem;
import com.zaldenex.app.assoc.tmar.model.TopicListDataItem;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.model.ContactTracking;
import com.zaldenex.framework11.model.Credentials;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Profile;
import com.zaldenex.framework11.model.Purchases;
import com.zaldenex.framework11.model.Relationships;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.Subsystems;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.ObjectArray;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles server requests for My Card contacts
 */
public class MyCardManager {
	/**
	 * Data items from the last contact tracking reply. It is cleared at the start of
	 * getContactTracking, getContactLookup and getAddEditContactTracking, and set to null by
	 * resetContactTracking.
	 */
	private Vector<Object> objectGroups;
	/**
	 * Contact tracking items from every page loaded so far. It starts as an empty array so a "show
	 * more" reply always has something to append to.
	 */
	private ContactTracking.Item[] contactTracking;
	/**
	 * Random id of the pending contact tracking request. The handler ignores replies of any other
	 * type, so a newer request of the same kind makes older replies be skipped.
	 */
	private int contactTrackingTracker;
	/**
	 * Random id of the pending add/edit request, matched the same way as contactTrackingTracker.
	 */
	private int contactTrackAddTracker;
	/**
	 * Random id of the pending lookup request.
	 */
	private int contactLookupTracker;
	/**
	 * Random id of the pending participation history request.
	 */
	private int participation_history_tracker;
	/**
	 * Random id of the pending purchase history request.
	 */
	private int purchase_history_tracker;
	/**
	 * Subsystem items collected from purchase history replies. It is emptied before a fresh load
	 * and appended to on "show more".
	 */
	private Vector<Object> subSystemList = new Vector<Object>();
	/**
	 * Read from the config child "subSystemType" each time getPurchaseHistory runs. It is used as
	 * the "subsystem" template value when the caller gives none.
	 */
	private String defaultSubSystem = null;
	/**
	 * Replaced by every fetch call, so it always refers to the handler of the most recent request.
	 */
	private PubSub mPubSub;
	private LoginManager loginManager;
	private static MyCardManager instance;
	/**
	 * Call types from the last lookup reply. They are read by lookUpCallType and cleared by
	 * resetContactTracking.
	 */
	public static Vector<Object> callTypeList;
	/**
	 * Topics from the last lookup reply, each holding its own "callSubjectList". They are read by
	 * the topic and subject lookups.
	 */
	public static Vector<Object> topicList;
	/**
	 * Subjects of one topic, filled by getSubjectForTopic and read by lookUpSubject.
	 */
	public static Vector<Object> subjectList;
	/**
	 * Staff from the last lookup reply, keeping only entries that have a staffName. It is read by
	 * lookUpStaffList.
	 */
	public static Vector<Object> staffList;
	/**
	 * Lookup reply re-parsed from the payload's string form. It is replaced on each successful
	 * lookup.
	 */
	private static JsonModel lookUpList;
	/**
	 * Contact profile taken from ProfileScreen at the start of each request. It supplies the ids
	 * substituted into URL templates.
	 */
	private Profile.Item profile;
	/**
	 * Static, so it is shared by every instance, including one built after reset().
	 */
	private static int relationshipTracker;
	/**
	 * Relationship items from every page loaded so far. filterRelationshipsByName searches them,
	 * and resetContactTracking does not clear them.
	 */
	private Relationships.Item[] relationshipItems;
	private static int contactDetailTracker;
	/**
	 * Set by getContactDetails after a successful reply and cleared by
	 * resetSelectedTrackedContact.
	 */
	private ContactTracking selectedTrackedContact = null;
	/**
	 * Only stored and returned here; nothing in this class fills it.
	 */
	private Hashtable selectedFollowup = null;
	
	
	/**
	 * Caches the LoginManager singleton, whose credentials are read each time a request is built.
	 */
	private MyCardManager() {
		this.loginManager = LoginManager.getInstance();
	}

	
	/**
	 * Creates the instance lazily, without locking. After reset() sets instance to null, the next
	 * call builds a fresh manager with new, empty state.
	 */
	public static MyCardManager getInstance() {
		if (instance == null) {
			instance = new MyCardManager();
		}
		return instance;
	}
	
	/**
	 * @return the defaultSubSystem
	 */
	public String getDefaultSubSystem() {
		return defaultSubSystem;
	}
	
	/**
	 * @return the subSystemList
	 */
	public Vector<Object> getSubSystemList() {
		return subSystemList;
	}
	
	/**
	 * Loads a page of contact tracking. With isShowMoreCalled it appends to the items already
	 * held, otherwise it replaces them. The listener receives a Vector holding [all data items,
	 * totalResults string], or the Response itself on error or null payload, or (1001, null) if
	 * the URL cannot be built or anything throws before the request is raised. The reply always
	 * replaces the cache (CACHE_REPLACE), whatever forceUpdate is.
	 */
	public synchronized void getContactTracking(boolean forceUpdate, Map<String,String> values, final IDubEventListener listener, final boolean isShowMoreCalled) {
		try {
			boolean pubNeedRegister = true;
			if (contactTracking == null) {
				contactTracking = new ContactTracking.Item[0];
			}
			if (this.objectGroups != null) {
				this.objectGroups.clear();
			}
			Dictionary myCardItems = getMyCardModule();
			Random typeGenerator = new Random();
			
			mPubSub = new PubSub() {
				protected void handle(int action, int type, Response resp) {
					if (action == C.ACTION_FETCHED && type == contactTrackingTracker) {
						unregister(C.ACTION_FETCHED);
						// A reply counts as successful only when it is not flagged as an error and
						// also has no error text.
						if (!resp.isError() && resp.getErrorText() == null) {
							if (resp.getPayload() == null) {
								listener.handleResponse(action, resp);
							} else {
								ContactTracking r = ContactTracking.cast(resp.getPayload());
								objectGroups = new Vector<Object>();
								if (r != null) {
									ContactTracking.Item[] items = r.getChildren();
									if(isShowMoreCalled) {
										// Append the new page to the items already loaded
										int length = items.length + contactTracking.length;
										ContactTracking.Item[] allItems = new  ContactTracking.Item[length];
										for (int index = 0; index < length; index++) {
											if (index < contactTracking.length) {
												allItems[index] = contactTracking[index];
											} else {
												allItems[index] = items[index - contactTracking.length];
											}
										}
										contactTracking = allItems;
									} else {
										contactTracking = items;
									}
									// totalResults is read as a String from the reply data and
									// passed on unchanged as the second element.
									String totalResults = (String) r.getData().get("totalResults");
									int total_items = contactTracking.length;
									// objectGroups is rebuilt from the whole accumulated array, so
									// after "show more" the listener gets every loaded item, not
									// only the new page.
									for (int i = 0; i < total_items; i++) {
										objectGroups.add(new ContactTrackingDataItem(contactTracking[i]));
									}
									Vector<Object> dataWithTotalResult = new Vector<Object>();
									dataWithTotalResult.add(objectGroups);
									dataWithTotalResult.add(totalResults);
									listener.handleResponse(action, dataWithTotalResult);
								}
							}
						} else {
							listener.handleResponse(action, resp);
						}
					}
				}
			};
			String url = myCardItems.getValue("contactTrackingUrl");
			// The caller's map must supply every %{key} in the template. A missing key makes
			// makeServiceUrl return null, which leads to the 1001 branch.
			url = makeServiceUrl(url, values);
			if (url != null) {
				// The tracker is stored before raising the request so the handler can recognise
				// the reply. nextInt(Integer.MAX_VALUE) is never negative.
				contactTrackingTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
				Request r = new Request(url, this.loginManager.getCredentials());
				r.setCacheFlag(Request.CACHE_REPLACE);
				if (pubNeedRegister) {
					// The handler registers before the request is raised, so it is already
					// listening when the reply comes.
					mPubSub.register(C.ACTION_FETCHED);
				}
				mPubSub.raise(C.ACTION_FETCH, contactTrackingTracker, r);
			} else {
				listener.handleResponse(1001, null);
			}
		} catch (Exception e) {
			// The handler runs later, outside this try block, so an exception thrown inside the
			// handler is not caught here.
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}
	
	/**
	 * Fetches the topic, call type and staff lookup lists for the profile's organization and
	 * stores them in the static fields. On a successful payload the listener is not called; the
	 * results are only reachable through the static lists and the lookUp* methods. Errors and null
	 * payloads are passed to the listener as the Response, and a failed URL or an exception gives
	 * (1001, null).
	 */
	public synchronized void getContactLookup(boolean forceUpdate, final IDubEventListener listener) {
		try {
			boolean pubNeedRegister = true;
			if (this.objectGroups != null) {
				this.objectGroups.clear();
			}
			Dictionary myCardItems = getMyCardModule();
			Random typeGenerator = new Random();
			
			mPubSub = new PubSub() {
				protected void handle(int action, int type, Response resp) {
					if (action == C.ACTION_FETCHED && type == contactLookupTracker) {
						unregister(C.ACTION_FETCHED);
						if (!resp.isError() && resp.getErrorText() == null) {
							if (resp.getPayload() == null) {
								listener.handleResponse(action, resp);
							} else {
								IModel c = resp.getPayload();
								if (c != null) {
									Hashtable ht = new Hashtable();
									// The payload is turned into a string and parsed again as a
									// JsonModel, so its data is read as a Hashtable.
									lookUpList = new JsonModel(c.toString());
									ht = lookUpList.getData();
									Set set = ht.entrySet();
									Iterator it = set.iterator();
									while(it.hasNext()){ 
										Map.Entry entry = (Map.Entry)it.next(); 
										String itemKey = (String) entry.getKey();
										// Keys are matched without regard to case, and any other
										// key in the reply is ignored.
										if (itemKey.equalsIgnoreCase("callTopicList")) {
											ObjectArray value = (ObjectArray) entry.getValue();
											// topicList is reset even when the value is null,
											// leaving it empty. callTypeList and staffList below
											// keep their old contents in that case.
											topicList = new Vector();
											if (value != null) {
												for (int i = 0; i < value.length(); i ++ ) {
													final Hashtable htpref = (Hashtable) value.get(i);
													topicList.add(new TopicListDataItem(htpref));
												}
											}
										} else if (itemKey.equalsIgnoreCase("callTypeList")) {
											ObjectArray value = (ObjectArray) entry.getValue();
											if (value != null) {
												callTypeList = new Vector();
												for (int i = 0; i < value.length(); i ++ ) {
													final Hashtable htpref = (Hashtable) value.get(i);
													callTypeList.add(new CallTypeListDataItem(htpref));
												}
											}
										} else if (itemKey.equalsIgnoreCase("staffList")) {
											ObjectArray value = (ObjectArray) entry.getValue();
											if (value != null) {
												staffList = new Vector();
												for (int i = 0; i < value.length(); i ++ ) {
													final Hashtable htpref = (Hashtable) value.get(i);
													// Staff entries without a staffName are left out, so
													// lookUpStaffList cannot find them.
													final String callTypedescr = (String) htpref.get("staffName");
													if (callTypedescr != null) {
														staffList.add(new AssignToListDataItem(htpref));
													}
												}
											}
										}							   
									}
								} else {
									listener.handleResponse(1001, null);
								}
							}
						} else {
							listener.handleResponse(action, resp);
						}
					}
				}
			};
			String url = myCardItems.getValue("contactLookupUrl");
			profile = ProfileScreen.getContactProfile();
			Map<String,String> values = new HashMap<String,String>();
			// The ids default to "" when there is no profile. If the profile returns null for
			// either id, that key counts as unmapped and the URL becomes null.
			String organizationId = "";
			if (profile != null) {
				organizationId = profile.getOrganizationId();
			}
			String organizationUnitId = "";
			if (profile != null) {
				organizationUnitId = profile.getOrganizationUnitId();
			}
			
			values.put("Config.organizationId", organizationId);
			values.put("Config.organizationUnitId", organizationUnitId);
			url = makeServiceUrl(url, values);
			url = makeServiceUrl(url, values);
			if (url != null) {
				contactLookupTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
				Request r = new Request(url, this.loginManager.getCredentials());
				// Without forceUpdate the request keeps the default cache flag of Request.
				if (forceUpdate) {
					r.setCacheFlag(Request.CACHE_REPLACE);
				}
				if (pubNeedRegister) {
					mPubSub.register(C.ACTION_FETCHED);
				}
				mPubSub.raise(C.ACTION_FETCH, contactLookupTracker, r);
			} else {
				listener.handleResponse(1001, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}
	
	/**
	 * Posts the given JsonModel to the config URL "addUpdatecontactDetailUrl"/"url" and hands the
	 * reply payload, cast to JsonModel, to the listener. Error replies and null payloads are
	 * passed on as the Response, and a missing URL or an exception gives (1001, null).
	 */
	public synchronized void getAddEditContactTracking(boolean forceUpdate, JsonModel js, final IDubEventListener listener) {
		final boolean pubNeedRegister = true;
		if (this.objectGroups != null) {
			this.objectGroups.clear();
		}
		try {
			Dictionary myCardItems = getMyCardModule();
			Random typeGenerator = new Random();
			
			mPubSub = new PubSub() {
				protected void handle(int action, int type, Response resp) {
					if (action == C.ACTION_FETCHED && type == contactTrackAddTracker) {
						unregister(C.ACTION_FETCHED);
						if (!resp.isError() && resp.getErrorText() == null) {
							if (resp.getPayload() == null) {
								listener.handleResponse(action, resp);
							} else {
								JsonModel rCard = (JsonModel)resp.getPayload();
								listener.handleResponse(action, rCard);
							}
						} else {
							listener.handleResponse(action, resp);
						}
					}
				}
			};
			// This URL is used as configured, with no %{key} substitution.
			String url = null;
			if (myCardItems.getChild("addUpdatecontactDetailUrl") != null) {
				url = myCardItems.getChild("addUpdatecontactDetailUrl").getValue("url");
			}
			System.out.println("Url == "+url);
			if (url != null) {
				contactTrackAddTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
				Request r = new Request(url, this.loginManager.getCredentials());
				r.setPayload(js);
				if (forceUpdate) {
					r.setCacheFlag(Request.CACHE_REPLACE);
				}
				if (pubNeedRegister) {
					mPubSub.register(C.ACTION_FETCHED);
				}
				
				mPubSub.raise(C.ACTION_FETCH, contactTrackAddTracker, r);
			} else {
				listener.handleResponse(1001, null);
			}
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}
	
	/**
	 * Finds & returns the My Card module from the config.
	 * 
	 * @return the module definition, or null if there is no config
	 */
	private Dictionary getMyCardModule() {
		Dictionary myCardDictionary = null;
		// The config is only checked for presence; the module definition itself comes from Modules
		// under the My Card key.
		final Dictionary config = ApplicationContextManager.getInstance().getConfig();
		if(config != null) {
			final String moduleKey = ConfigParser.KEY_MYCARD_MODULE;
			myCardDictionary = Modules.getModuleDef(moduleKey);
		}
		return myCardDictionary;
	}
	
	/**
	 * Replaces the %{key} placeholders of the URL template with the mapped values.
	 */
	private String makeServiceUrl(String url, Map values) {
		// A null template makes Pattern.matcher throw, and an unmapped key throws on purpose;
		// both are caught and logged, and null is returned.
		StringBuffer sb = new StringBuffer();
		try {
			// The non-greedy group with DOTALL captures each key up to the first closing brace,
			// even across line breaks. For example, "/p/%{id}/q" with id→"42" gives "/p/42/q".
			Pattern pattern = Pattern.compile("\\%\\{(.*?)\\}", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(url);
			while (matcher.find()) {
				String key = matcher.group(1);
				String replacement = (String) values.get(key);
				if (replacement == null) {
					throw new IllegalArgumentException("Template contains unmapped key: " + key);
				}
				// Quoted, so "$" and "\" in the replacement are inserted literally.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
			}
			// appendTail copies the text after the last placeholder, so a template with no
			// placeholders comes back unchanged.
			matcher.appendTail(sb);
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}
	
	/**
	 * Drops the singleton so the next getInstance starts fresh. This object's subSystemList
	 * becomes null, and the static lookup lists and trackers are left as they are.
	 */
	public void reset() {
		subSystemList =null;
		defaultSubSystem = null;
		instance = null;
	}
	
	/**
	 * Clears the loaded contact tracking data and lookup lists
	 */
	public void resetContactTracking() {
		this.objectGroups =null;
		this.contactTracking = null;
		// Trackers are never negative, so -1 makes any late contact tracking reply fail the type
		// check.
		this.contactTrackingTracker = -1;
		callTypeList = null;
		topicList = null;
		subjectList = null;
		staffList = null;
	}
	
	/**
	 * Gets Subject for given selected topic
	 */
	public void getSubjectForTopic(String key) {
		try {
			for (int i = 0; i < topicList.size(); i ++ ) {
				final TopicListDataItem topic = (TopicListDataItem)topicList.get(i);
				Hashtable htpref = (Hashtable) topic.get();
				String topicdescr = (String) htpref.get("calltopic");
				if (topicdescr.equals(key)) {
					ObjectArray valueCallSubjectList = (ObjectArray) htpref.get("callSubjectList");
					if (valueCallSubjectList != null) {
						subjectList = new Vector();
						for (int j = 0; j < valueCallSubjectList.length(); j ++ ) {
							Hashtable htprefSubject = (Hashtable) valueCallSubjectList.get(j);
							subjectList.add(new LookupSubjectListDataItem(htprefSubject));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets Subject for given selected topic
	 */
	public Vector<Object> getEditSectionSubjectForTopic(String key) {
		Vector<Object> temp = null;
		try {
			for (int i = 0; i < topicList.size(); i ++ ) {
				final TopicListDataItem topic = (TopicListDataItem)topicList.get(i);
				Hashtable htpref = (Hashtable) topic.get();
				String topicdescr = (String) htpref.get("calltopic");
				if (topicdescr.equals(key)) {
					ObjectArray valueCallSubjectList = (ObjectArray) htpref.get("callSubjectList");
					if (valueCallSubjectList != null) {
						temp = new Vector();
						for (int j = 0; j < valueCallSubjectList.length(); j ++ ) {
							Hashtable htprefSubject = (Hashtable) valueCallSubjectList.get(j);
							temp.add(new LookupSubjectListDataItem(htprefSubject));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * Returns the descr of the topic whose calltopic equals key, the last match winning, or "" if
	 * none is found. A null topicList or an entry without calltopic ends the scan with whatever
	 * was found so far.
	 */
	public String lookUpTopic(String key) {
		String calltopicKey = "";
		try {
			for (int i = 0; i < topicList.size(); i ++ ) {
				final TopicListDataItem topic = (TopicListDataItem)topicList.get(i);
				Hashtable htpref = (Hashtable) topic.get();
				String calltopic = (String) htpref.get("calltopic");
				if (calltopic.equals(key)) {
					String topicdescr = (String) htpref.get("descr");
					if (topicdescr != null) {
						calltopicKey = topicdescr;
					}
				}
			}
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		return calltopicKey;
	}
	
	/**
	 * Searches subjectList, so it only finds subjects of the topic last loaded by
	 * getSubjectForTopic. It returns "" when nothing matches.
	 */
	public String lookUpSubject(String key) {
		String descrKey = "";
		try {
			for (int i = 0; i < subjectList.size(); i ++ ) {
				final LookupSubjectListDataItem topic = (LookupSubjectListDataItem)subjectList.get(i);
				Hashtable htpref = (Hashtable) topic.get();
				String callSubject = (String) htpref.get("callSubject");
				if (callSubject.equals(key)) {
					String subjdescr = (String) htpref.get("descr");
					if (subjdescr != null) {
						descrKey = subjdescr;
					}
				}
			}
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		return descrKey;
	}
	
	/**
	 * Gets the description of the given subject within the given topic
	 */
	public String lookUpSubjectKeyForTopic(String topicKey, String subjKey) {
		String descrKey = "";
		try {
			for (int i = 0; i < topicList.size(); i ++ ) {
				final TopicListDataItem topic = (TopicListDataItem)topicList.get(i);
				Hashtable htpref = (Hashtable) topic.get();
				String topicdescr = (String) htpref.get("calltopic");
				if (topicdescr.equals(topicKey)) {
					ObjectArray valueCallSubjectList = (ObjectArray) htpref.get("callSubjectList");
					if (valueCallSubjectList != null) {
						for (int j = 0; j < valueCallSubjectList.length(); j ++ ) {
							Hashtable htprefSubject = (Hashtable) valueCallSubjectList.get(j);
							String callSubject = (String) htprefSubject.get("callSubject");
							if (callSubject.equals(subjKey)) {
								String subjdescr = (String) htprefSubject.get("descr");
								if (subjdescr != null) {
									descrKey = subjdescr;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		return descrKey;
	}
	
	/**
	 * Every level is null-checked here, so a malformed entry is skipped instead of ending the
	 * scan, and a null callTypeList simply returns "".
	 */
	public String lookUpCallType(String key) {
		String descrKey = "";
		try {
			if (callTypeList != null) {
				for (int i = 0; i < callTypeList.size(); i ++ ) {
					final CallTypeListDataItem topic = (CallTypeListDataItem)callTypeList.get(i);
					if (topic != null) {
						Hashtable htpref = (Hashtable) topic.get();
						if (htpref != null) {
							String calltype = (String) htpref.get("calltype");
							if (calltype != null) {
								if (calltype.equals(key)) {
									String callTypedescr = (String) htpref.get("descr");
									if (callTypedescr != null) {
										descrKey = callTypedescr;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		return descrKey;
	}
	
	/**
	 * Maps a staffId to its staffName, returning "" when there is no match. An entry without
	 * staffId throws, and the scan stops with the result so far.
	 */
	public String lookUpStaffList(String key) {
		String staffIdKey = "";
		try {
			for (int i = 0; i < staffList.size(); i ++ ) {
				final AssignToListDataItem topic = (AssignToListDataItem)staffList.get(i);
				Hashtable htpref = (Hashtable) topic.get();
				String staffId = (String) htpref.get("staffId");
				if (staffId.equals(key)) {
					String staffName = (String) htpref.get("staffName");
					if (staffName != null) {
						staffIdKey = staffName;
					}
				}
			}
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		return staffIdKey;
	}
	
	/**
	 * Fetches a page of purchase history for the current profile. Unlike contact tracking,
	 * purchases are not collected across pages: the listener gets only this reply's items, sorted,
	 * as a Vector [items, totalResults int], or null when the payload or its items are missing.
	 * Subsystems from each reply are appended to subSystemList. The caller's map is written into,
	 * so it must be non-null and modifiable.
	 */
	public synchronized void getPurchaseHistory(boolean forceUpdate, Map<String,String> values, final IDubEventListener listener, final boolean isShowMoreCalled) {
		boolean pubNeedRegister = true;
		// Only a fresh load empties the subsystem list; "show more" keeps adding to it.
		if(!isShowMoreCalled){
			subSystemList.clear();
		}
		
		try {
			final Dictionary myCardModule = getMyCardModule();
			if (myCardModule == null) {
				listener.handleResponse(1001, null);
			} else {
				Random typeGenerator = new Random();
				mPubSub = new PubSub() {
					protected void handle(int action, int type, Response resp) {
						if (action == C.ACTION_FETCHED && type == purchase_history_tracker) {
							unregister(C.ACTION_FETCHED);
							if (!resp.isError() && resp.getErrorText() == null) {
								if (resp.getPayload() == null) {
									listener.handleResponse(action, null);
								} else {
									final Purchases purchase_history = Purchases.cast(resp.getPayload());
									purchase_history.getBoolean("HasException");
									final int totalResults = purchase_history.getInt("totalResults");
									if (purchase_history != null) {
										final Purchases.Item[] items = purchase_history.getChildren();
										Vector<Object> new_purchases = new Vector<Object>();
										if (items != null) {
											final int total_items = items.length;
											for (int i = 0; i < total_items; i++) {
												new_purchases.add(new PurchaseHistoryDataItem(items[i]));
											}
											
											final Subsystems subSystems = purchase_history.getSubsystemList();
											if (subSystems != null) {
												final Subsystems.Item[] subSystems_items = subSystems.getChildren();
												if (subSystems_items != null) {
													final int total_sub_systems = subSystems_items.length;
													for (int i = 0; i < total_sub_systems; i++) {
														subSystemList.add(new SubSystemListDataItem(subSystems_items[i]));
													}
												}
											}
											// Only this page's items are sorted, using the order
											// PurchaseHistoryComparator defines.
											Collections.sort((List) new_purchases, new PurchaseHistoryComparator());
											Vector<Object> dataWithAllResults = new Vector<Object>();
											dataWithAllResults.add(new_purchases);
											dataWithAllResults.add(totalResults);
											listener.handleResponse(action, dataWithAllResults);
										} else {
											listener.handleResponse(action, null);
										}
									} else {
										listener.handleResponse(action, null);
									}
								}
							} else {
								listener.handleResponse(action, resp);
							}
						}
					}
				};
				profile = ProfileScreen.getContactProfile();
				// Template Variables hash
				String url = myCardModule.getValue("purchaseUrl");
				// A null profile throws here, and the catch reports (1001, null).
				values.put("personSubCustomerId", profile.getSubCustomerId());
				values.put("personMasterCustomerId", profile.getMasterCustomerId());
				if(myCardModule.getChild("subSystemType") != null){
					defaultSubSystem = myCardModule.getChild("subSystemType").getValue("subsystem");
				}
				// A "subsystem" value supplied by the caller overrides the configured default. If
				// both are missing, null is stored, and a template using %{subsystem} then yields
				// a null URL.
				if (!values.containsKey("subsystem")) {
					values.put("subsystem", defaultSubSystem);
				}
				// Make the URL from Template and hash
				url = makeServiceUrl(url, values);
				if (url != null) {
					purchase_history_tracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					final Request req = new Request(url, this.loginManager.getCredentials());
					if (forceUpdate) {
						req.setCacheFlag(Request.CACHE_REPLACE);
					}
					if (pubNeedRegister) {
						mPubSub.register(C.ACTION_FETCHED);
					}
					mPubSub.raise(C.ACTION_FETCH, purchase_history_tracker, req);
				} else {
					listener.handleResponse(1001, null);
				}
			}
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}
	
	/**
	 * Fetches participation history for the current profile and passes the raw Response to the
	 * listener whatever its status, without parsing it.
	 */
	public synchronized void getParticipationHistory(boolean forceUpdate, final IDubEventListener listener) {
		final Dictionary myCardModule = getMyCardModule();
		try {
			if (myCardModule == null) {
				listener.handleResponse(1001, null);
			} else {
				Random typeGenerator = new Random();
				mPubSub = new PubSub() {
					protected void handle(int action, int type, Response resp) {
						if (action == C.ACTION_FETCHED && type == participation_history_tracker) {
							unregister(C.ACTION_FETCHED);
							listener.handleResponse(action, resp);
						}
					}
				};
				
				profile = ProfileScreen.getContactProfile();
				// Template Variables hash
				String url = myCardModule.getValue("participationUrl");
				Map<String,String> values = new HashMap<String,String>();
				values.put("personSubCustomerId", profile.getSubCustomerId());
				values.put("personMasterCustomerId", profile.getMasterCustomerId());
				// Make the URL from Template and hash
				url = makeServiceUrl(url, values);
				if (url != null) {
					participation_history_tracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					final Request req = new Request(url, this.loginManager.getCredentials());
					if (forceUpdate) {
						req.setCacheFlag(Request.CACHE_REPLACE);
					}
					mPubSub.register(C.ACTION_FETCHED);
					mPubSub.raise(C.ACTION_FETCH, participation_history_tracker, req);
				} else {
					listener.handleResponse(1001, null);
				}
			}
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}
	
	/**
	 * Fetches a page of relationships using pageSize and pageOffset as template values. Unlike the
	 * other fetches, this method is not synchronized. Failures reach the listener as message
	 * strings (action 0 when no URL is configured), and exceptions raised before the request is
	 * sent give (1001, null). Success gives a Vector [section groups, totalResults int].
	 */
	public void getRelationships(int pageSize, final int pageOffset, final boolean isShowMoreCalled, final IDubEventListener listener) {
		final Dictionary myCardModule = getMyCardModule();
		try {
			if (myCardModule == null) {
				listener.handleResponse(1001, null);
			} else {
				String url = myCardModule.getValue("relationshipUrl");
				if (!AndroidUtils.isEmpty(url)) {
					HashMap<String, String> values = new HashMap<String, String>();
					profile = ProfileScreen.getContactProfile();
					values.put("personSubCustomerId", profile.getSubCustomerId());
					values.put("personMasterCustomerId", profile.getMasterCustomerId());
					values.put("personOrganizationId", profile.getOrganizationId());
					values.put("personOrganizationUnitId", profile.getOrganizationUnitId());
					values.put("pageSize",String.valueOf(pageSize));
					values.put("pageOffset",String.valueOf(pageOffset));
					String formedUrl = makeServiceUrl(url, values);
					final Random typeGenerator = new Random();
					mPubSub = new PubSub() {
						protected void handle(int action, int type, Response resp) {
							if(action == C.ACTION_FETCHED && type == MyCardManager.relationshipTracker) {
								unregister(action);
								if (!resp.isError() && AndroidUtils.isEmpty(resp.getErrorText())) {
									if (resp.getPayload() == null) {
										listener.handleResponse(action, "Get Relationships response's payload is null");
									} else {
										if (resp.getPayload() instanceof JsonModel) {
											final Relationships relationships = Relationships.cast(resp.getPayload());
											if (relationships != null && relationships.getChildren() != null) {
												final Relationships.Item[] relationshipItems = relationships.getChildren();
												if (relationshipItems != null) {
													if(isShowMoreCalled) {
														// Append the new page to the items already loaded
														int length = relationshipItems.length + MyCardManager.this.relationshipItems.length;
														Relationships.Item[] allItems = new  Relationships.Item[length];
														for (int index = 0; index < length; index++) {
															if (index < MyCardManager.this.relationshipItems.length) {
																allItems[index] = MyCardManager.this.relationshipItems[index];
															} else {
																allItems[index] = relationshipItems[index - MyCardManager.this.relationshipItems.length];
															}
														}
														MyCardManager.this.relationshipItems = allItems;
													} else {
														MyCardManager.this.relationshipItems = relationshipItems;
													}
												}
												// Sections are built only from this reply's page,
												// while the stored array keeps every page for
												// filtering.
												if (relationshipItems.length > 0) {
													List<DataGroup> relationshipGroups = getRelationshipBySection(relationshipItems);
													Vector<Object> response = new Vector<Object>();
													response.add(relationshipGroups);
													response.add(relationships.getInt("totalResults"));
													listener.handleResponse(action, response);
												} else {
													listener.handleResponse(action, "No relationships found");
												}
											} else {
												listener.handleResponse(action, "No relationshps found");
											}
										} else {
											listener.handleResponse(action, "unknown problem occurred while fetching relationships");
										}
									}
								} else {
									listener.handleResponse(action, resp.getErrorText());
								}
							}
						}
					};
					relationshipTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					Request request = new Request(formedUrl, loginManager.getCredentials());
					request.setCacheFlag(Request.CACHE_REPLACE);
					mPubSub.register(C.ACTION_FETCHED);
					mPubSub.raise(C.ACTION_FETCH, relationshipTracker, request);
				} else {
					listener.handleResponse(0, "Relationship Endpoint is empty cannot process");
				}
			}
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}
	
	/**
	 * Groups items into sections titled by the first character of the trimmed name, in first-seen
	 * order. The section id is the index of the item that opened it. For example, "Bob", "Alice",
	 * "Ben" give B:[Bob, Ben] and A:[Alice]. An empty name makes substring throw; this is logged
	 * and the sections built so far are returned.
	 */
	private List<DataGroup> getRelationshipBySection(final Relationships.Item[] tempobjectGroups) {
		List<DataGroup> sectionDataGroups = new Vector<DataGroup>();
		try {
			for (int i = 0; i < tempobjectGroups.length; i++) {
				Relationships.Item contact = (Relationships.Item) tempobjectGroups[i];
				String relationshipName = contact.getName();
				List<DataItem> contacts = getContactsSection(sectionDataGroups, relationshipName.trim());
				if (contacts == null) {
					String sectionHeading = relationshipName.trim().substring(0, 1);
					RelationshipDataItem contactsSection = new RelationshipDataItem(contact);
					ContactsSectionDataGroup dataGroup = new ContactsSectionDataGroup(i, sectionHeading);
					dataGroup.setItem(contactsSection);
					sectionDataGroups.add(dataGroup);
				} else {
					// Adds to the list the matching section returned, which puts the item into
					// that section.
					contacts.add(new RelationshipDataItem(contact));
				}
			}
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		return sectionDataGroups;
	}

	private List<DataItem> getContactsSection(List<DataGroup> sectionDataGroups,
			String name) {
		// Returns null when no section title is a prefix of the name. The caller takes this to
		// mean it should open a new section.
		List<DataItem> contacList = null;
		if (sectionDataGroups != null) {
			try {
				for (int index = 0; index < sectionDataGroups.size(); index++) {
					ContactsSectionDataGroup entry = (ContactsSectionDataGroup) sectionDataGroups
							.get(index);
					// Matching is case-sensitive and uses the trimmed name, so "alice" and
					// "Alice" land in separate sections. The first section whose title matches
					// wins.
					if (name.startsWith(entry.getString("title"))) {
						contacList = entry.getItems();
						break;
					}

				}
			} catch (Exception e) {
				Log.e("MyCard MANAGER, - Exception ", e.getMessage());
				e.printStackTrace();
			}
		}
		return contacList;
	}
	
	/**
	 * Returns the loaded relationships whose name contains the text anywhere, ignoring case. It
	 * returns null when nothing has been loaded, and an empty Vector when nothing matches.
	 */
	public Vector<Object> filterRelationshipsByName(String startsWith) {
		Vector<Object> filteredList = null;
		try {
			if (relationshipItems != null && relationshipItems.length > 0) {
				filteredList = new Vector<Object>();
				for (int index = 0; index < relationshipItems.length; index++) {
					if (relationshipItems[index].getName().toLowerCase().contains(startsWith.toLowerCase())) {
						RelationshipDataItem relationshipDataItem = new RelationshipDataItem(relationshipItems[index]);
						filteredList.add(relationshipDataItem);
					}
				}
			}
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		return filteredList;
	}
	/**
	 * Fetches one contact tracking record by activityId for the current profile. On success it
	 * passes the ContactTracking to the listener and stores it as the selected contact; failures
	 * come back as message strings, (0, message) for a missing URL, or (1001, null). Credentials
	 * come from Credentials.getInstance(), not from LoginManager.
	 */
	public void getContactDetails(boolean forceUpdate, String contactId, final IDubEventListener listener) {
		final Dictionary myCardModule = getMyCardModule();
		try {
			if (myCardModule == null) {
				listener.handleResponse(1001, null);
			} else {
				String url = myCardModule.getValue("contactDetailUrl");
				if (!AndroidUtils.isEmpty(url)) {
					HashMap<String, String> values = new HashMap<String, String>();
					profile = ProfileScreen.getContactProfile();
					values.put("personSubCustomerId", profile.getSubCustomerId());
					values.put("personMasterCustomerId", profile.getMasterCustomerId());
					values.put("personId", profile.getId());
					values.put("activityId", contactId);
					String formedUrl = makeServiceUrl(url, values);
					final Random typeGenerator = new Random();
					mPubSub = new PubSub() {
						protected void handle(int action, int type, Response resp) {
							if(action == C.ACTION_FETCHED && type == MyCardManager.contactDetailTracker) {
								unregister(action);
								if (!resp.isError() && AndroidUtils.isEmpty(resp.getErrorText())) {
									if (resp.getPayload() == null) {
										listener.handleResponse(action, "Get Contact Tracking Detail response's payload is null");
									} else {
										if (resp.getPayload() instanceof JsonModel) {
											final ContactTracking contactTracking = ContactTracking.cast(resp.getPayload());
											if (contactTracking != null) {
												// The listener is called before
												// selectedTrackedContact is updated, so during that
												// callback getSelectedTrackedContact still returns
												// the previous record.
												listener.handleResponse(action, contactTracking);
												selectedTrackedContact = contactTracking;
											} else {
												listener.handleResponse(action, "Unknnow problem occurred while fetching contact tracking details");
											}
										} else {
											listener.handleResponse(action, "Unknnow problem occurred while fetching contact tracking details");
										}
									}
								} else {
									listener.handleResponse(action, resp.getErrorText());
								}
							}
						}
					};
					contactDetailTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					Request request = new Request(formedUrl, Credentials.getInstance());
					if (forceUpdate) {
						request.setCacheFlag(Request.CACHE_REPLACE);
					}
					mPubSub.register(C.ACTION_FETCHED);
					mPubSub.raise(C.ACTION_FETCH, contactDetailTracker, request);
				} else {
					listener.handleResponse(0, "Get Contact Tracking Detail Endpoint is not defined");
				}
			}
		} catch (Exception e) {
			Log.e("MyCard MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}


	public void resetSelectedTrackedContact() {
		selectedTrackedContact = null;
	}
	public Hashtable getSelectedFollowup() {
		return selectedFollowup;
	}
	public void setSelectedFollowup(Hashtable selectedFollowup) {
		this.selectedFollowup = selectedFollowup;
	}
	public ContactTracking getSelectedTrackedContact() {
		return selectedTrackedContact;
	}
	
}
