/*
 * Wraps a remote card-exchange service for the app. Each request method checks that its endpoint
 * is known and builds a DTODub payload, most of them with a SecurityToken taken from
 * DubLoginManager. It then raises C.ACTION_FETCH through a fresh PubSub, whose handle method later
 * turns the ACTION_FETCHED reply into one IDubEventListener.handleResponse call. Endpoint URLs,
 * request trackers, the shared PubSub, the cached profile and the selected contact are all static,
 * and the private constructor fills the URLs, so getInstance must run before any endpoint check
 * can pass. registerUser stores the service token that the authenticated calls read, and a GPS
 * listener feeds coordinates to the in-person exchange.
 */
package com.zaldenex.app.assoc.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.tmar.model.ContactsDataItem;
import com.zaldenex.app.assoc.tmar.model.DubNotificationMessageDataItem;
import com.zaldenex.app.assoc.tmar.model.ErrorHandle;
import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.android.service.Persistence;
import com.zaldenex.framework11.dto.DTODub;
import com.zaldenex.framework11.model.Addresses;
import com.zaldenex.framework11.model.BinaryModel;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Credentials;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.InstantMessengers;
import com.zaldenex.framework11.model.JsonModel;
import com.zaldenex.framework11.model.Organizations;
import com.zaldenex.framework11.model.Phones;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.SocialProfiles;
import com.zaldenex.framework11.model.Urls;
import com.zaldenex.framework11.model.dub.CardData;
import com.zaldenex.framework11.model.dub.CellTowerData;
import com.zaldenex.framework11.model.dub.ContactData;
import com.zaldenex.framework11.model.dub.DTOCollection;
import com.zaldenex.framework11.model.dub.ErrorCollection;
import com.zaldenex.framework11.model.dub.GPSInviteData;
import com.zaldenex.framework11.model.dub.InvitationData;
import com.zaldenex.framework11.model.dub.ListFilterData;
import com.zaldenex.framework11.model.dub.MasterCardPayloadData;
import com.zaldenex.framework11.model.dub.RegistrationData;
import com.zaldenex.framework11.model.dub.SecurityToken;
import com.zaldenex.framework11.model.dub.SecurityTokenData;
import com.zaldenex.framework11.service.PubSub;
import com.zaldenex.framework11.util.ObjectArray;
import com.zaldenex.framework11.util.U;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Used as a lazily created singleton, but its request state lives in static fields shared by every
 * caller.
 */
public class DubManager {

	/**
	 * Name of the private SharedPreferences file; in the shown code it holds only the policy flag.
	 */
	private final static String DUB_PREFERENCES = "Dub_Preferences";

	/**
	 * Key of the boolean policy flag; an absent key reads as false.
	 */
	private final static String IS_DUB_POLICY_ACCEPTED = "Is_Dub_Policy_Accepted";

	/**
	 * Opened by the constructor, so it is null until getInstance has run once.
	 */
	private static SharedPreferences dubPreferences;

	/**
	 * Random code of the latest registration request; the registration handler ignores
	 * ACTION_FETCHED events carrying any other code. Each tracker field below follows the same
	 * rule for its own request type.
	 */
	private static int mDubRegistrationTracker;

	private static int msendEmailInvitationTracker;

	private static int mexchangeInvitationTracker;

	/**
	 * Last profile parsed by getDubProfile(listener); cleared when each profile reply arrives and
	 * by resetExchangeCard, so it is non-null only after the latest fetch succeeded.
	 */
	private static MasterCardPayloadData dubProfile;

	private static int mGetProfileTracker;

	private static int mGetDubProfilePhotoTracker;

	private static int mDubNotificationTracker;

	private static int mDubAcceptInvitationTracker;

	private static int mDubBlockInvitationTracker;

	private static int mDubGpsAcceptTracker;

	private static int mDubContactSearchTracker;

	private static DubManager instance = null;

	/**
	 * Holds the service token table that the authenticated requests read and that registerUser
	 * fills.
	 */
	private final DubLoginManager dubLoginManagerInstance = DubLoginManager.getInstance();

	/**
	 * Service root chosen in the constructor from the Dub_url resource; every endpoint below is
	 * this root plus a path resource.
	 */
	private static String DubDomain = null;

	private static String Dub_Registration_Url = null;

	private static String Dub_Send_Email_Invitation_Url = null;

	private static String Dub_profile_Url = null;

	private static String Dub_Exchange_In_Person_Url = null;

	/**
	 * Only the root; the card-specific path is appended per request in getDubProfilePicture.
	 */
	private static String Dub_Profile_Photo_Base_Url = null;

	private static String Dub_Get_Notifications_url = null;

	private static String Dub_Accept_Invitation_url = null;

	private static String Dub_Block_Invitation_URl = null;

	private static String Dub_Gps_Accept_Url = null;

	private static String Dub_Contact_Search_Url = null;

	/**
	 * Shared by all request methods; each call replaces it with a new handler, so resetDubManager
	 * can reach only the most recent one.
	 */
	private static PubSub mPubSub = null;

	/**
	 * Contact set through setSelectedProfile for sendInvitation to send; cleared when that send
	 * gets its reply and by resetExchangeCard.
	 */
	private static Contacts.Item selectedDirectoryProfile = null;

	/**
	 * Latest GPS fix as decimal strings, written by MyLocationListener and read by exchangeCard;
	 * both stay unset until a first fix arrives.
	 */
	private String lat;

	private String longt = null;

	/**
	 * Fetched anew on each exchangeCard call; MyLocationListener uses it to remove itself.
	 */
	private LocationManager locationMgr = null;

	/**
	 * Listener from the latest exchangeCard call, kept so the next call can cancel it if it never
	 * got a fix.
	 */
	private MyLocationListener myLocListener = null;

	/**
	 * Reads every endpoint path from string resources and writes the static URL fields, so each
	 * construction sets them all again.
	 */
	private DubManager() {

		final Context context = ApplicationContextManager.getInstance().getApplicationContext();

		String domain = context.getResources().getString(R.string.Dub_url);

		// The switch compares case-insensitively, so "INT" or "Qa" also select their roots; any
		// other value falls through to the production root.
		if (domain.equalsIgnoreCase("int")) {
			DubDomain = context.getResources().getString(R.string.Dub_url_int);

		} else if (domain.equalsIgnoreCase("qa"))
			DubDomain = context.getResources().getString(R.string.Dub_url_qa);
		else
			DubDomain = context.getResources().getString(R.string.Dub_url_prod);

		final String DubRegistrationUrl = context.getResources().getString(R.string.Dub_Registration_url);

		final String DubSendEmailInvitationUrl = context.getResources().getString(R.string.Dub_Send_Email_Invitation_Url);

		final String DubprofileUrl = context.getResources().getString(R.string.Dub_profile_Url);

		final String DubExchangeInPersonUrl = context.getResources().getString(R.string.Dub_Exchange_In_Person_Url);

		final String DubGetNotificationsurl = context.getResources().getString(R.string.Dub_Get_Notifications_url);

		final String DubAcceptInvitationurl = context.getResources().getString(R.string.Dub_Accept_Invitation_url);

		final String DubBlockInvitationURl = context.getResources().getString(R.string.Dub_Block_Invitation_URl);

		final String DubGpsAcceptUrl = context.getResources().getString(R.string.Dub_Gps_Accept_Url);

		final String DubContactSearchAcceptUrl = context.getResources().getString(R.string.Dub_Contact_Search_Url);

		// Each endpoint is plain string concatenation, so the path resources must carry any
		// separator that the root lacks.
		Dub_Registration_Url = DubDomain + DubRegistrationUrl;
		Dub_Send_Email_Invitation_Url = DubDomain + DubSendEmailInvitationUrl;
		Dub_profile_Url = DubDomain + DubprofileUrl;
		Dub_Exchange_In_Person_Url = DubDomain + DubExchangeInPersonUrl;
		Dub_Profile_Photo_Base_Url = DubDomain;
		Dub_Get_Notifications_url = DubDomain + DubGetNotificationsurl;
		Dub_Accept_Invitation_url = DubDomain + DubAcceptInvitationurl;
		Dub_Block_Invitation_URl = DubDomain + DubBlockInvitationURl;
		Dub_Gps_Accept_Url = DubDomain + DubGpsAcceptUrl;
		Dub_Contact_Search_Url = DubDomain + DubContactSearchAcceptUrl;
		// MODE_PRIVATE keeps the file readable only by this app.
		dubPreferences = context.getSharedPreferences(DUB_PREFERENCES, Context.MODE_PRIVATE);

	}

	/**
	 * The object is created on the first call; every later call returns that same object.
	 */
	public static DubManager getInstance() {
		if (instance == null) {
			instance = new DubManager();
		}

		return instance;
	}

	public void registerUser(final String firstName, final String lastName, final String jobTitle, final String company, final String password, final String phoneNumber, final String emailID,
			final IDubEventListener listener) {

		// Any exception while building or raising the request lands in the catch below and reaches
		// the listener as code 1001 with a null value; exceptions thrown later inside handle run
		// outside this try.
		try {

			// Email and password are both required; if either is empty, the listener gets code 0
			// with the fixed message and nothing is sent.
			if (!AndroidUtils.isEmpty(emailID) && !AndroidUtils.isEmpty(password)) {
				if (!AndroidUtils.isEmpty(Dub_Registration_Url)) {

					final Random typeGenerator = new Random();

					// The handler is built before the request so it can be registered first; it
					// reacts only to ACTION_FETCHED carrying this call's tracker code.
					mPubSub = new PubSub() {

						@Override
						protected void handle(int id, int code, Response resp) {

							if (id == C.ACTION_FETCHED && code == mDubRegistrationTracker) {

								// Unregistering first makes the handler fire at most once, even
								// though this PubSub stays in the static field.
								unregister(C.ACTION_FETCHED);

								// A reply counts as good only when it is not flagged as an error
								// and carries no error text; otherwise that text goes to the
								// listener unchanged.
								if (!resp.isError() && AndroidUtils.isEmpty(resp.getErrorText())) {

									if (resp.getPayload() == null) {
										listener.handleResponse(id, "payload is null");
									} else if (resp.getPayload() instanceof JsonModel) {

										// The same JSON payload is read through several views: the
										// collection for its result flag and errors, and CardData
										// for the created card.
										final DTOCollection collection = DTOCollection.cast(resp.getPayload());
										final ErrorCollection errorCollection = collection.getErrorCollection();
										final CardData cards = CardData.cast(resp.getPayload());
										final CardData.Item[] cardDataItems = cards.getChildren();
										final boolean isResultTrue = collection.isResultTrue();
										// Example: result false, zero cards and two error items
										// give the listener the first error item. Result true with
										// one card stores the token and passes that card. Any
										// other mix, such as result false with cards present,
										// falls to the generic message.
										if (!isResultTrue && cardDataItems.length == 0 && errorCollection.getChildren().length > 0) {
											listener.handleResponse(id, errorCollection.getChildren()[0]);
										} else if (isResultTrue && cardDataItems.length > 0) {

											// The token comes from the first SecurityTokenData
											// child of the same collection.
											final SecurityTokenData token = SecurityTokenData.cast(collection);

											final SecurityTokenData.Item dataItem = token.getChildren()[0];

											final Hashtable<String, String> mSecurityToken = new Hashtable<String, String>();

											mSecurityToken.put("ServiceAccessId", dataItem.getString("ServiceAccessId"));
											mSecurityToken.put("SharedHashKey", dataItem.getString("SharedHashKey"));

											// These three calls hand the fresh token to
											// DubLoginManager, where later requests read it
											// through getmSecurityTokenDataItem. They run before
											// the listener is told, so the listener can start
											// authenticated calls straight away.
											dubLoginManagerInstance.setmSecurityTokenDataItem(mSecurityToken);
											dubLoginManagerInstance.setValidCredentials(true);
											dubLoginManagerInstance.setSecurityToken();

											listener.handleResponse(id, cardDataItems[0]);
										} else {
											listener.handleResponse(id, "unknown problem occured");
										}
									} else {
										// A payload that is present but not JSON is reported as
										// code 1001 with no value.
										listener.handleResponse(1001, null);
									}

								} else {
									listener.handleResponse(id, resp.getErrorText());
								}

							}

						}

					};

					final RegistrationData regisrtationData = new RegistrationData();

					// MobileNumber is always sent, as an empty string when no number was given.
					// The company, title and name fields below are left out entirely when empty.
					if (!AndroidUtils.isEmpty(phoneNumber))
						regisrtationData.set("MobileNumber", phoneNumber);
					else
						regisrtationData.set("MobileNumber", "");

					regisrtationData.set("Email", emailID);
					regisrtationData.set("Password", password);
					regisrtationData.set("SendWelcomeEmail", true);
					if (!AndroidUtils.isEmpty(company))
						regisrtationData.set("Company", company);
					if (!AndroidUtils.isEmpty(jobTitle))
						regisrtationData.set("JobTitle", jobTitle);
					if (!AndroidUtils.isEmpty(lastName))
						regisrtationData.set("LastName", lastName);
					if (!AndroidUtils.isEmpty(firstName))
						regisrtationData.set("FirstName", firstName);

					final DTODub dto = new DTODub(Dub_Registration_Url);

					dto.addDubData(regisrtationData);

					// nextInt(Integer.MAX_VALUE) yields 0 through Integer.MAX_VALUE - 1, so codes
					// are never negative. The field is written before raise so the handler
					// compares against this request.
					mDubRegistrationTracker = typeGenerator.nextInt(Integer.MAX_VALUE);

					final Request r = new Request(Dub_Registration_Url);

					r.setPayload(dto);
					// Every request in this class sets CACHE_REPLACE.
					r.setCacheFlag(Request.CACHE_REPLACE);

					// Registration comes before raise so the handler is already subscribed when
					// the fetched event is published.
					mPubSub.register(C.ACTION_FETCHED);
					mPubSub.raise(C.ACTION_FETCH, mDubRegistrationTracker, r);

				} else {
					// A null or empty registration endpoint, as before getInstance has run, is
					// reported as 1001 with a null value.
					listener.handleResponse(1001, null);
				}

			} else {
				final String errorMessage = "Email Address can not be empty";
				listener.handleResponse(0, errorMessage);

			}

		} catch (final Exception e) {
			Log.e("Dub MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);

		}

	}

	/**
	 * Reads the flag written by setDubPolicyAccepted and returns false until it has been stored as
	 * true. getInstance must have run first, because dubPreferences is null before that.
	 */
	public boolean isPolicyAccepted() {
		return dubPreferences.getBoolean(IS_DUB_POLICY_ACCEPTED, false);
	}

	public void setDubPolicyAccepted(final boolean accepted) {

		// commit writes synchronously and returns a success flag, which is not used here.
		final SharedPreferences.Editor editor = dubPreferences.edit();
		editor.putBoolean(IS_DUB_POLICY_ACCEPTED, accepted);
		editor.commit();

	}

	public void sendInvitation(String requestorCardId, String recipientEmail, String optionalMessage, final IDubEventListener listener) {

		try {

			// All three must hold: the endpoint, a non-empty card id, and a profile set through
			// setSelectedProfile. If any one is missing, the listener gets code 0 with the
			// endpoint message.
			if (!AndroidUtils.isEmpty(Dub_Send_Email_Invitation_Url) && !AndroidUtils.isEmpty(requestorCardId) && selectedDirectoryProfile != null) {

				final Random typeGenerator = new Random();

				mPubSub = new PubSub() {

					@Override
					protected void handle(int id, int code, Response resp) {

						if (id == C.ACTION_FETCHED && code == msendEmailInvitationTracker) {

							unregister(C.ACTION_FETCHED);

							// The selected profile is cleared as soon as the reply arrives,
							// whatever its outcome, so a retry needs setSelectedProfile again.
							selectedDirectoryProfile = null;

							if (!resp.isError() && AndroidUtils.isEmpty(resp.getErrorText())) {

								if (resp.getPayload() == null) {
									listener.handleResponse(id, "Send Card Response's Payload is Null");
								} else if (resp.getPayload() instanceof JsonModel) {

									final DTOCollection collection = DTOCollection.cast(resp.getPayload());

									final ContactData data = ContactData.cast(collection);

									// Success means at least one ContactData child, and the
									// listener gets the first one. Otherwise it gets the first
									// error's FriendlyErrorMessage, or a fixed text when there are
									// no errors.
									if (data != null && data.getChildren().length > 0) {
										listener.handleResponse(id, data.getChildren()[0]);
									} else {
										final ErrorCollection errors = ErrorCollection.cast(collection);

										if (errors != null && errors.getChildren().length > 0) {
											listener.handleResponse(id, errors.getChildren()[0].getString("FriendlyErrorMessage"));
										} else {
											listener.handleResponse(id, "Unable to exchange the card.");
										}

									}
								} else {
									listener.handleResponse(1001, null);
								}

							} else {
								listener.handleResponse(id, resp.getErrorText());
							}

						}

					}

				};

				// If no token table is held, calling get on null throws and the catch reports
				// 1001.
				final Hashtable<String, String> tokenData = dubLoginManagerInstance.getmSecurityTokenDataItem();

				final SecurityToken st = new SecurityToken(tokenData.get("ServiceAccessId"), tokenData.get("SharedHashKey"), Dub_Send_Email_Invitation_Url);

				final InvitationData id = new InvitationData();

				// The recipient is the e-mail address the user entered.
				id.set("DataToNotifyRecipient", recipientEmail);
				// The notification type is fixed to Email for this call.
				id.set("RecipientNotificationTypeName", "Email");

				if (!AndroidUtils.isEmpty(optionalMessage)) {
					id.set("InvitationMessage", optionalMessage);
				}

				// Tags holds exactly one entry: the stored default tag, or an empty string when
				// none is stored.
				final ObjectArray oa = new ObjectArray();

				oa.add(retrievePersistConnectDefaultTag());
				id.set("Tags", oa);

				// parseInt throws NumberFormatException for a non-numeric id, and the catch turns
				// that into code 1001.
				id.set("RequestorCardId", Integer.parseInt(requestorCardId));

				new ContactData();

				final Contacts.Item sharedProfile = selectedDirectoryProfile;

				// The profile is rebuilt from its JSON text into a new Contacts.Item, and the
				// edits below are made on that rebuilt item.
				final Contacts.Item contact = new Contacts.Item(new JsonModel(sharedProfile.toJson()));

				// Every sub-collection item gets sourceContextId 0, and each group is skipped when
				// its accessor returns null.
				if (contact.getAddresses() != null) {
					final Addresses.Item[] addressesItems = contact.getAddresses().getChildren();

					for (int addressIndex = 0; addressIndex < addressesItems.length; addressIndex++) {

						addressesItems[addressIndex].set("sourceContextId", 0);

						// Addresses also get lowercase keys filled from the typed getters, and
						// these are overwritten each time. address1 and countryname are set only
						// when absent, so values already present are kept.
						addressesItems[addressIndex].set("addresstype", addressesItems[addressIndex].getType());
						addressesItems[addressIndex].set("stateorprovince", addressesItems[addressIndex].getStateOrProvince());
						addressesItems[addressIndex].set("city", addressesItems[addressIndex].getCity());

						if (addressesItems[addressIndex].get("address1") == null)
							addressesItems[addressIndex].set("address1", addressesItems[addressIndex].getStreetAddress());

						if (addressesItems[addressIndex].get("countryname") == null)
							addressesItems[addressIndex].set("countryname", addressesItems[addressIndex].getCountry());
					}
				}

				if (contact.getEmails() != null) {
					final Emails.Item[] emailItems = contact.getEmails().getChildren();

					for (int emailIndex = 0; emailIndex < emailItems.length; emailIndex++) {
						emailItems[emailIndex].set("sourceContextId", 0);
					}
				}

				if (contact.getUrls() != null) {
					final Urls.Item[] urlItems = contact.getUrls().getChildren();

					for (int urlIndex = 0; urlIndex < urlItems.length; urlIndex++) {
						urlItems[urlIndex].set("sourceContextId", 0);
					}
				}

				if (contact.getIms() != null) {
					final InstantMessengers.Item[] imsItems = contact.getIms().getChildren();

					for (int imsIndex = 0; imsIndex < imsItems.length; imsIndex++) {
						imsItems[imsIndex].set("sourceContextId", 0);
					}
				}

				if (contact.getPhoneNumbers() != null) {
					final Phones.Item[] phoneItems = contact.getPhoneNumbers().getChildren();

					for (int phoneIndex = 0; phoneIndex < phoneItems.length; phoneIndex++) {
						phoneItems[phoneIndex].set("sourceContextId", 0);
					}
				}

				if (contact.getOrganizations() != null) {
					final Organizations.Item[] orgItems = contact.getOrganizations().getChildren();

					for (int orgIndex = 0; orgIndex < orgItems.length; orgIndex++) {
						orgItems[orgIndex].set("sourceContextId", 0);
					}
				}

				if (contact.getSocialProfiles() != null) {
					final SocialProfiles.Item[] socialProfileItems = contact.getSocialProfiles().getChildren();

					for (int socialProfileIndex = 0; socialProfileIndex < socialProfileItems.length; socialProfileIndex++) {
						socialProfileItems[socialProfileIndex].set("sourceContextId", 0);
					}
				}

				// The edited contact is sent as ContactData, added after the invitation item in
				// the same DTO.
				final ContactData contactData = ContactData.cast(contact);

				final DTODub dto = new DTODub(Dub_Send_Email_Invitation_Url);

				dto.setSecurityToken(st);

				dto.addDubData(id);
				dto.addDubData(contactData);

				msendEmailInvitationTracker = typeGenerator.nextInt(Integer.MAX_VALUE);

				// This request, like those in exchangeCard and acceptGpsInvitation, passes
				// Credentials.getInstance() along with the URL.
				final Request r = new Request(Dub_Send_Email_Invitation_Url, Credentials.getInstance());

				r.setPayload(dto);
				r.setCacheFlag(Request.CACHE_REPLACE);

				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, msendEmailInvitationTracker, r);

			} else {
				listener.handleResponse(0, "cannot send card, serivce endpoint is missing");
			}

		} catch (Exception e) {
			Log.e("Dub MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}

	}

	public void exchangeCard(final int cardIdToBeShared, final IDubEventListener listener) {

		try {

			if (!AndroidUtils.isEmpty(Dub_Exchange_In_Person_Url)) {

				final Random typeGenerator = new Random();

				mPubSub = new PubSub() {

					@Override
					protected void handle(int id, int code, Response resp) {
						if (id == C.ACTION_FETCHED && code == mexchangeInvitationTracker) {

							unregister(C.ACTION_FETCHED);

							if (!resp.isError() && AndroidUtils.isEmpty(resp.getErrorText())) {

								if (resp.getPayload() == null) {
									listener.handleResponse(id, "Exchnage In Person responses's payload in null");
								} else if (resp.getPayload() instanceof JsonModel) {

									final DTOCollection collection = DTOCollection.cast(resp.getPayload());

									final CardData invitorCard = CardData.cast(collection);

									final ErrorCollection errorCollection = ErrorCollection.cast(collection);

									// On success the listener gets the whole array of card items
									// rather than just the first. Otherwise it gets the first
									// error item, or a fixed message.
									if (collection.isResultTrue() && invitorCard.getChildren().length > 0) {
										listener.handleResponse(id, invitorCard.getChildren());

									} else if (errorCollection.getChildren().length > 0) {
										listener.handleResponse(id, errorCollection.getChildren()[0]);
									} else {
										listener.handleResponse(id, "Unknown Problem occurred while exchanging the card in person");
									}

								}
							} else {
								// A failed reply passes its error text straight to the listener.
								listener.handleResponse(id, resp.getErrorText());
							}

						}
					}

				};

				// Cell tower data is added to the payload ahead of the GPS item.
				final CellTowerData ctd = Util.getCellTowerData();

				final Hashtable<String, String> tokenData = dubLoginManagerInstance.getmSecurityTokenDataItem();

				final SecurityToken st = new SecurityToken(tokenData.get("ServiceAccessId"), tokenData.get("SharedHashKey"), Dub_Exchange_In_Person_Url);

				final GPSInviteData gid = new GPSInviteData();

				gid.set("CardId", cardIdToBeShared);

				locationMgr = (LocationManager) ApplicationContextManager.getInstance().getApplicationContext()
						.getSystemService(Context.LOCATION_SERVICE);

				// A listener left from an earlier call that got no fix is removed first.
				if (myLocListener != null) {
					locationMgr.removeUpdates(myLocListener);
				}
				// Updates use the GPS provider with zero minimum time and distance, so the first
				// available fix is delivered; the listener then removes itself.
				myLocListener = new MyLocationListener();
				// Without location permission this call throws a SecurityException, which the
				// catch below reports as 1001.
				locationMgr
						.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, myLocListener);

				// Location callbacks are delivered after this method returns, so the coordinates
				// sent here come from a fix that followed an earlier call. On the first call, or
				// with no fix yet, Latitude and Longitude are left out, and both must be set for
				// either to be sent.
				if (!U.isEmpty(lat) && !U.isEmpty(longt)) {
					gid.set("Longitude", longt);
					gid.set("Latitude", lat);
				}

				final DTODub dto = new DTODub(Dub_Exchange_In_Person_Url);

				dto.setSecurityToken(st);

				dto.addDubData(ctd);
				dto.addDubData(gid);

				mexchangeInvitationTracker = typeGenerator.nextInt(Integer.MAX_VALUE);

				final Request r = new Request(Dub_Exchange_In_Person_Url, Credentials.getInstance());

				r.setPayload(dto);
				r.setCacheFlag(Request.CACHE_REPLACE);

				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mexchangeInvitationTracker, r);

			} else {
				listener.handleResponse(0, "Exchange In Person Service End Point is null");
			}

		} catch (final Exception e) {
			e.printStackTrace();
			listener.handleResponse(1001, null);
		}

	}

	/**
	 * Stops the most recent handler from receiving ACTION_FETCHED, so a pending reply to the
	 * latest request produces no callback. Handlers replaced before it are not reached by this
	 * call.
	 */
	public void resetDubManager() {

		if (mPubSub != null)
			mPubSub.unregister(C.ACTION_FETCHED);

	}

	/**
	 * Must be called before sendInvitation, which refuses to run while the selected profile is
	 * null.
	 */
	public void setSelectedProfile(Contacts.Item selectedProfile) {
		selectedDirectoryProfile = selectedProfile;
	}

	public Contacts.Item getSelectedProfile() {
		return selectedDirectoryProfile;
	}

	/*
	 * GetNotifications
	 */

	void getNotifications(final boolean forceUpdate, final IDubEventListener listener) {

		// Follows the same request flow as the other calls, with a plain request carrying only the
		// token and a list filter.
		try {

			if (!AndroidUtils.isEmpty(Dub_Get_Notifications_url)) {

				final Random typeGenerator = new Random();

				mPubSub = new PubSub() {

					@Override
					protected void handle(int id, int code, Response resp) {

						if (id == C.ACTION_FETCHED && code == mDubNotificationTracker) {

							unregister(C.ACTION_FETCHED);

							// Unlike registerUser, a reply is treated as failed only when it is
							// flagged as an error and also carries text. An error flag with empty
							// text falls through to the payload checks.
							if (resp.isError() && !AndroidUtils.isEmpty(resp.getErrorText())) {
								listener.handleResponse(id, resp.getErrorText());
							} else if (resp.getPayload() == null) {
								listener.handleResponse(id, "Get Dub Notifications responses's payload in null");
							} else if (resp.getPayload() instanceof JsonModel) {

								final DTOCollection listData = DTOCollection.cast(resp.getPayload());

								// Each InvitationData child becomes one
								// DubNotificationMessageDataItem, kept in order, and the listener
								// receives the whole Vector.
								final JsonModel[] invitationDataItems = listData.getChildren("InvitationData");

								final Vector<Object> dubNotificationDataItems = new Vector<Object>();

								for (int index = 0; index < invitationDataItems.length; index++) {

									final DubNotificationMessageDataItem notificationDataItem = new DubNotificationMessageDataItem(invitationDataItems[index]);

									dubNotificationDataItems.add(notificationDataItem);

								}

								listener.handleResponse(id, dubNotificationDataItems);

							} else {
								listener.handleResponse(1001, null);
							}

						}

					}

				};

				final Hashtable<String, String> tokenData = dubLoginManagerInstance.getmSecurityTokenDataItem();

				final SecurityToken st = new SecurityToken(tokenData.get("ServiceAccessId"), tokenData.get("SharedHashKey"), Dub_Get_Notifications_url);

				final ListFilterData filterData = new ListFilterData();

				// Only the first page is requested: pages of 30, with a cap of 100 records.
				filterData.set("PageSize", 30);
				filterData.set("MaxRecords", 100);
				filterData.set("Page", 1);

				final DTODub dto = new DTODub(Dub_Get_Notifications_url);

				dto.setSecurityToken(st);

				dto.addDubData(filterData);

				mDubNotificationTracker = typeGenerator.nextInt(Integer.MAX_VALUE);

				final Request request = new Request(Dub_Get_Notifications_url);

				request.setPayload(dto);
				request.setCacheFlag(Request.CACHE_REPLACE);

				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mDubNotificationTracker, request);

			} else {
				listener.handleResponse(0, "Get Dub Notifications Endpoint is not found");
			}

		} catch (final Exception e) {
			Log.e("Dub MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);

		}
	}

	/*
	 * GetContacts
	 */

	public void getContacts(final boolean forceUpdate, final String searchCriteria, final IDubEventListener listener) {

		// Works like getNotifications, except that a flagged error with text goes to the app's
		// ErrorHandle with RESPONSE_HANDLE_SCREEN and code 1001, not straight to the listener.
		try {

			if (!AndroidUtils.isEmpty(Dub_Contact_Search_Url)) {

				final Random typeGenerator = new Random();

				mPubSub = new PubSub() {

					@Override
					protected void handle(int id, int code, Response resp) {

						if (id == C.ACTION_FETCHED && code == mDubContactSearchTracker) {

							unregister(C.ACTION_FETCHED);

							if (resp.isError() && !AndroidUtils.isEmpty(resp.getErrorText())) {
								final ErrorHandle errHandler = ApplicationContextManager.getInstance().getErrorHandler();
								errHandler.processError(resp, 1001, ErrorHandle.RESPONSE_HANDLE_SCREEN, listener);
							} else if (resp.getPayload() == null) {
								listener.handleResponse(id, "Get Dub Contacts responses's payload in null");
							} else if (resp.getPayload() instanceof JsonModel) {

								final DTOCollection r = DTOCollection.cast(resp.getPayload());

								// If either cast yields null, the listener gets 1001 with no
								// value.
								if (r != null) {

									final ContactData c = ContactData.cast(resp.getPayload());

									if (c != null) {
										final Vector<Object> dubContactDataItems = new Vector<Object>();
										ContactData.Item cd;

										// Every ContactData item is wrapped in a ContactsDataItem
										// in enumeration order.
										final Enumeration e = c.getEnumeration();
										while (e.hasMoreElements()) {
											cd = (ContactData.Item) e.nextElement();
											dubContactDataItems.add(new ContactsDataItem(cd));

										}

										listener.handleResponse(id, dubContactDataItems);
									} else {
										listener.handleResponse(1001, null);
									}

								} else {
									listener.handleResponse(1001, null);
								}

							}

						}

					}

				};

				final Hashtable<String, String> tokenData = dubLoginManagerInstance.getmSecurityTokenDataItem();

				final String serviceAccessId = tokenData.get("ServiceAccessId");
				final String shareHashKey = tokenData.get("SharedHashKey");

				final SecurityToken st = new SecurityToken(serviceAccessId, shareHashKey, Dub_Contact_Search_Url);

				final ListFilterData filterData = new ListFilterData();

				// Paging and count fields are sent as zero or empty placeholders alongside the
				// real filter fields.
				filterData.set("TotalCount", 0);
				filterData.set("AlphabetArray", new ObjectArray());
				filterData.set("TotalPages", 0);
				filterData.set("EndPage", 0);
				filterData.set("SortOrder", "");
				filterData.set("SortField", "");
				filterData.set("TotalResults", 0);
				filterData.set("ExcludeFields", new ObjectArray());

				final ObjectArray oa = new ObjectArray();

				oa.add(retrievePersistConnectDefaultTag());
				filterData.set("Tags", oa);

				// A null or empty search sends an empty Keyword instead of leaving the key out.
				if (searchCriteria != null && searchCriteria.length() > 0) {
					filterData.set("Keyword", searchCriteria);
				} else {
					filterData.set("Keyword", "");
				}

				filterData.set("StartPage", 0);

				// One criteria filter is sent, a map that ties a fixed criteria value to the tags
				// property of ContactData, alongside the Tags list above.
				final ObjectArray criteriaFilters = new ObjectArray();
				final Hashtable<String, Object> hCriteriaFilters = new Hashtable<String, Object>();
				hCriteriaFilters.put("Criteria", "Personify");
				hCriteriaFilters.put("DTOType", "ContactData");
				hCriteriaFilters.put("DTOPropertyName", "tags");
				criteriaFilters.add(hCriteriaFilters);
				filterData.set("CriteriaFilters", criteriaFilters);

				// Page 1 of 125 records is requested, with MaxRecords sent as 0.
				filterData.set("PageSize", 125);
				filterData.set("MaxRecords", 0);
				filterData.set("Page", 1);

				final DTODub dto = new DTODub(Dub_Contact_Search_Url);

				dto.setSecurityToken(st);

				dto.addDubData(filterData);

				mDubContactSearchTracker = typeGenerator.nextInt(Integer.MAX_VALUE);

				final Request request = new Request(Dub_Contact_Search_Url);

				request.setPayload(dto);
				request.setCacheFlag(Request.CACHE_REPLACE);

				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mDubContactSearchTracker, request);

			} else {
				listener.handleResponse(0, "Get Dub Contact Search Endpoint is not found");
			}

		} catch (final Exception e) {
			Log.e("Dub MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);

		}
	}

	/**
	 * Returns the stored dubConnectDefaultTag, or an empty string when the key is missing or holds
	 * null, so callers never add null to Tags.
	 */
	private String retrievePersistConnectDefaultTag() {
		String dubConnectDefaultTag = "";
		Persistence p = Persistence.getInstance();
		if (p.contains("dubConnectDefaultTag") && p.getString("dubConnectDefaultTag") != null) {
			dubConnectDefaultTag = p.getString("dubConnectDefaultTag");
		}
		return dubConnectDefaultTag;
	}

	/*
	 * Profile
	 */

	public void getDubProfile(final IDubEventListener listener) {

		// Sends a DTO that holds only the security token; the profile comes back as a JSON
		// payload.
		try {

			if (!AndroidUtils.isEmpty(Dub_profile_Url)) {

				final Random typeGenerator = new Random();

				mPubSub = new PubSub() {

					@Override
					protected void handle(int id, int code, Response resp) {

						if (id == C.ACTION_FETCHED && code == mGetProfileTracker) {

							// The cached profile is cleared on every reply, before the outcome is
							// known, so it holds a value only after a successful parse.
							dubProfile = null;
							unregister(C.ACTION_FETCHED);

							if (!resp.isError() && AndroidUtils.isEmpty(resp.getErrorText())) {

								if (resp.getPayload() == null) {
									listener.handleResponse(id, "Get Profile Response's Payload is Null");
								} else if (resp.getPayload() instanceof JsonModel) {

									final MasterCardPayloadData profile = MasterCardPayloadData.cast(resp.getPayload());

									if (profile != null) {
										dubProfile = profile;
										listener.handleResponse(id, profile);
									} else {

										// When the payload does not cast to a profile, the first
										// error's FriendlyErrorMessage is passed on.
										final ErrorCollection errors = ErrorCollection.cast(resp.getPayload());

										listener.handleResponse(id, errors.getChildren()[0].getString("FriendlyErrorMessage"));

									}

								} else {
									listener.handleResponse(1001, null);
								}

							} else {
								listener.handleResponse(id, resp.getErrorText());
							}

						}

					}

				};

				final Hashtable<String, String> tokenData = dubLoginManagerInstance.getmSecurityTokenDataItem();

				final SecurityToken st = new SecurityToken(tokenData.get("ServiceAccessId"), tokenData.get("SharedHashKey"), Dub_profile_Url);

				final DTODub dto = new DTODub(Dub_profile_Url);

				dto.setSecurityToken(st);

				dto.toJson();

				mGetProfileTracker = typeGenerator.nextInt(Integer.MAX_VALUE);

				final Request request = new Request(Dub_profile_Url);

				request.setPayload(dto);
				request.setCacheFlag(Request.CACHE_REPLACE);

				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mGetProfileTracker, request);

			} else {
				listener.handleResponse(0, "Dub Profile Endpoint is not available");
			}

		} catch (final Exception e) {
			Log.e("Dub MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);

		}
	}

	/**
	 * Returns the profile cached by the latest successful getDubProfile(listener). It is null
	 * before that, after a failed fetch, or after resetExchangeCard.
	 */
	public static MasterCardPayloadData getDubProfile() {
		return dubProfile;
	}

	public void getDubProfilePicture(final String cardID, final IDubEventListener listener) {

		try {

			// Both a card id and the service root are required; otherwise the listener gets code 0
			// with a fixed message.
			if (!AndroidUtils.isEmpty(cardID) && !AndroidUtils.isEmpty(Dub_Profile_Photo_Base_Url)) {

				String mEndPoint = Dub_Profile_Photo_Base_Url;

				final Random typeGenerator = new Random();

				mPubSub = new PubSub() {

					@Override
					protected void handle(int id, int code, Response resp) {

						if (id == C.ACTION_FETCHED && code == mGetDubProfilePhotoTracker) {

							unregister(C.ACTION_FETCHED);

							if (!resp.isError() && AndroidUtils.isEmpty(resp.getErrorText())) {

								if (resp.getPayload() == null) {
									listener.handleResponse(id, "Get Profile Imge Response's Payload is Null");
								} else if (resp.getPayload() instanceof BinaryModel) {

									// Only a BinaryModel reply is accepted, and its raw data goes
									// to the listener. A JSON or other payload type gets code
									// 1001.
									final BinaryModel binaryModel = BinaryModel.cast(resp.getPayload());

									if (binaryModel != null) {
										listener.handleResponse(id, binaryModel.getData());
									} else {
										listener.handleResponse(id, "Get Profile Imge Response's Payload is Null");
									}

								} else {
									listener.handleResponse(1001, null);
								}

							} else {
								listener.handleResponse(id, resp.getErrorText());
							}

						}

					}

				};

				final Hashtable<String, String> tokenData = dubLoginManagerInstance.getmSecurityTokenDataItem();

				// The URL is the root plus a path built from the card id and both token values.
				// This request carries no payload.
				mEndPoint = mEndPoint + DTODub.getCardPhotoPath(cardID, tokenData.get("ServiceAccessId"), tokenData.get("SharedHashKey"));

				mGetDubProfilePhotoTracker = typeGenerator.nextInt(Integer.MAX_VALUE);

				final Request request = new Request(mEndPoint);

				request.setCacheFlag(Request.CACHE_REPLACE);

				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mGetDubProfilePhotoTracker, request);

			} else {
				listener.handleResponse(0, "No Profile Image Available");
			}

		} catch (final Exception e) {
			Log.e("Dub MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);

		}
	}

	/**
	 * Clears both the selected contact and the cached profile; sendInvitation then fails its
	 * precondition until setSelectedProfile is called again.
	 */
	public void resetExchangeCard() {
		selectedDirectoryProfile = null;
		dubProfile = null;
	}

	/*
	 * Accept Invitation
	 */

	public void acceptInvitation(final int invitationId, final IDubEventListener listener) {

		// Sends one InvitationData item carrying only the invitation id.
		try {

			if (!AndroidUtils.isEmpty(Dub_Accept_Invitation_url)) {

				final Random typeGenerator = new Random();

				mPubSub = new PubSub() {

					@Override
					protected void handle(int id, int code, Response resp) {

						if (id == C.ACTION_FETCHED && code == mDubAcceptInvitationTracker) {

							// id equals C.ACTION_FETCHED inside this branch, so this unregisters
							// the same event as the other handlers do.
							unregister(id);

							if (!resp.isError() && AndroidUtils.isEmpty(resp.getErrorText())) {

								if (resp.getPayload() == null) {
									listener.handleResponse(id, "Dub Accept Invitation's response payload is null");
								} else if (resp.getPayload() instanceof JsonModel) {

									final DTOCollection collection = DTOCollection.cast(resp.getPayload());

									final ErrorCollection errorCollection = collection.getErrorCollection();

									final CardData cardData = CardData.cast(collection);

									// Success needs the result flag, the success flag and at least
									// one card, and the listener then gets the first card.
									if (collection.isResultTrue() && collection.isSuccess() && cardData != null && cardData.getChildren().length > 0) {

										listener.handleResponse(id, cardData.getChildren()[0]);

									} else if (errorCollection != null && errorCollection.getChildren().length > 0) {
										listener.handleResponse(id, errorCollection.getChildren()[0]);
									} else {
										listener.handleResponse(id, "unknown error occurred while tried to accept a dub invitation ");
									}

								}

							} else {

								// Failed replies go to the shared ErrorHandle with
								// STRING_HANDLE_SCREEN and code 1001 instead of passing the error
								// text directly.
								final ErrorHandle errHandler = ApplicationContextManager.getInstance().getErrorHandler();
								errHandler.processError(resp, 1001, ErrorHandle.STRING_HANDLE_SCREEN, listener);
							}

						}

					}

				};

				final Hashtable<String, String> tokenData = dubLoginManagerInstance.getmSecurityTokenDataItem();

				final SecurityToken st = new SecurityToken(tokenData.get("ServiceAccessId"), tokenData.get("SharedHashKey"), Dub_Accept_Invitation_url);

				final InvitationData invitationData = new InvitationData();

				invitationData.set("InvitationId", invitationId);

				final DTODub dto = new DTODub(Dub_Accept_Invitation_url);

				dto.setSecurityToken(st);

				dto.addDubData(invitationData);

				mDubAcceptInvitationTracker = typeGenerator.nextInt(Integer.MAX_VALUE);

				final Request request = new Request(Dub_Accept_Invitation_url);

				request.setPayload(dto);
				request.setCacheFlag(Request.CACHE_REPLACE);

				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mDubAcceptInvitationTracker, request);

			} else {
				listener.handleResponse(0, "Dub Accept Invitation Endpoint is not available");
			}

		} catch (final Exception e) {
			Log.e("Dub MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);

		}
	}

	/*
	 * Block Invitation
	 */

	public void blockInvitation(final int invitationId, final IDubEventListener listener) {

		// Uses the same flow and payload shape as acceptInvitation, aimed at the block endpoint.
		try {

			if (!AndroidUtils.isEmpty(Dub_Block_Invitation_URl)) {

				final Random typeGenerator = new Random();

				mPubSub = new PubSub() {

					@Override
					protected void handle(int id, int code, Response resp) {

						if (id == C.ACTION_FETCHED && code == mDubBlockInvitationTracker) {

							unregister(id);

							if (!resp.isError() && AndroidUtils.isEmpty(resp.getErrorText())) {

								if (resp.getPayload() == null) {
									listener.handleResponse(id, "Dub Block Invitation's response payload is null");
								} else if (resp.getPayload() instanceof JsonModel) {

									final DTOCollection collection = DTOCollection.cast(resp.getPayload());

									final ErrorCollection errorCollection = collection.getErrorCollection();

									// Success needs both flags, and the listener gets the whole
									// collection because no card is read from it.
									if (collection.isResultTrue() && collection.isSuccess()) {

										listener.handleResponse(id, collection);
									} else if (errorCollection != null && errorCollection.getChildren().length > 0) {
										listener.handleResponse(id, errorCollection.getChildren()[0]);
									} else {
										listener.handleResponse(id, "unknown error occurred while tried to block a dub invitation ");
									}

								} else {
									listener.handleResponse(1001, null);
								}

							} else {

								final ErrorHandle errHandler = ApplicationContextManager.getInstance().getErrorHandler();
								errHandler.processError(resp, 1001, ErrorHandle.STRING_HANDLE_SCREEN, listener);
							}

						}

					}

				};

				final Hashtable<String, String> tokenData = dubLoginManagerInstance.getmSecurityTokenDataItem();

				final SecurityToken st = new SecurityToken(tokenData.get("ServiceAccessId"), tokenData.get("SharedHashKey"), Dub_Block_Invitation_URl);

				final InvitationData invitationData = new InvitationData();

				invitationData.set("InvitationId", invitationId);

				final DTODub dto = new DTODub(Dub_Block_Invitation_URl);

				dto.setSecurityToken(st);

				dto.addDubData(invitationData);

				mDubBlockInvitationTracker = typeGenerator.nextInt(Integer.MAX_VALUE);

				final Request request = new Request(Dub_Block_Invitation_URl);

				request.setPayload(dto);
				request.setCacheFlag(Request.CACHE_REPLACE);

				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mDubBlockInvitationTracker, request);

			} else {
				listener.handleResponse(0, "Dub Block Invitation Endpoint is not available");
			}

		} catch (final Exception e) {
			Log.e("Dub MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);

		}
	}

	/*
	 * Accept Gps invitation
	 */

	public void acceptGpsInvitation(final int requestorCardId, final String requestorEmail, final int requestorPersonId, final CardData.Item recipeintCard,
			final IDubEventListener listener) {

		// Adds three items to one DTO, in this order: recipient card, requestor card, then the GPS
		// item.
		try {

			if (!AndroidUtils.isEmpty(Dub_Gps_Accept_Url)) {

				final Random typeGenerator = new Random();

				mPubSub = new PubSub() {

					@Override
					protected void handle(int id, int code, Response resp) {

						if (id == C.ACTION_FETCHED && code == mDubGpsAcceptTracker) {

							unregister(id);

							if (!resp.isError() && AndroidUtils.isEmpty(resp.getErrorText())) {

								if (resp.getPayload() == null) {
									listener.handleResponse(id, "Dub Block Invitation's response payload is null");
								} else if (resp.getPayload() instanceof JsonModel) {
									final DTOCollection dtoCollection = DTOCollection.cast(resp.getPayload());

									final ErrorCollection errorCollection = dtoCollection.getErrorCollection();

									// Both flags true passes the collection to the listener.
									// Otherwise any error item is passed first. With no errors,
									// both flags false gives the no-one-else message, and a mixed
									// pair, such as result true with success false, gives the
									// generic message.
									if (dtoCollection.isResultTrue() && dtoCollection.isSuccess())
										listener.handleResponse(id, dtoCollection);
									else if (errorCollection != null && errorCollection.getChildren().length > 0) {
										listener.handleResponse(id, errorCollection.getChildren()[0]);
									} else if (!dtoCollection.isResultTrue() && !dtoCollection.isSuccess()) {
										listener.handleResponse(id, "NoBody else has pressed connect");
									} else {
										listener.handleResponse(id, "Unknown problem occured while exchanging card");
									}

								} else {
									listener.handleResponse(1001, null);
								}

							} else {
								// Unlike accept and block, a failed GPS reply passes its error
								// text straight to the listener.
								listener.handleResponse(id, resp.getErrorText());
							}

						}

					}

				};

				final Hashtable<String, String> tokenData = dubLoginManagerInstance.getmSecurityTokenDataItem();

				final SecurityToken st = new SecurityToken(tokenData.get("ServiceAccessId"), tokenData.get("SharedHashKey"), Dub_Gps_Accept_Url);

				final CardData recipeintCardData = new CardData();

				// The recipient card is reduced to its CardId, Email and PersonId.
				recipeintCardData.set("CardId", recipeintCard.getInt("CardId"));
				recipeintCardData.set("Email", recipeintCard.getString("Email"));
				recipeintCardData.set("PersonId", recipeintCard.getInt("PersonId"));

				final CardData requestorCardData = new CardData();

				requestorCardData.set("CardId", requestorCardId);
				requestorCardData.set("Email", requestorEmail);
				requestorCardData.set("PersonId", requestorPersonId);

				final GPSInviteData gid = new GPSInviteData();

				// GPSInviteData carries the requestor's card id, not the recipient's.
				gid.set("CardId", requestorCardId);

				final DTODub dto = new DTODub(Dub_Gps_Accept_Url);

				dto.setSecurityToken(st);

				dto.addDubData(recipeintCardData);
				dto.addDubData(requestorCardData);
				dto.addDubData(gid);

				mDubGpsAcceptTracker = typeGenerator.nextInt(Integer.MAX_VALUE);

				final Request r = new Request(Dub_Gps_Accept_Url, Credentials.getInstance());

				r.setPayload(dto);
				r.setCacheFlag(Request.CACHE_REPLACE);

				mPubSub.register(C.ACTION_FETCHED);
				mPubSub.raise(C.ACTION_FETCH, mDubGpsAcceptTracker, r);

			} else {
				listener.handleResponse(0, "Dub Gps Accept Endpoint is not available");
			}

		} catch (final Exception e) {
			Log.e("Dub MANAGER, - Exception ", e.getMessage());
			e.printStackTrace();
			listener.handleResponse(1001, null);

		}
	}

	/*
	 * LocationListner
	 */
	private class MyLocationListener implements LocationListener {
		/**
		 * Stores the first fix as decimal strings in the outer fields that exchangeCard reads.
		 */
		public void onLocationChanged(Location loc) {
			lat = String.valueOf(loc.getLatitude());
			longt = String.valueOf(loc.getLongitude());

			// Removing itself after one fix stops further GPS updates. It relies on locationMgr,
			// which exchangeCard set before registering this listener.
			locationMgr.removeUpdates(this);

		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

}
