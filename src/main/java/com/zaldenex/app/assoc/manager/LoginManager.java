/*
 * Keeps the signed-in user's credentials and profile for the app. It holds them in static fields
 * and also in a private SharedPreferences file, so they survive a restart. Callers store a
 * username and password, run login, then pass the fetched contacts payload to setProfile and the
 * detail payload to setDetailProfile; both cache the parsed item and persist its JSON, and
 * isValidCredentials later rebuilds the items from that JSON on a background thread. Each network
 * call builds a Request, tags it with a random tracker number, raises it through a PubSub and
 * calls the listener back when the fetched event with that tracker arrives. Role checks and URL
 * placeholder filling read the cached contact item.
 */
package com.zaldenex.app.assoc.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.parsers.ConfigParser;
import com.zaldenex.app.assoc.tmar.model.ErrorHandle;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Credentials;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.IModel;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Profile;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.Roles;
import com.zaldenex.framework11.parser.JsonParser;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.Base64;
import com.zaldenex.framework11.util.ObjectArray;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginManager {
	public static final String TAG = "LOGIN MANAGER, ";
	/**
	 * Raw country payload from the last country fetch; reset clears it.
	 */
	private static JsonModel countryList;
	/**
	 * Shared by most request methods; each call replaces it with a new subscriber, so only the
	 * newest of those subscribers is kept here.
	 */
	private static PubSub mPubSub;
	/**
	 * Tracker of the latest request sent by login, getDirectoryContactProfile, updateProfile,
	 * getContactProfilePreferences or updateProfileCountryList; their handlers compare against
	 * their own final copy, not this field.
	 */
	private static int mTracker;
	/**
	 * Read by the getContactProfile handler when the response arrives, so a second
	 * getContactProfile call before the first answer changes which response that handler accepts.
	 */
	private static int mProfileTracker;
	private static int mUpdateProfilePrefTracker;
	private static int mUpdateProfilePictureTracker;

	/**
	 * Parsed contact item of the signed-in user; the role checks, get and populateEndPointUrl all
	 * read it, and it is null until setProfile runs or the background parse in isValidCredentials
	 * finishes.
	 */
	private static Contacts.Item profile;
	private static Profile.Item detailProfile; // from profile details
	/**
	 * JSON form of the contacts payload, written to prefs under KEY_PROFILE_TEXT.
	 */
	private static String profileString;
	private static String profileDetailString;
	/**
	 * The four list strings below are only replaced by values longer than one character, so a
	 * short or missing value in a new detail payload keeps the previous list.
	 */
	private static String profileDetailCommLocString;
	private static String profileDetailAddrTypeString;
	private static String profileDetailEmailTypeString;
	private static String profileDetailUrlTypeString;	
	/**
	 * String value of the payload's isValidUser field; isActivemember treats a case-insensitive
	 * "True" as true.
	 */
	private static String profileIsMember;
	/**
	 * setProfile persists the profile only while this is non-null, and login sets it just before
	 * the request goes out.
	 */
	private static String profileUrl; // The url built when session was live
	private static String LOGIN_PREFERENCE = "LOGIN_PREFERENCE";
	private static String KEY_USER_NAME = "USERNAME";
	private static String KEY_PASSWORD = "PASSWORD";
	private static String KEY_VALID_CREDENTIALS = "VALID_CREDENTIALS";
	private static String KEY_PROFILE_URL = "KEY_PROFILE_URL";
	private static String KEY_PROFILE_TEXT = "KEY_PROFILE_TEXT";
	private static String KEY_DETAIL_PROFILE_TEXT = "KEY_DETAIL_PROFILE_TEXT";
	private static String KEY_DETAIL_COMMLOC_TEXT = "KEY_DETAIL_COMMLOC_TEXT";
	private static String KEY_DETAIL_ADDRTYPE_TEXT = "KEY_DETAIL_ADDRTYPE_TEXT";
	private static String KEY_DETAIL_EMAILTYPE_TEXT = "KEY_DETAIL_EMAILTYPE_TEXT";
	private static String KEY_DETAIL_URLTYPE_TEXT = "KEY_DETAIL_URLTYPE_TEXT";

	private static String KEY_PROFILE_MEMBER = "KEY_PROFILE_MEMBER";
	/**
	 * Private preferences file; stays null if the application context could not be fetched in the
	 * constructor, and then every method that reads it fails inside its own catch, or throws where
	 * there is none.
	 */
	private static SharedPreferences preference;
	private boolean isEditable;
	private ApplicationContextManager appContextmngr;
	private boolean isEditableEntryExists = false;

	private static LoginManager instance;

	/**
	 * Lazy singleton without locking; the first call must happen after ApplicationContextManager
	 * has a context, because the constructor reads it.
	 */
	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	private LoginManager() {
		// The context comes from the shared ApplicationContextManager, so the preferences file is
		// opened once per process.
		appContextmngr = ApplicationContextManager.getInstance();
		try {
			Context context = appContextmngr.getApplicationContext();
			preference = context.getSharedPreferences(LOGIN_PREFERENCE,
					Context.MODE_PRIVATE);
		} catch (Exception e) {
			Log.e("Login MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored username and password at index 0 and 1; either may be null when never
	 * set, or empty after setValidCredentials(false). Returns null only if reading prefs throws.
	 */
	public String[] getLoginCredentialsVal() {
		String[] credentials = new String[2];
		try {
			String username = preference.getString(LoginManager.KEY_USER_NAME,
					null);
			String password = preference.getString(LoginManager.KEY_PASSWORD,
					null);

			credentials[0] = username;
			credentials[1] = password;
		} catch (Exception e) {
			Log.e("Login MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			return null;
		}
		return credentials;
	}

	/**
	 * Fills the shared Credentials singleton from prefs as BASIC type. The same object is returned
	 * to every caller, so a later call overwrites values an earlier caller still holds.
	 */
	public Credentials getLoginCredentials() {
		Credentials credentials = Credentials.getInstance();
		try {
			credentials.reset();
			String username = preference.getString(LoginManager.KEY_USER_NAME,
					null);

			String password = preference.getString(LoginManager.KEY_PASSWORD,
					null);

			credentials.setUser(username);
			credentials.setPassword(password);
			credentials.setType(Credentials.BASIC);
		} catch (Exception e) {
			Log.e("Login MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		return credentials;
	}

	public Credentials getCredentials() {
		// Same shared singleton as getLoginCredentials; reset first so no field from a previous
		// fill survives.
		Credentials credentials = Credentials.getInstance();
		try {
			credentials.reset();
			// When the settings module is configured, its "credentials" value wins over the stored
			// username and password.
			Dictionary settingsModule = getPlistInfo(ConfigParser.KEY_SETTINGS_MODULE);
			if (settingsModule != null) {
				String tempCred = settingsModule.getValue("credentials");
				// The value is Base64 text of encrypted bytes; decoding then Util.decrypt gives
				// "user:password" plain text.
				byte[] decodedEncryptedData = Base64.decode(tempCred, 0,
						tempCred.length());
				byte[] decryptedData = Util.decrypt(decodedEncryptedData);
				String cred = new String(decryptedData);
				if (cred != null) {
					// Splits on ':' and takes the first segment as user and the second as
					// password. For "user:secret" that yields user and secret; text with no ':'
					// throws at cr[1], the catch logs it and the credentials stay reset but keep
					// the type set before.
					String[] cr = cred.split(":");
					String username = cr[0];
					String password = cr[1];
					credentials.setUser(username);
					credentials.setPassword(password);
				}
			} else {
				String username = preference.getString(
						LoginManager.KEY_USER_NAME, null);

				String password = preference.getString(
						LoginManager.KEY_PASSWORD, null);

				credentials.setUser(username);
				credentials.setPassword(password);
			}
			// Both branches end with the same credential type on the singleton.
			credentials.setType(2);
		} catch (Exception e) {
			Log.e("Login MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
		return credentials;
	}

	/**
	 * Storing new credentials always clears the valid flag, so isValidCredentials returns false
	 * until setValidCredentials(true) is called, typically after a successful login.
	 */
	public void setCredentials(String userName, String password) {
		try {
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(LoginManager.KEY_USER_NAME, userName);
			editor.putString(LoginManager.KEY_PASSWORD, password);
			editor.putBoolean(LoginManager.KEY_VALID_CREDENTIALS, false);
			editor.commit();
		} catch (Exception e) {
			Log.e("Login MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Clears only the cached JSON strings and country list; profile, detailProfile, profileUrl and
	 * the prefs stay as they are.
	 */
	public void reset() {
		profileString = null;
		profileDetailString = null;
		countryList = null;
		profileDetailCommLocString = null;
		profileDetailAddrTypeString = null;
		profileDetailEmailTypeString = null;
		profileDetailUrlTypeString = null;		
	}

	/**
	 * Returns the persisted valid flag. When valid but the in-memory profile is missing, as after
	 * a process restart, it reloads the saved strings from prefs and parses the two JSON texts off
	 * the calling thread.
	 */
	public boolean isValidCredentials() {
		boolean isValidCredentials = preference.getBoolean(
				LoginManager.KEY_VALID_CREDENTIALS, false);
		if (isValidCredentials) {
			try {
				// The reload runs only when one of the two is missing, so repeated calls after a
				// restore skip the prefs reads.
				if (profileUrl == null || profile == null) {
					profileUrl = preference.getString(
							LoginManager.KEY_PROFILE_URL, null);
					profileIsMember = preference.getString(
							LoginManager.KEY_PROFILE_MEMBER, null);
					// Held in a final local because the anonymous thread below reads it; the other
					// strings go straight into static fields.
					final String profileText = preference.getString(
							LoginManager.KEY_PROFILE_TEXT, null);
					profileDetailString = preference.getString(
							LoginManager.KEY_DETAIL_PROFILE_TEXT, null);
					profileDetailCommLocString = preference.getString(
							LoginManager.KEY_DETAIL_COMMLOC_TEXT, null);
					profileDetailAddrTypeString = preference.getString(
							LoginManager.KEY_DETAIL_ADDRTYPE_TEXT, null);
					profileDetailEmailTypeString = preference.getString(
							LoginManager.KEY_DETAIL_EMAILTYPE_TEXT, null);
					profileDetailUrlTypeString = preference.getString(
							LoginManager.KEY_DETAIL_URLTYPE_TEXT, null);
					// The parse runs on its own thread, so profile and detailProfile may still be
					// null right after this method returns true.
					Thread t = new Thread() {
						public void run() {
							if (profileText != null
									&& profileText.length() > 0) {
								JsonParser jsonParser = new JsonParser();
								Contacts contact = Contacts.cast(jsonParser
										.parse(profileText));
								if (contact != null) {
									// Holds the class lock, which setValidCredentials also takes,
									// and rechecks the flag so that a logout during the parse
									// cannot put the old profile back.
									synchronized (LoginManager.class) {
										if (preference.getBoolean(LoginManager.KEY_VALID_CREDENTIALS, false)) {
											profile = contact.getChild();
										}
									}
								}
							}
							if (profileDetailString != null
									&& profileDetailString.length() > 0) {
								JsonParser jsonParser = new JsonParser();
								// This local shadows the static profile field; only detailProfile
								// is assigned in this block.
								Profile profile = Profile.cast(jsonParser
										.parse(profileDetailString));
								if (profile != null) {
									synchronized (LoginManager.class) {
										if (preference.getBoolean(LoginManager.KEY_VALID_CREDENTIALS, false)) {
											detailProfile = profile.getChild();
										}
									}
								}
							}

						}
					};
					t.start();
				}
			} catch (Exception e) {
				Log.e("ERROR", "Got following exception in login");
				e.printStackTrace();
			}
		}
		return isValidCredentials;
	}

	/**
	 * Commits the valid flag under the class lock. On false it also blanks every stored key,
	 * resets the shared Credentials and drops the in-memory profile state, which makes a logout.
	 */
	public void setValidCredentials(boolean valid) {
		synchronized (LoginManager.class) {
			SharedPreferences.Editor editor = preference.edit();
			editor.putBoolean(LoginManager.KEY_VALID_CREDENTIALS, valid);
			if (!valid) {
				// Keys are set to empty strings rather than removed; the background parse in
				// isValidCredentials skips empty text by its length check.
				editor.putString(LoginManager.KEY_USER_NAME, "");
				editor.putString(LoginManager.KEY_PASSWORD, "");
				editor.putString(LoginManager.KEY_PROFILE_URL, "");
				editor.putString(LoginManager.KEY_PROFILE_TEXT, "");
				editor.putString(LoginManager.KEY_DETAIL_PROFILE_TEXT, "");
				editor.putString(LoginManager.KEY_DETAIL_COMMLOC_TEXT, "");
				editor.putString(LoginManager.KEY_DETAIL_ADDRTYPE_TEXT, "");
				editor.putString(LoginManager.KEY_DETAIL_EMAILTYPE_TEXT, "");
				editor.putString(LoginManager.KEY_DETAIL_URLTYPE_TEXT, "");			
				editor.putString(LoginManager.KEY_PROFILE_MEMBER, "");
				Credentials.getInstance().reset();
				profileUrl = null;
				profile = null;
				detailProfile = null;
				profileIsMember = null;
			}
			editor.commit();
		}
	}

	/**
	 * Raises the clear-cache action on a new PubSub; any failure is ignored.
	 */
	public void cleanUserCache() {
		try {
			PubSub pubSub = new PubSub();
			pubSub.raise(C.ACTION_CLEAR_CACHE);
		} catch (Exception e) {

		}
	}

	/**
	 * Clears the cached profile state, builds the login URL from the login module and sends one
	 * uncached fetch. The listener receives the fetched response, or code 1001 with a null
	 * response when the module or its url is missing or a step throws. forceUpdate is not read.
	 */
	public void login(boolean forceUpdate, final IDubEventListener listener) {
		try {
			// Cleared before the request so a stale profile can't be mixed with the new login's
			// answer.
			profileUrl = null;
			profile = null;
			detailProfile = null;
			profileIsMember = null;
			Dictionary loginModule = getPlistInfo(ConfigParser.KEY_LOGIN_MODULE);
			if (loginModule != null && listener != null) {
				String url = loginModule.getValue("url");
				if (url != null) {
					Dictionary setingModule = getPlistInfo(ConfigParser.KEY_SETTINGS_MODULE);
					// With a settings module the stored password is encrypted, Base64 encoded and
					// sent with the username as uid and pwd query values, each URI-encoded.
					if (setingModule != null) {
						String username = preference.getString(
								LoginManager.KEY_USER_NAME, null);
						String password = preference.getString(
								LoginManager.KEY_PASSWORD, null);
						byte[] encryptedByteArr = Util.encrypt(password
								.getBytes());
						String b64encodedPass = Base64.encode(
								encryptedByteArr, 0, encryptedByteArr.length);
						url = url + "?uid=" + Uri.encode(username) + "&pwd="
								+ Uri.encode(b64encodedPass);
					}
					// Kept so setProfile can store the URL that produced the profile.
					profileUrl = url;
					Random typeGenerator = new Random();
					// Random tag that pairs this request with its answer; the handler below
					// ignores fetched events carrying any other type.
					final int tracker = typeGenerator.nextInt(Integer.MAX_VALUE);
					// A local subscriber that shadows the static mPubSub, so this login does not
					// replace the subscriber held in the field.
					PubSub mPubSub = new PubSub() {
						@Override
						protected void handle(int action, int type, Response resp) {
							if (action == C.ACTION_FETCHED && type == tracker) {
								// Unregisters on the first matching answer so the listener is
								// called once per login.
								unregister(C.ACTION_FETCHED);
								listener.handleResponse(action, resp);
							}
						}
					};
					mTracker = tracker;
					// getCredentials refills the shared Credentials singleton, so it reflects the
					// settings module or prefs at this moment.
					Request r = new Request(url, getCredentials());
					// Login answers are never taken from cache.
					r.setNoCache(true);
					// Registers before raising the fetch so an answer that arrives at once is not
					// missed.
					mPubSub.register(C.ACTION_FETCHED);
					mPubSub.raise(C.ACTION_FETCH, mTracker, r);

				} else {
					listener.handleResponse(1001, null);
				}
			} else {
				listener.handleResponse(1001, null);
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in login");
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}

	/**
	 * Caches a contacts response as the current profile and persists its URL, JSON and member
	 * flag. Ignored when profileUrl is null, so it only takes effect after login has set that URL.
	 * A response of another type throws ClassCastException, which is logged.
	 */
	public void setProfile(Object response) {
		if (response != null) {
			try {
				Contacts newProfile = (Contacts) response;
				if (newProfile != null && profileUrl != null) {
					profile = newProfile.getChild();
					profileString = newProfile.toJson();
					// A missing isValidUser value leaves the stored member flag as it was, since
					// null is not written below.
					profileIsMember = newProfile.getString("isValidUser");
					SharedPreferences.Editor editor = preference.edit();
					editor.putString(LoginManager.KEY_PROFILE_URL, profileUrl);
					editor.putString(LoginManager.KEY_PROFILE_TEXT,
							profileString);
					if (profileIsMember != null) {
						editor.putString(LoginManager.KEY_PROFILE_MEMBER,
								profileIsMember);
					}
					editor.commit();
				}
			} catch (Exception e) {
				Log.e("ERROR", "Got following exception in setProfile");
				e.printStackTrace();
			}
		}
	}

	public Object getProfile() {
		return profile;
	}

	/**
	 * Caches a detail profile response and persists its JSON and the four list strings; any list
	 * the new payload lacks keeps its previous value.
	 */
	public void setDetailProfile(Object response) {
		if (response != null) {
			try {
				Profile newdetailProfile = (Profile) response;
				if (newdetailProfile != null) {
					String newprofileDetailCommLocString = (String) newdetailProfile.get("CommunicationLocationList");
					// Length above one is needed, so a null, empty or one-character value is
					// treated as absent and the old list stays.
					if(newprofileDetailCommLocString !=null && newprofileDetailCommLocString.length()>1){
						profileDetailCommLocString =  newprofileDetailCommLocString;
					}
					
					String newprofileDetailAddrTypeString = (String) newdetailProfile.get("AddressTypeList");
					if(newprofileDetailAddrTypeString !=null && newprofileDetailAddrTypeString.length()>1){
						profileDetailAddrTypeString =  newprofileDetailAddrTypeString;
					}
					
					String newprofileDetailEmailTypeString = (String) newdetailProfile.get("EmailLocationList");
					if(newprofileDetailEmailTypeString !=null && newprofileDetailEmailTypeString.length()>1){
						profileDetailEmailTypeString =  newprofileDetailEmailTypeString;
					}
					
					String newprofileDetailUrlTypeString = (String) newdetailProfile.get("URLLocationList");
					if(newprofileDetailUrlTypeString !=null && newprofileDetailUrlTypeString.length()>1){
						profileDetailUrlTypeString =  newprofileDetailUrlTypeString;
					}
					
					
					// The parsed child is cached for getDetailProfile, while the full JSON is kept
					// for getEditableProfile to parse again.
					detailProfile = newdetailProfile.getChild();
					profileDetailString = newdetailProfile.toJson();

					SharedPreferences.Editor editor = preference.edit();
					editor.putString(LoginManager.KEY_DETAIL_PROFILE_TEXT,
							profileDetailString);
					// Null lists are stored as empty strings; the matching getters treat anything
					// shorter than two characters as absent.
					if (profileDetailCommLocString == null) {
						profileDetailCommLocString = "";
					}
					editor.putString(LoginManager.KEY_DETAIL_COMMLOC_TEXT,
							profileDetailCommLocString);
					if (profileDetailAddrTypeString == null) {
						profileDetailAddrTypeString = "";
					}
					editor.putString(LoginManager.KEY_DETAIL_ADDRTYPE_TEXT,
							profileDetailAddrTypeString);
					if (profileDetailEmailTypeString == null) {
						profileDetailEmailTypeString = "";
					}
					editor.putString(LoginManager.KEY_DETAIL_EMAILTYPE_TEXT,
							profileDetailEmailTypeString);
					if (profileDetailUrlTypeString == null) {
						profileDetailUrlTypeString = "";
					}
					editor.putString(LoginManager.KEY_DETAIL_URLTYPE_TEXT,
							profileDetailUrlTypeString);
					editor.commit();
				}
			} catch (Exception e) {
				Log.e("ERROR", "Got following exception in setDetailProfile");
				e.printStackTrace();
			}
		}
	}

	public Object getDetailProfile() {
		return detailProfile;
	}

	/**
	 * True only when the stored isValidUser string equals "True" ignoring case; null, empty or any
	 * other value gives false.
	 */
	public boolean isActivemember() {
		boolean isMember = false;
		if (profileIsMember != null && profileIsMember.equalsIgnoreCase("True")) {
			isMember = true;
		}
		return isMember;
	}
	
	/**
	 * Uses the cached string when it has at least two characters, otherwise rereads prefs, which
	 * may return null. The same rule applies to the three getters below.
	 */
	public Object getDetailCommLocationList() {
		if(profileDetailCommLocString == null || profileDetailCommLocString.length()<2){
			profileDetailCommLocString =  preference.getString(
					LoginManager.KEY_DETAIL_COMMLOC_TEXT, null);
		}
		return profileDetailCommLocString;
	}
	public Object getDetailAddrTypeList() {
		if(profileDetailAddrTypeString == null || profileDetailAddrTypeString.length()<2){
			profileDetailAddrTypeString =  preference.getString(
					LoginManager.KEY_DETAIL_ADDRTYPE_TEXT, null);
		}
		return profileDetailAddrTypeString;
	}
	public Object getDetailEmailTypeList() {
		if(profileDetailEmailTypeString == null || profileDetailEmailTypeString.length()<2){
			profileDetailEmailTypeString =  preference.getString(
					LoginManager.KEY_DETAIL_EMAILTYPE_TEXT, null);
		}
		return profileDetailEmailTypeString;
	}
	public Object getDetailUrlTypeList() {
		if(profileDetailUrlTypeString == null || profileDetailUrlTypeString.length()<2){
			profileDetailUrlTypeString =  preference.getString(
					LoginManager.KEY_DETAIL_URLTYPE_TEXT, null);
		}
		return profileDetailUrlTypeString;
	}

	/**
	 * Returns a new item parsed from the detail JSON each time, so changes to it do not alter the
	 * cached detailProfile. Falls back to prefs when the JSON string is not cached; returns null
	 * when none is stored or parsing fails.
	 */
	public Object getEditableProfile() {
			Profile.Item editableProfile = null;
			try {
				if(profileDetailString == null){
					profileDetailString = preference.getString(
							LoginManager.KEY_DETAIL_PROFILE_TEXT, null);
				}
				if (profileDetailString != null) {
					JsonParser jsonParser = new JsonParser();
					Profile localprofile = Profile.cast(jsonParser
							.parse(profileDetailString));
					if (localprofile != null) {
						editableProfile = localprofile.getChild();
					}
				} 

			} catch (Exception e) {
				Log.e("ERROR", "Got following exception in getEditableProfile");
				e.printStackTrace();
			}

		return editableProfile;
	}

	// Reads a value directly from the logged-in profile
	Object get(String name) {
		return (profile != null) ? profile.getString(name) : null;
	}

	/**
	 * Scans every role and returns true if any role with id STAFF has value True, both compared
	 * ignoring case; false when no profile is loaded.
	 */
	public boolean isStaff() {
		boolean isStaff = false;
		if (profile != null) {
			Roles profileRoles = profile.getRoles();
			Roles.Item[] roles = profileRoles.getChildren();
			for (int i = 0; i < roles.length; i++) {
				Roles.Item role = roles[i];
				if (role.getId().equalsIgnoreCase("STAFF")
						&& role.getValue().equalsIgnoreCase("True")) {
					isStaff = true;
				}
			}
			return isStaff;
		} else {
			return isStaff;
		}
	}

	/**
	 * The last role with id MEMBER decides; with no such role, or no profile, the value stays
	 * "False". A null role value throws, and the catch returns false.
	 */
	public boolean isMember() {
		try {
			String isMember = "False";
			if (profile != null) {
				Roles profileRoles = profile.getRoles();
				Roles.Item[] roles = profileRoles.getChildren();
				for (int i = 0; i < roles.length; i++) {
					Roles.Item role = roles[i];
					if (role.getId().equalsIgnoreCase("MEMBER")) {
						isMember = role.getValue();
					}
				}
			}
			return (isMember.equalsIgnoreCase("true")) ? true : false;
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in isMember");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same last-match rule as isMember, for the IsProfileEditable role.
	 */
	public boolean canEditProfile() {
		try {
			String isProfileEditable = "False";
			if (profile != null) {
				Roles profileRoles = profile.getRoles();
				Roles.Item[] roles = profileRoles.getChildren();
				for (int i = 0; i < roles.length; i++) {
					Roles.Item role = roles[i];
					if (role.getId().equalsIgnoreCase("IsProfileEditable")) {
						isProfileEditable = role.getValue();
					}
				}
			}
			return (isProfileEditable.equalsIgnoreCase("true")) ? true : false;
		} catch (Exception e) {
			Log.d(TAG,
					"Got following exception while checking whether the profile is editable or not...");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Uses getCredentials, so the settings module credentials apply when configured.
	 */
	public void getContactProfile(String url, boolean forceUpdate,
			final IDubEventListener listener) {
		getContactProfile(url, this.getCredentials(), forceUpdate, listener);
	}

	/**
	 * Fetches the contact profile at url with the given credentials and passes the fetched
	 * response to the listener. The cache key is built from the current profile's master customer
	 * id, so a profile must already be loaded; without one the call throws inside the try and the
	 * listener gets 1001 with null.
	 */
	public void getContactProfile(String url, Credentials c,
			boolean forceUpdate, final IDubEventListener listener) {
		try {
			if (url != null) {
				Random typeGenerator = new Random();
				mPubSub = new PubSub() {
					@Override
					protected void handle(int action, int type, Response resp) {
						if (action == C.ACTION_FETCHED && type == mProfileTracker) {
							unregister(C.ACTION_FETCHED);
							listener.handleResponse(action, resp);
						}
					}
				};
				// The tracker is set after the subscriber is built but before it is registered;
				// the handler reads this static field at the time an answer comes.
				mProfileTracker = typeGenerator.nextInt(Integer.MAX_VALUE);
				Request r = new Request(url, c);
				// Logs the user name sent with the request.
				Log.d(TAG, "WS USER NAME : " + c.getUser());
				// Example key: master customer id 123 gives "123_profile"; updateProfile writes
				// under the same key.
				r.setCacheKey(((Contacts.Item) this.getProfile())
						.getMasterCustomerId() + "_profile");
				// forceUpdate makes the fetch replace the cached entry for that key.
				if (forceUpdate) {
					r.setCacheFlag(Request.CACHE_REPLACE);
				}
				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mProfileTracker, r);
			} else {
				listener.handleResponse(1001, null);
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in getContactProfile");
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}

	}

	/**
	 * Fetches another contact's profile, always replacing its cache entry, and passes the fetched
	 * response to the listener; url null gives 1001 with null.
	 */
	public void getDirectoryContactProfile(final String url, Credentials c,
			final IDubEventListener listener) {
		try {
			if (url != null) {
				Random typeGenerator = new Random();
				final int tracker = typeGenerator.nextInt(Integer.MAX_VALUE);
				mPubSub = new PubSub() {
					@Override
					protected void handle(int action, int type, Response resp) {
						if (action == C.ACTION_FETCHED && type == tracker) {
							unregister(C.ACTION_FETCHED);
							listener.handleResponse(action, resp);
						}
					}
				};
				mTracker = tracker;
				Request r = new Request(url, c);
				r.setCacheFlag(Request.CACHE_REPLACE);
				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mTracker, r);
			} else {
				listener.handleResponse(1001, null);
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in getContactProfile");
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}

	/**
	 * Posts the edited profile item to url. It uses the same "_profile" cache key as
	 * getContactProfile with CACHE_REPLACE, so the stored entry for the signed-in user's profile
	 * is replaced. Needs a loaded profile for that key, as getContactProfile does.
	 */
	public void updateProfile(final String url,
			Profile.Item contactProfile, final IDubEventListener listener) {
		try {
			if (url != null) {
				Random typeGenerator = new Random();
				final int tracker = typeGenerator.nextInt(Integer.MAX_VALUE);
				mPubSub = new PubSub() {
					@Override
					protected void handle(int action, int type, Response resp) {
						if (action == C.ACTION_FETCHED && type == tracker) {
							unregister(C.ACTION_FETCHED);
							listener.handleResponse(action, resp);
						}
					}
				};
				mTracker = tracker;
				Request r = new Request(url, this.getCredentials());
				r.setCacheKey(((Contacts.Item) this.getProfile())
						.getMasterCustomerId() + "_profile");
				r.setRequestType(Request.TYPE_POST);
				r.setCacheFlag(Request.CACHE_REPLACE);
				r.setPayload(contactProfile);
				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mTracker, r);
			} else {
				listener.handleResponse(1001, null);
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in updateProfile");
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}

	/**
	 * Replaces each %{name} placeholder in url with a value taken from the profile and roles, then
	 * from extras, which win on equal keys. A placeholder with no value is replaced by its bare
	 * name. Example: "/members/%{Config.masterCustomerId}?x=%{Foo}" with id 123 becomes
	 * "/members/123?x=Foo". With no profile loaded the call throws before matching and returns an
	 * empty string.
	 */
	public String populateEndPointUrl(String url, Map<String, String> extras) {
		StringBuffer sb = new StringBuffer();
		try {
			// Defaults used when no STAFF or MEMBER role is present; note a missing MEMBER role
			// counts as "True" here.
			String isStaff = "False";
			String isMember = "True";
			Roles profileRoles = profile.getRoles();
			Roles.Item[] roles = profileRoles.getChildren();
			for (int i = 0; i < roles.length; i++) {
				Roles.Item role = roles[i];
				if (role.getId().equalsIgnoreCase("STAFF")) {
					isStaff = role.getValue();
				} else if (role.getId().equalsIgnoreCase("MEMBER")) {
					isMember = role.getValue();
				}
			}

			Map<String, String> values = new HashMap<String, String>();
			values.put("Config.organizationId", profile.getOrganizationId());
			values.put("Config.subCustomerId", profile.getSubCustomerId());
			values.put("Config.masterCustomerId", profile.getMasterCustomerId());
			values.put("Config.organizationUnitId",profile.getOrganizationUnitId());
			values.put("Config.isMember", isMember);
			values.put("Config.isStaff", isStaff);

			if (extras != null) {
				Iterator it = extras.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pairs = (Map.Entry) it.next();
					values.put((String) pairs.getKey(),
							(String) pairs.getValue());
				}
			}
			// Non-greedy match with DOTALL, so each placeholder ends at its first closing brace,
			// even across line breaks.
			Pattern pattern = Pattern.compile("\\%\\{(.*?)\\}",
					Pattern.DOTALL);
			Matcher matcher = pattern.matcher(url);
			while (matcher.find()) {
				String key = matcher.group(1);
				String replacement = values.get(key);

				if (replacement != null) {
					// quoteReplacement stops '$' or '\' in a value from being read as group
					// references.
					matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
				} else {
					// The key goes in unquoted, so a key holding '$' or '\' is read as replacement
					// syntax by appendReplacement.
					matcher.appendReplacement(sb, key);
				}
			}
			// Copies the text after the last placeholder; without it the URL tail would be lost.
			matcher.appendTail(sb);
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in populateEndPointUrl");
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Fetches preferences and passes a JsonModel built from the payload's string form to the
	 * listener with code 1001. A missing payload gives 1001 with null, and an error response goes
	 * to the app's error handler instead of the listener. forceUpdate is not read, since the fetch
	 * always replaces the cache.
	 */
	public void getContactProfilePreferences(String url, boolean forceUpdate,
			final IDubEventListener listener) {
		try {
			if (url != null) {
				Random typeGenerator = new Random();
				final int tracker = typeGenerator.nextInt(Integer.MAX_VALUE);
				mPubSub = new PubSub() {
					@Override
					protected void handle(int action, int type, Response resp) {
						if (action == C.ACTION_FETCHED && type == tracker) {
							unregister(C.ACTION_FETCHED);
							if (!resp.isError() && resp.getErrorText() == null) {

								// handle response string
								if (resp.getPayload() == null) {
									listener.handleResponse(1001, null);
								} else {
									IModel c = resp.getPayload();
									if (c != null) {
										JsonModel profilePrefObject = new JsonModel(
												c.toString());
										listener.handleResponse(1001,
												profilePrefObject);
									}
								}
							} else {
								ErrorHandle errorHandler = ApplicationContextManager
										.getInstance().getErrorHandler();
								errorHandler.processError(resp, 1001,
										ErrorHandle.RESPONSE_HANDLE_SCREEN,
										listener);
							}
						}
					}
				};
				mTracker = tracker;
				Request r = new Request(url, this.getCredentials());
				r.setCacheFlag(Request.CACHE_REPLACE);
				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mTracker, r);
			} else {
				listener.handleResponse(1001, null);
			}
		} catch (Exception e) {
			Log.e("ERROR",
					"Got following exception in getContactProfilePreferences");
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}

	/**
	 * Posts the preferences model and answers in the same way as getContactProfilePreferences. Its
	 * tracker lives in mUpdateProfilePrefTracker, which the handler reads when the answer comes.
	 */
	public void updateContactProfilePreferences(String url,
			JsonModel contactProfilePreferences,
			final IDubEventListener listener) {
		Log.d(TAG, "UPDATING PREFERENCES....");
		try {
			if (url != null) {
				Random typeGenerator = new Random();
				mPubSub = new PubSub() {
					@Override
					protected void handle(int action, int type, Response resp) {
						if (action == C.ACTION_FETCHED
								&& type == mUpdateProfilePrefTracker) {
							unregister(C.ACTION_FETCHED);
							Log.d(TAG, "UPDATE PREFERENCE RESPONSE.....");
							if (!resp.isError() && resp.getErrorText() == null) {

								// handle response string
								if (resp.getPayload() == null) {
									Log.d(TAG, "NULL ");
									listener.handleResponse(1001, null);
								} else {
									IModel c = resp.getPayload();
									if (c != null) {
										JsonModel profilePrefObject = new JsonModel(
												c.toString());
										listener.handleResponse(1001,
												profilePrefObject);
									}
								}
							} else {
								Log.d(TAG, "ERROR UPDATING PREFERENCE");
								ErrorHandle errorHandler = ApplicationContextManager
										.getInstance().getErrorHandler();
								errorHandler.processError(resp, 1001,
										ErrorHandle.RESPONSE_HANDLE_SCREEN,
										listener);
							}
						}
					}
				};
				mUpdateProfilePrefTracker = typeGenerator
						.nextInt(Integer.MAX_VALUE);
				Request r = new Request(url, this.getCredentials());
				r.setRequestType(Request.TYPE_POST);
				r.setPayload(contactProfilePreferences);
				r.setCacheFlag(Request.CACHE_REPLACE);
				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mUpdateProfilePrefTracker, r);
			} else {
				listener.handleResponse(1001, null);
			}
		} catch (Exception e) {
			Log.e("ERROR",
					"Got following exception in updateContactProfilePreferences");
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}

	/**
	 * Posts the image bytes with the given Content-type header and passes the fetched response to
	 * the listener. No cache flag is set here, unlike the other posts.
	 */
	public void updatePictureProfile(final String url, String contentType,
			BinaryModel newProfileImage, final IDubEventListener listener) {
		try {
			if (url != null) {
				Random typeGenerator = new Random();
				mPubSub = new PubSub() {
					@Override
					protected void handle(int action, int type, Response resp) {
						if (action == C.ACTION_FETCHED
								&& type == mUpdateProfilePictureTracker) {
							unregister(C.ACTION_FETCHED);
							listener.handleResponse(action, resp);
						}
					}
				};
				mUpdateProfilePictureTracker = typeGenerator
						.nextInt(Integer.MAX_VALUE);
				Request r = new Request(url, this.getCredentials());
				r.setRequestType(Request.TYPE_POST);
				r.addProperty("Content-type", contentType);
				r.setPayload(newProfileImage.getData());
				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mUpdateProfilePictureTracker, r);
			} else {
				listener.handleResponse(1001, null);
			}
		} catch (Exception e) {
			Log.e("ERROR", "Got following exception in updatePictureProfile");
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}
	}

	/**
	 * Loads the country list only when ApplicationContextManager has none yet. The answer is
	 * turned into a code-to-description map that is stored there only if it is not empty, so a
	 * failed or empty fetch leaves the next call free to try again.
	 */
	public void updateProfileCountryList() {
		try {
			Map<String, String> cList = appContextmngr.getCountryList();
			if (cList == null || cList.isEmpty()) {
				Dictionary myCardModule = Modules.MYCARD.getVersionDictionary();
				if (myCardModule != null) {
					String countryUrl = myCardModule.getValue("countryUrl");
					if (countryUrl != null) {
						Random typeGenerator = new Random();
						final int tracker = typeGenerator.nextInt(Integer.MAX_VALUE);
						mPubSub = new PubSub() {
							@Override
							protected void handle(int action, int type,
									Response resp) {
								if (action == C.ACTION_FETCHED && type == tracker) {
									unregister(C.ACTION_FETCHED);
									IModel c = resp.getPayload();
									if (c != null) {
										Hashtable<String, String> hCountryList = new Hashtable<String, String>();
										countryList = new JsonModel(
												c.toString());
										Hashtable ht = countryList.getData();
										Set set = ht.entrySet();
										Iterator it = set.iterator();
										while (it.hasNext()) {
											Map.Entry entry = (Map.Entry) it
													.next();
											// Only the "countryList" entry of the payload is read;
											// it is treated as an array of maps with CountryCode
											// and Description.
											if (((String) entry.getKey())
													.equalsIgnoreCase("countryList")) {
												ObjectArray value = (ObjectArray) entry
														.getValue();

												if (value != null) {
													for (int i = 0; i < value
															.length(); i++) {
														Hashtable htpref = (Hashtable) value
																.get(i);
														String countryCode = (String) htpref
																.get("CountryCode");
														// Codes starting with '[' are skipped
														if (countryCode != null
																&& !countryCode
																.startsWith("[")) {
															String countryDescription = (String) htpref
																	.get("Description");

															// Skips entries whose code or description is blank
															// after trimming. A repeated code keeps the last
															// description seen.
															if (countryCode != null
																	&& countryCode
																			.trim()
																			.length() > 0
																	&& countryDescription != null
																	&& countryDescription
																			.trim()
																			.length() > 0) {
																hCountryList
																		.put(countryCode,
																				countryDescription);
															}
														}
													}
												}
											}
										}
										if (!hCountryList.isEmpty()) {
											appContextmngr
													.setCountryList(hCountryList);
										}
									}
								}
							}
						};
						mTracker = tracker;
						Request r = new Request(countryUrl,
								this.getCredentials());
						r.setCacheFlag(Request.CACHE_REPLACE);
						mPubSub.register(C.ACTION_FETCHED);
						mPubSub.raise(C.ACTION_FETCH, mTracker, r);
					}
				}
			}
		} catch (Exception e) {
			Log.e("ERROR",
					"Got following exception in updateProfileCountryList");
			e.printStackTrace();
		}
	}

	/**
	 * Returns the module definition for moduleKey, or null when the app config is not loaded yet,
	 * which login and getCredentials treat as the module being absent.
	 */
	private Dictionary getPlistInfo(String moduleKey) {
		Dictionary config = null;
		Dictionary dictionary = null;

		config = ApplicationContextManager.getInstance().getConfig();
		if (config != null) {
			dictionary = Modules.getModuleDef(moduleKey);
		}
		return dictionary;
	}

	/**
	 * True when a role with id IsProfileEditable exists at all, whatever its value; canEditProfile
	 * reads the value.
	 */
	public boolean isEditableEntryExists() {
		try {
			boolean isProfileEditableEntryExists = false;
			if (profile != null) {
				Roles profileRoles = profile.getRoles();
				Roles.Item[] roles = profileRoles.getChildren();
				for (int i = 0; i < roles.length; i++) {
					Roles.Item role = roles[i];
					if (role.getId().equalsIgnoreCase("IsProfileEditable")) {
						isProfileEditableEntryExists = true;
						break;
					}
				}
			}
			return isProfileEditableEntryExists;
		} catch (Exception e) {
			Log.d(TAG,
					"Got following exception while checking whether the profile is editable or not...");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the isEditable field, which nothing in this class assigns, so it keeps its default
	 * false.
	 */
	public boolean isProfileEditable() {
		return isEditable;
	}
}
