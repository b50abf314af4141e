/*
 * Signs a user in against a Dub login endpoint and keeps the returned service access id and shared
 * hash key both in memory and in private shared preferences. The singleton's constructor builds
 * the endpoint from string resources picked by an int/qa/prod switch, and reloads a saved token
 * when the stored valid flag is set and both keys are non-empty. login posts the name and password
 * as an asynchronous PubSub fetch. On a successful result its handler saves the token, marks the
 * credentials valid and passes the first card to the listener; on a failed result it clears the
 * token and passes an error text.
 */
package com.zaldenex.app.assoc.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.dto.DTODub;
import com.zaldenex.framework11.model.Credentials;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.dub.CardData;
import com.zaldenex.framework11.model.dub.DTOCollection;
import com.zaldenex.framework11.model.dub.ErrorCollection;
import com.zaldenex.framework11.model.dub.PrincipleData;
import com.zaldenex.framework11.model.dub.SecurityTokenData;
import com.zaldenex.framework11.service.PubSub;

import java.util.Hashtable;
import java.util.Random;

/**
 * Dub Login Manager Login the User using the Dub login API
 */
public class DubLoginManager {

	private static DubLoginManager instance;
	/**
	 * Tracker of the most recent login, sent with its fetch so the reply can be matched.
	 */
	private int mDubLoginTracker;
	/**
	 * Static handler of the latest login; each login unregisters and replaces it.
	 */
	private static PubSub mPubSub;
	/**
	 * Full login URL, set by the constructor as the chosen domain followed by the login path.
	 */
	private static String Dub_Login_Url = null;
	private static String DubDomain = null;
	/**
	 * In-memory token with the keys "ServiceAccessId" and "SharedHashKey"; it is null when nothing
	 * valid was saved or after the credentials are marked invalid.
	 */
	private static Hashtable<String, String> mSecurityToken;

	private static final String DUB_LOGIN_PREFERENCE = "DUB_LOGIN_PREFERENCE";
	private static final String KEY_DUB_VALID_CREDENTIALS = "DUB_VALID_CREDENTIALS";
	private static final String KEY_DUB_HASH_KEY = "DUB_HASH_KEY";
	/**
	 * The stored key text must stay exactly as written, or values saved under it earlier would no
	 * longer be found.
	 */
	private static final String KEY_DUB_SHARED_ACCESS_KEY = "DUB_SHARED_ACESS_KEY";


	/**
	 * Assigned only in the constructor, so every method that uses it needs getInstance to have run
	 * first.
	 */
	private static SharedPreferences dubLoginPreferences;

	private DubLoginManager() {

		// Pick the server domain (int/qa/prod) for the login URL
		Context context=ApplicationContextManager.getInstance().getApplicationContext();

		String dubUrl=context.getResources().getString(R.string.Dub_url);
		// Any resource value other than "int" or "qa", matched ignoring case, selects the prod
		// domain.
		if(dubUrl.equalsIgnoreCase("int"))
		{
			DubDomain = context
				.getResources().getString(R.string.Dub_url_int);

		}
		else if(dubUrl.equalsIgnoreCase("qa"))
		{
			DubDomain = context.getResources().getString(R.string.Dub_url_qa);

		}
		else 
		{
			DubDomain = context
				.getResources().getString(R.string.Dub_url_prod);

		}
		
		
		String DubLoginUrl = context.getResources().getString(R.string.Dub_Login_url);
		// The two resources are joined with no separator added, so any slash has to be in one of
		// them.
		Dub_Login_Url=DubDomain+DubLoginUrl;
		
		dubLoginPreferences = context.getSharedPreferences(DUB_LOGIN_PREFERENCE, Context.MODE_PRIVATE);
		// The token is restored only when the flag is true and both stored strings are non-empty;
		// setValidCredentials(false) writes empty strings, so a cleared token is never reloaded.
		boolean isValid=dubLoginPreferences.getBoolean(KEY_DUB_VALID_CREDENTIALS, false);
		if(isValid 
				&& !AndroidUtils.isEmpty(dubLoginPreferences.getString(KEY_DUB_SHARED_ACCESS_KEY, null)) 
				&& !AndroidUtils.isEmpty(dubLoginPreferences.getString(KEY_DUB_HASH_KEY, null)))
		{
			 mSecurityToken = new Hashtable<String, String>();
			 mSecurityToken.put("ServiceAccessId", dubLoginPreferences.getString(KEY_DUB_SHARED_ACCESS_KEY, null));
			 mSecurityToken.put("SharedHashKey", dubLoginPreferences.getString(KEY_DUB_HASH_KEY, null));
			
		}
		
		
	}

	public static DubLoginManager getInstance() {

		if (instance == null)
			instance = new DubLoginManager();
		return instance;
	}

	public void login(String userName, String password,
			final IDubEventListener listener) {
		try {

			Random typeGenerator = new Random();
			// Random tracker in the range 0 to Integer.MAX_VALUE - 1; the handler compares it with
			// the reply's tracker.
			final int loginTracker = typeGenerator.nextInt(Integer.MAX_VALUE);

			// Each login replaces the shared handler and unregisters the previous one, so only
			// the newest login is answered.
			if (mPubSub != null)
				mPubSub.unregister(C.ACTION_FETCHED);
			mPubSub = new PubSub() {
				protected void handle(int id, int tracker, Response resp) {

					// A reply is accepted only if it carries id 1001 and the tracker of the login
					// that created this handler. A reply to another request has a different tracker
					// and is ignored.
					if ((C.ACTION_FETCHED == id)
							&& (tracker == loginTracker)) {
						// Unregistering first means this handler answers at most one reply.
						unregister(C.ACTION_FETCHED);
						// This path passes the error text through as it is and leaves the saved
						// valid flag unchanged.
						if (resp.isError()
								|| !AndroidUtils.isEmpty(resp.getErrorText())) {
							// Display error
							listener.handleResponse(id, resp.getErrorText());
						} else {
							// add code to handle the response
							if (resp.getPayload() == null) {
								listener.handleResponse(id, "payload is null");
							} else {
								if (resp.getPayload() instanceof JsonModel) {
									// The same result collection is read through three views: a
									// success flag, security tokens and cards.
									DTOCollection result = DTOCollection
											.cast(resp.getPayload());
									boolean isResultTrue = result
											.isResultTrue();
									if (isResultTrue) {
										SecurityTokenData token = SecurityTokenData
												.cast(result);
										SecurityTokenData.Item[] tokens = token
												.getChildren();
										CardData dubProfile = CardData
												.cast(result);
										CardData.Item[] cards = dubProfile
												.getChildren();

										// Both lists must be non-empty, and only the first token
										// and the first card are used.
										if (tokens.length != 0
												&& cards.length != 0) {
											// set valid credentials flag
											setValidCredentials(true);
											SecurityTokenData.Item dataItem = tokens[0];
											// save token key
											mSecurityToken = new Hashtable<String, String>();
											mSecurityToken
													.put("ServiceAccessId",
															dataItem.getString("ServiceAccessId"));
											mSecurityToken
													.put("SharedHashKey",
															dataItem.getString("SharedHashKey"));

											// Must follow the map being filled, because
											// setSecurityToken persists whatever mSecurityToken
											// holds at that moment.
											setSecurityToken();
											listener.handleResponse(id,
													cards[0]);

										} else {
											// Display Error to user
											setValidCredentials(false);
											listener.handleResponse(id,
													"Unknown Problem");
										}
									} else {
										// Marking invalid also sets mSecurityToken to null and
										// blanks the stored keys.
										setValidCredentials(false);
										ErrorCollection errors = ErrorCollection
												.cast(result);
										// With no error items the listener gets no callback at
										// all.
										if (errors.getChildren().length > 0) {
											ErrorCollection.Item[] mErrors = errors
													.getChildren();
											listener.handleResponse(
													id,
													mErrors[0]
															.getString("FriendlyErrorMessage"));
										}
									}
								} else {
									setValidCredentials(false);
									listener.handleResponse(id,
											"not identified response");
								}
							}
						}
					}
				}
			};

			PrincipleData pd = new PrincipleData();

			// The user name goes under "Name" and the password under "Value" of the principal
			// data.
			pd.set("Name", userName);
			pd.set("Value", password);

			DTODub dto = new DTODub(Dub_Login_Url);
			dto.addDubData(pd);

			mDubLoginTracker = loginTracker;
			Request request = new Request(Dub_Login_Url,
					Credentials.getInstance());
			request.setPayload(dto);
			request.setCacheFlag(Request.CACHE_REPLACE);
			// The handler registers before the fetch is raised, so it is already listening when
			// the reply comes back.
			mPubSub.register(C.ACTION_FETCHED);
			mPubSub.raise(C.ACTION_FETCH, mDubLoginTracker, request);
		} catch (Exception e) {
			Log.e("DubLogin  MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			// Any exception while building or sending the request is reported with id 1001 and a
			// null payload.
			listener.handleResponse(1001, null);
		}
	}
	
	/**
	 * Storing the login details inside SharedPrefereces
	 */
	void setSecurityToken() {
		try {
			// Does nothing when no token is held, and never touches the valid flag.
			if (mSecurityToken != null) {

				SharedPreferences.Editor editor = dubLoginPreferences.edit();

				editor.putString(KEY_DUB_SHARED_ACCESS_KEY,
						mSecurityToken.get("ServiceAccessId"));
				editor.putString(KEY_DUB_HASH_KEY,
						mSecurityToken.get("SharedHashKey"));
				// commit writes synchronously, so the keys are on disk before the listener is
				// called.
				editor.commit();
			}
		} catch (Exception e) {
			Log.e("DubLogin  MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Storing the credential validity flag inside shared preferences; the
	 * saved token is cleared when the credentials are not valid
	 * 
	 * @param validCredentials
	 *            whether the credentials are valid
	 */
	public void setValidCredentials(boolean validCredentials) {
		try {
			SharedPreferences.Editor editor = dubLoginPreferences.edit();
			editor.putBoolean(KEY_DUB_VALID_CREDENTIALS, validCredentials);
			// Empty strings rather than removal are enough here, because the constructor treats
			// empty keys as no token.
			if(!validCredentials)
			{
				editor.putString(KEY_DUB_SHARED_ACCESS_KEY, "");
				editor.putString(KEY_DUB_HASH_KEY, "");
				mSecurityToken=null;
			}
			editor.commit();
		} catch (Exception e) {
			Log.e("DubLogin  MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @return boolean value of credential availability
	 */
	public boolean isValidCredentials() {
		// Returns false when no instance has loaded the preferences yet.
		return dubLoginPreferences != null ? dubLoginPreferences.getBoolean(
				KEY_DUB_VALID_CREDENTIALS, false) : false;
	}

	/**
	 * @return the mSecurityTokenDataItem
	 */
	public Hashtable<String, String> getmSecurityTokenDataItem() {
		// Returns the live map, which may be null.
		return mSecurityToken;
	}

	/**
	 * @param mSecurityTokenDataItem the mSecurityTokenDataItem to set
	 */
	void setmSecurityTokenDataItem(
			Hashtable<String, String> mSecurityTokenDataItem) {
		// Sets the in-memory token only; it is written to preferences only if setSecurityToken is
		// called afterwards.
		mSecurityToken = mSecurityTokenDataItem;
	}

	/**
	 * Get SharedPreference 
	 * @return dubLoginPreferences sharedpreferences 
	 */
	public SharedPreferences getDubPreferences() {
		return dubLoginPreferences;
	}
}
