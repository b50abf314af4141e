/*
 * Collects contact details for Dub registration or, when stored Dub credentials are valid, offers
 * the email and in-person exchange buttons directly. setScreen picks between the two layouts and
 * fills the form from the user's profiles, first fetching the detailed profile when only the basic
 * one is loaded. Pressing an exchange button either opens the exchange screen or calls
 * registerUser, which checks the fields and sends the request through DubManager. handleResponse
 * receives both the registration result and the profile result. On error code 49 or 48 it falls
 * back to tryDubLogin, which opens the exchange screen or the Dub login screen.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenex.api.listeners.IDubEventListener;
import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityScreen;
import com.zaldenex.app.assoc.common.AndroidUtils;
import com.zaldenex.app.assoc.manager.ApplicationContextManager;
import com.zaldenex.app.assoc.manager.DubLoginManager;
import com.zaldenex.app.assoc.manager.DubManager;
import com.zaldenex.app.assoc.manager.LoginManager;
import com.zaldenex.app.assoc.manager.ManagerUtils;
import com.zaldenex.app.assoc.parsers.ConfigParser;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.model.Contacts;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.model.Emails;
import com.zaldenex.framework11.model.Name;
import com.zaldenex.framework11.model.Organizations;
import com.zaldenex.framework11.model.Phones;
import com.zaldenex.framework11.model.Profile;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.model.dub.CardData;
import com.zaldenex.framework11.model.dub.ErrorCollection;
import com.zaldenex.framework11.module.MyCardModule;
import com.zaldenex.framework11.util.ObjectArray;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DubRegistrationScreen extends ActivityScreen{

	private Button      inPersonExchangeButton;
	private Button      emailExchangeButton;
	private Button      cancelButton;
	private Contacts.Item tmarProfile;
	private Profile.Item profileDetail;
	/**
	 * Set by the exchange button that was pressed and read when building the next screen's intent;
	 * it is null until a button is pressed.
	 */
	private ExchangeType  exchangeType;
	private TextView titleTextView;
	private EditText firstName;
	private EditText lastName;
	private EditText title;
	private EditText company; 
	private EditText   phone ;
	private EditText   email;
	private final DubLoginManager dubLoginManager = DubLoginManager.getInstance();
	private final LoginManager loginManager = LoginManager.getInstance();
	private final DubManager dubManager = DubManager.getInstance();
	private Pattern emailPattern;
	/**
	 * Built by registerUser and reused by tryDubLogin, so the fallback login only works after a
	 * registration attempt in this instance.
	 */
	private String dubPassword="";
	/**
	 * Holds the email entered in the form; it is also sent as userId to the Dub login screen.
	 */
	private String dubUserID="";
	/**
	 * Screen this one was opened from, taken from the "screen" intent extra.
	 */
	private String viaScreen=null;
	private boolean isUserLoggedIn;
	/**
	 * Set once the profile request has been started, so it is only made once.
	 */
	private boolean isLoadinProfile=false;
    /**
     * Static, so every instance of this screen shares it. It is set before a registration request
     * and cleared in handleResponse and onCreate, which stops a second request from going out
     * while one is pending.
     */
    private static boolean isRegistring = false;
	/**
	 * Custom message from the screen metadata, shown on the Dub login screen
	 * in place of the server's error message.
	 */
	private String friendlyMsg=null;
	public static final String TAG = "DUB REGISTRATION SCREEN, ";
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		emailPattern = Pattern.compile(emailRegEx);
		titleTextView = (TextView)findViewById(R.id.actiontitle);
		cancelButton = (Button)findViewById(R.id.cancelButton);
		emailExchangeButton = (Button)findViewById(R.id.emailExchange);
		inPersonExchangeButton = (Button)findViewById(R.id.inPersonExchange);
		// Both containers start hidden; setScreen shows one of them.
		findViewById(R.id.containerBeforeDubLogin).setVisibility(View.GONE);
		findViewById(R.id.containerAfterDubLogin).setVisibility(View.GONE);
		isUserLoggedIn = dubLoginManager.isValidCredentials();
		isLoadinProfile=false;
		viaScreen = getIntent().getStringExtra("screen");
        // Exchanges started from the directory only offer email exchange.
        if(viaScreen!=null && viaScreen.equalsIgnoreCase("directory")){
    		inPersonExchangeButton.setVisibility(View.GONE);
        }
		if(metaData != null){	
			if(metaData.containsKey("DubLoginScreenRootVC")) {
				dubLoginAction = (String) metaData.get("DubLoginScreenRootVC");
			}
			if(metaData.containsKey("ExchangeCardScreenRootVC")) {
				dubExchangeAction = (String) metaData.get("ExchangeCardScreenRootVC");
			}
			//Custom error string value, If same error, showed on Dub Login Screen or this screen
			if(metaData.containsKey("dub-alreadyUser-error-msg")) {
				friendlyMsg = (String) metaData.get("dub-alreadyUser-error-msg");
			}
		}
		// Shared by both exchange buttons. The id of the pressed view sets the exchange type
		// before the logged-in check, so the type is set on every path.
		View.OnClickListener exchangeClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if(v.getId() == R.id.emailExchange) {
					setScreenTracker("Email Exchange");
					exchangeType = ExchangeType.EMAIL_EXCHANGE;
				}
				else {
					setScreenTracker("Person Exchange");
					exchangeType = ExchangeType.IN_PERSON_EXCHANGE;
				}
				if(isUserLoggedIn) {
					// Valid credentials are not enough on their own: the security token item must
					// also be present. With valid credentials but no token, only a toast is shown.
					// If the credentials have become invalid since the last check, the click does
					// nothing.
					if(dubLoginManager.isValidCredentials() && dubLoginManager.getmSecurityTokenDataItem()!=null){
						if (!isFinishing()){
							navigateToExchangeScreen();
						}
					}else if(dubLoginManager.isValidCredentials() && dubLoginManager.getmSecurityTokenDataItem()==null){
						Toast promptMessage = Toast.makeText(DubRegistrationScreen.this, "Stored credentials not yet validated, please try after few seconds", Toast.LENGTH_SHORT);
						promptMessage.show(); 
					}
				}
				else {
					registerUser();
				}
			}
		};
		inPersonExchangeButton.setOnClickListener(exchangeClickListener);
		emailExchangeButton.setOnClickListener(exchangeClickListener);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * If cancel then finish this screen, back to (direcory screen or home screen). 
			 */
			public void onClick(View arg0) {
				finish();
			}
		});

		// Clears a flag that an earlier instance may have left set, since the field is static.
		isRegistring = false;
		setScreen();
	}

	@Override
	public void init() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on each resume so that returning after a Dub login switches the layout to the
		// exchange buttons; setScreen therefore runs from both onCreate and onResume.
		isUserLoggedIn = dubLoginManager.isValidCredentials();
		setScreen();
	}

	/**
	 * Show profile details on registration screen, from multiple arrays of profile based on what we got tmar profile.
	 */
	private void renderProfileDetails(){
		// The detailed profile is preferred; the basic profile supplies only name and email. Each
		// non-empty text value gets its first letter upper-cased, for example "smith" becomes
		// "Smith", while phone and email are copied unchanged.
		if(profileDetail !=  null) {
			Name name = profileDetail.getName();
			if(name != null) {
				if(!AndroidUtils.isEmpty(name.getFirst())) {
					String firstname = name.getFirst().substring(0, 1).toUpperCase() + name.getFirst().substring(1);
					firstName.setText(firstname);
				}
				if(!AndroidUtils.isEmpty(name.getLast())) {
					String lastname = name.getLast().substring(0, 1).toUpperCase() + name.getLast().substring(1);
					lastName.setText(lastname);
				}
			}

			Organizations org = profileDetail.getOrganizations();
			if(org != null){
				// Only the first organization entry is used, read as a Hashtable from the raw
				// organization array.
				ObjectArray oa = (ObjectArray) profileDetail.get("organization");
				if(oa != null) {
					Hashtable ht = (Hashtable) oa.get(0);
					String orgName = (String) ht.get("name");
					if(!AndroidUtils.isEmpty(orgName)){
						String orgname = orgName.substring(0, 1).toUpperCase() + orgName.substring(1);
						company.setText(orgname);
					}
				}

			}
			Phones phones = profileDetail.getPhoneNumbers();
			if(phones != null  && phones.getChildren().length>0){
				// Only the first phone number is shown.
				Phones.Item phoneItem = phones.getChildren()[0];
				if(!AndroidUtils.isEmpty(phoneItem.getValue())){
					phone.setText(phoneItem.getValue());
				}
			}
			String jobTitle = profileDetail.getJobTitle();

			if(!AndroidUtils.isEmpty(jobTitle)) {
				String jobName = jobTitle.substring(0, 1).toUpperCase() + jobTitle.substring(1);
				title.setText(jobName);
			}
			Emails emails = profileDetail.getEmails();
			if(emails != null && emails.getChildren().length>0) {
				Emails.Item emailItem = emails.getChildren()[0];
				if(!AndroidUtils.isEmpty(emailItem.getValue())) {
					email.setText(emailItem.getValue());
				}
			}

		}
		else {
			// Reached only with a non-null tmarProfile, because setScreen checks it before calling
			// here and handleResponse sets profileDetail first.
			Name name = tmarProfile.getName();
			if(name != null) {
				if(!AndroidUtils.isEmpty(name.getFirst())) {
					String firstname = name.getFirst().substring(0, 1).toUpperCase() + name.getFirst().substring(1);
					firstName.setText(firstname);
				}
				if(!AndroidUtils.isEmpty(name.getLast())) {
					String lastname = name.getLast().substring(0, 1).toUpperCase() + name.getLast().substring(1);
					lastName.setText(lastname);
				}
			}
			Emails emails = tmarProfile.getEmails();
			if(emails != null && emails.getChildren().length>0) {
				Emails.Item emailItem = emails.getChildren()[0];
				if(!AndroidUtils.isEmpty(emailItem.getValue())){
					email.setText(emailItem.getValue());
				}

			}
		}
	}
	private String emailRegEx = "(.+)\\@(.+)\\.(.+)";
	/**
	 * Checks first name, then last name, then email, and shows the first failure in a dialog. When
	 * all pass, it shows the progress bar and disables both exchange buttons before sending;
	 * handleResponse re-enables them.
	 */
	private void registerUser(){

		dubPassword="";
		String firstName= this.firstName.getText().toString();
		String lastName=this.lastName.getText().toString();
		String phoneNumer =this.phone.getText().toString();
		String title =this.title.getText().toString();
		String company =this.company.getText().toString();
		dubUserID =this.email.getText().toString();
		if(AndroidUtils.isEmpty(firstName)){
			showAlertDialog("First Name is a required field.");
		}else if(AndroidUtils.isEmpty(lastName)){
			showAlertDialog("Last Name is a required field.");
		}else {
			// dubPassword is assembled from the validated fields and kept unhashed so tryDubLogin
			// can hash it again for login.
			dubPassword = dubPassword+firstName;
			dubPassword = dubPassword+lastName;
			if((!AndroidUtils.isEmpty(dubUserID))){

				Matcher matcher = emailPattern.matcher(dubUserID);

				if(matcher.matches()){
					dubPassword = dubPassword+dubUserID;
					TelephonyManager telephonyManager =(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					telephonyManager.getDeviceId();
					String logindubPassword=dubPassword;
					logindubPassword= ManagerUtils.md5(logindubPassword);
					showProgressBar(true);
					emailExchangeButton.setEnabled(false);
					inPersonExchangeButton.setEnabled(false);
                    // If a request is already pending, no new one is sent; the screen keeps
                    // showing progress until that request's response arrives.
                    if(!isRegistring){
                        isRegistring = true;
                        dubManager.registerUser(firstName, lastName,title, company, logindubPassword, phoneNumer, dubUserID, this);
                    }
				}else{

					showAlertDialog("Email is not valid");
				}
			}else if(AndroidUtils.isEmpty(dubUserID)){
				showAlertDialog("Email cannot be empty");
			}
		}
	}
	/**
	 * Clears the progress indicators and the isRegistring flag first, whatever the outcome. A
	 * String is logged and re-enables the buttons, an ErrorCollection item is checked for its
	 * code, a CardData item means registration succeeded, and a Response carries the detail
	 * profile requested by setScreen.
	 */
	public void handleResponse(Object response){
		showProgressBar(false);
		showProgressDialog(false, 0, 0, false);
        isRegistring = false;
		if(response!=null){
			if(response instanceof String) { 
				Log.d("Register User Response ", (String) response);
				emailExchangeButton.setEnabled(true);
				inPersonExchangeButton.setEnabled(true);
			}
			else if(response instanceof ErrorCollection.Item){
				ErrorCollection.Item errorCollection = (ErrorCollection.Item)response;
				String errorCode =errorCollection.getString("ErrorCode");

				// A missing code becomes "0", which falls through to the generic error branch.
				if(!AndroidUtils.isEmpty(errorCode)){
					errorCode= errorCode.trim();
				}else {
					errorCode= "0";
				}

				// Codes 49 and 48 lead to a login with the same email and password instead of an
				// error message; the buttons stay disabled while that login runs.
				if("49".equalsIgnoreCase(errorCode)|| "48".equalsIgnoreCase(errorCode)){
					//If Error User already exist, then Try internal Dub login
					Log.d("DubRegistrationScreen handleResponse", "Registration Failed due to exsiting Phone Number Or Email, Trying to Login");
					tryDubLogin();
				}else {
					//Some other failed Response Error part.
					if(!AndroidUtils.isEmpty(errorCollection.getString("FriendlyErrorMessage"))) {
						String friendlyErrorMessage = errorCollection.getString("FriendlyErrorMessage").trim();
						Log.d("Unknown Problem While Registering ", friendlyErrorMessage);
						Toast errorMessage = Toast.makeText(this, friendlyErrorMessage, Toast.LENGTH_SHORT);
						errorMessage.show(); 
					}else {
						Toast.makeText(this, "Registration failed, please try again", Toast.LENGTH_SHORT).show();
					}
					emailExchangeButton.setEnabled(true);
					inPersonExchangeButton.setEnabled(true);

				}
			}else if(response instanceof CardData.Item){
				//Registration Succeefully
				Log.d("DubRegistrationScreen handleResponse", "Registered Succeefully, navigating to Exchange Screen");

				// The buttons are re-enabled only if the screen is not finishing.
				if (!isFinishing()){
					navigateToExchangeScreen();
					emailExchangeButton.setEnabled(true);
					inPersonExchangeButton.setEnabled(true);
				}

			}else if (response instanceof Response){
				Response resp = (Response)response;
				Profile  c  = Profile.cast(resp.getPayload());
				// The profile is used only when HasException is the string "false" and an entry
				// exists. It is also stored in LoginManager, so later setScreen calls find it
				// without another request.
				if( c != null && "false".equalsIgnoreCase(c.getString("HasException"))){
					Object profileEntry = c.get("entry");
					if(profileEntry != null) {
						Profile.Item p = c.getChild();

						if(p != null) {
							loginManager.setDetailProfile(c);
							profileDetail = (Profile.Item) loginManager.getDetailProfile();
							renderProfileDetails();
						}

					}
				}
			}
		}
	}

	/**
	 * Relies on the dubUserID and dubPassword left by registerUser. A String response is treated
	 * as a login failure message: the Dub login screen opens with it and this screen finishes. A
	 * CardData item opens the exchange screen instead.
	 */
	private void tryDubLogin(){
		if(!AndroidUtils.isEmpty(dubUserID) && !AndroidUtils.isEmpty(dubPassword)){
			TelephonyManager telephonyManager =(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.getDeviceId();
			String logindubPassword=dubPassword;
			logindubPassword= ManagerUtils.md5(logindubPassword);
			dubLoginManager.login(dubUserID, logindubPassword,new IDubEventListener() {
				public void handleResponse(int action, Object response) {
					if(response instanceof String ){
						if(!isFinishing()){
							setScreenTracker("Dub Login");
							navigateToDubLoginScreen((String) response);
							finish();
						}
					}else if( response instanceof CardData.Item ){ 
						boolean isFinishing = isFinishing();

						if(!isFinishing ){
							navigateToExchangeScreen();
							emailExchangeButton.setEnabled(true);
							inPersonExchangeButton.setEnabled(true);	

						}
					}
				}
			});
		}else {
			Toast promptMessage = Toast.makeText(this, "Email cannot be empty", Toast.LENGTH_SHORT);
			promptMessage.show(); 
		}
	}
	/**
	 * This method called ,if registration and automatic login successfull then
	 * redirect this screen to Exchange screen.
	 * 
	 */
	private void navigateToExchangeScreen() {
		// The directory marker is added only for email exchange, which matches the in-person
		// button being hidden when the screen is entered from the directory.
		Intent dubExchangeIntent = new Intent(dubExchangeAction);
		if (exchangeType == ExchangeType.EMAIL_EXCHANGE) {
			dubExchangeIntent.putExtra("exchangeType", "EMAIL_EXCHANGE");
			//If request come from directory screen, then set finish this screen after go to exchange card screen.
			if(!AndroidUtils.isEmpty(viaScreen)){
				dubExchangeIntent.putExtra("screen", "directory");
			}

		} else {
			dubExchangeIntent.putExtra("exchangeType", "IN_PERSON_EXCHANGE");	
		}

		startActivity(dubExchangeIntent);
	}
	/**
	 * Opens the Dub login screen; a non-null error is passed on as the message to show.
	 */
	private void navigateToDubLoginScreen(String error){
		// Uses the static action read from the DubLoginScreenRootVC metadata entry.
		Intent dubLoginIntent = new Intent(dubLoginAction);

		if (exchangeType == ExchangeType.EMAIL_EXCHANGE) {
			//If request come from directory screen, then set finish this screen after go to exchange card screen.
			if(!AndroidUtils.isEmpty(viaScreen) ){
				dubLoginIntent.putExtra("screen", "directory"); 
			}
			dubLoginIntent.putExtra("exchangeType", "EMAIL_EXCHANGE");
		} else {
			dubLoginIntent.putExtra("exchangeType", "IN_PERSON_EXCHANGE");	
		}
		//if error notNul then Msg, else Regirstion Screen comeback alone
		if (error!=null){
			dubLoginIntent.putExtra("isExistingUserLoginFailed", true);
			//Default error msg or from remote server
			if(friendlyMsg!=null){
				dubLoginIntent.putExtra("message", friendlyMsg); 
			}else {
				dubLoginIntent.putExtra("message", error); 
			}
		}else {

			dubLoginIntent.putExtra("isExistingUserLoginFailed", false);
		}
		// Passes the entered email as userId whether or not there was an error.
		dubLoginIntent.putExtra("userId", dubUserID); 

		startActivity(dubLoginIntent);


	}

	private enum ExchangeType{
		EMAIL_EXCHANGE,
		IN_PERSON_EXCHANGE
	}

	/**
	 * Static, so values read from one instance's metadata stay set for later instances whose
	 * metadata lacks those keys.
	 */
	private static String dubLoginAction;
	private static String dubExchangeAction;
	/**
	 * Shows the exchange buttons when the user is logged in to Dub,
	 * otherwise the registration form filled in from the user's profile.
	 */
	private void setScreen(){
		if (isUserLoggedIn){
			titleTextView.setText("Contact Exchange");
			cancelButton.setText("Home");
			findViewById(R.id.containerAfterDubLogin).setVisibility(View.VISIBLE);
			findViewById(R.id.containerBeforeDubLogin).setVisibility(View.GONE);
		}else {
			findViewById(R.id.containerBeforeDubLogin).setVisibility(View.VISIBLE);
			findViewById(R.id.containerAfterDubLogin).setVisibility(View.GONE);
			titleTextView.setText("Contact Exchange");
			cancelButton.setText("Cancel");
			// Both profiles are read again from LoginManager on each call, so a detail profile
			// stored by handleResponse is picked up next time.
			tmarProfile	= (Contacts.Item) loginManager.getProfile();

			profileDetail = (Profile.Item) loginManager.getDetailProfile();
			Log.d(TAG, "PROFILE : "+(tmarProfile != null ? tmarProfile.toJson() : null));
			Log.d(TAG, "DETAIL PROFILE : "+profileDetail);
			// The form fields are looked up only on this branch, so registerUser and
			// renderProfileDetails depend on setScreen having run while logged out.
			firstName = (EditText)findViewById(R.id.firstName);
			lastName = (EditText)findViewById(R.id.lastName);
			title = (EditText)findViewById(R.id.title);
			company =(EditText)findViewById(R.id.company);
			phone = (EditText)findViewById(R.id.phone);
			email = (EditText)findViewById(R.id.email);
			// With no basic profile, the form is left empty.
			if(tmarProfile	!= null){
				if( profileDetail == null) {
					Dictionary cardModule=Modules.getModuleDef(ConfigParser.KEY_MYCARD_MODULE);

					// When the card module is not loaded, it is built from the application config
					// and stored in Modules.MYCARD.
					if (cardModule == null){
						Dictionary config = ApplicationContextManager.getInstance().getConfig();	
						Modules.MYCARD = new MyCardModule(config);
						cardModule=Modules.MYCARD.getVersionDictionary();
					}
					// isLoadinProfile limits the profile request to one per instance even though
					// setScreen runs from both onCreate and onResume; later calls render whatever
					// profile data exists.
					if(!isLoadinProfile && cardModule!=null){
						isLoadinProfile=true;
						int defaultDialogTitleResId=R.string.please_wait;
						int defaultDialogMsgResId = R.string.loading;
						String profileURL = cardModule.getValue("url");
						// A missing url returns without rendering on this call; because the flag
						// is already set, later calls skip the request and render from the basic
						// profile.
						if (profileURL == null) return;
						showProgressDialog(true,defaultDialogTitleResId,defaultDialogMsgResId,false);
						String completedUrl = loginManager.populateEndPointUrl(profileURL,null);
						// The result comes back to handleResponse as a Response.
						loginManager.getContactProfile(completedUrl, false,this);
					}else {
						renderProfileDetails();
					}
				}else {

					renderProfileDetails();
					
				}

			}
		}

	}
    private void showProgressBar(boolean show){
     if(show){
    	 findViewById(R.id.progressbar_default).setVisibility(View.VISIBLE);
     }else {
    	 // INVISIBLE keeps the bar's layout space, so the form does not shift.
    	 findViewById(R.id.progressbar_default).setVisibility(View.INVISIBLE);
     }
    }
    protected void onStop() {
    	super.onStop();
    	// When entered from the directory, the screen finishes once hidden, so going back skips
    	// it.
    	if(!AndroidUtils.isEmpty(viaScreen) && viaScreen.equalsIgnoreCase("directory")){
    		finish();
    	}
    }
    protected void onPause() {

    	// Hides the soft keyboard through the cancel button's window token before the screen
    	// pauses.
    	InputMethodManager mgr = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
    	mgr.hideSoftInputFromWindow(cancelButton.getWindowToken(), 0);
    	super.onPause();
    }
}
